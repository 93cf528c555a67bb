package com.obvizo.v2.core.commerce.checkout

import admobileapps.hillsongmax6.R
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.obvizo.v2.core.commerce.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.core.commerce.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.core.commerce.checkout.views.shared.CommerceCheckoutUserFormView
import com.obvizo.v2.core.commerce.data.CommerceRepository
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBCustomerAddress
import kotlinx.android.synthetic.main.commerce_checkout_activity.*

// The checkout screen: the order recap, then the billing and the shipping forms
class CommerceCheckoutActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.commerce_checkout_activity)
        // the views get this same view model for the section
        ViewModelProviders.of(this).get(SECTION_ID, CommerceCheckoutViewModel::class.java)

        val repository = CommerceRepository.getInstance()
        // The views read the shop's infos while they are set up (taxes label, shipping line, default country)
        repository.loadCommerceInfos {
            // Runs only when the infos load; on a failed load it never runs and the recap and
            // forms are never set up.
            view_recap.initUI(SECTION_ID)
            // Only a customer who is not logged in gets the email field and a fresh signup holder,
            // and only on the billing form.
            if (!GBApiUserManager.instance().isLoggedIn) {
                view_userform_billing.setHasEmailField(true)
                view_userform_billing.setSignupLiveData(MutableLiveData<CommerceCheckoutSignupData>().apply { value = CommerceCheckoutSignupData() })
            }
            initUserForm(view_userform_billing, "billing")
            initUserForm(view_userform_shipping, "shipping")
            // The recap follows every order the repository publishes, including those from address
            // and coupon answers, while this activity lives.
            repository.order.observe(this, Observer { view_recap.updateContent(it) })
            repository.loadOrder()
        }
    }

    // Each address that the form pushes for the server is sent to it
    private fun initUserForm(userForm: CommerceCheckoutUserFormView, type: String) {
        // A new holder per form, so each form's addresses go out under its own type.
        val userFormDataLiveData = MutableLiveData<GBCustomerAddress>()
        userFormDataLiveData.observe(this, Observer {
            // Addresses not flagged for the server stay local.
            if (it.toUpdateOnServer) CommerceRepository.getInstance().sendAddress(type, it)
        })
        userForm.initUI(SECTION_ID, userFormDataLiveData)
    }

    companion object {
        /**
         * All views must pass this same id to get the activity's one view model.
         */
        const val SECTION_ID = "checkout"
    }
}
