package com.obvizo.v2.core.commerce.checkout.data

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.obvizo.v2.core.commerce.data.CommerceRepository
import com.obvizo.v2.core.commerce.data.database.models.GBPaymentServicesInfo

/**
 * One instance per section id, kept in the activity's store and shared with its views.
 */
class CommerceCheckoutViewModel : ViewModel() {
    // true once the shop server says the customer has a saved card
    val mIsOneClickAbleToDisplay = MutableLiveData<Boolean>().apply { value = false }
    // false while a form is being edited
    val mIsOneClickEnabledLiveData = MutableLiveData<Boolean>()
    val mErrorMessageLiveData = MutableLiveData<String>()
    /**
     * Stays null until a payment method is picked, and is sent as it stands.
     */
    var mSelectedPaymentServiceName: String? = null

    init {
        // Runs once, when the view model is first made for the section.
        CommerceRepository.getInstance().loadOneClickAvailability {
            mIsOneClickAbleToDisplay.value = it
            // tells the button again, with the forms not being edited unless one said so
            mIsOneClickEnabledLiveData.value = mIsOneClickEnabledLiveData.value != false
        }
    }

    fun changeEditingFormState(isEditing: Boolean) {
        mIsOneClickEnabledLiveData.value = !isEditing
    }

    fun changePaymentMethodSelection(serviceName: String) {
        mSelectedPaymentServiceName = serviceName
    }

    /**
     * Sends the enum's name, such as CB_ONECLICK, not its serviceName.
     */
    fun executePayment(paymentType: GBPaymentServicesInfo.PaymentType) =
            CommerceRepository.getInstance().pay(mSelectedPaymentServiceName, paymentType.name) { mErrorMessageLiveData.value = it }

    fun applyCoupon(promoCode: String) = CommerceRepository.getInstance().applyCoupon(promoCode) { mErrorMessageLiveData.value = it }
}
