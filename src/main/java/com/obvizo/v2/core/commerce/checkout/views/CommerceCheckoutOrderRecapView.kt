/*
 * Shows the order recap block of checkout: subtotal, shipping, taxes, discount and total price
 * lines, a promo-code entry and a one-click pay button. initUI must run first with a section id.
 * It styles every child from DesignSettings for the COMMERCE_BAG design type, sets the fixed
 * labels, and subscribes to view model LiveData for one-click state and coupon errors.
 * updateContent is then called with each order to fill in the amounts, and it hides the whole
 * block when the order is null. Promo-code apply clicks go through onApplyPromoCodeClick to the
 * view model's applyCoupon.
 */
package com.obvizo.v2.core.commerce.checkout.views

import admobileapps.hillsongmax6.R
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.obvizo.v2.core.commerce.checkout.views.shared.CommerceCheckoutPromoteCodeContainer
import com.obvizo.v2.core.commerce.data.CommerceRepository
import com.obvizo.v2.core.commerce.data.CommerceUtils
import com.obvizo.v2.core.commerce.data.database.models.GBOrder
import com.obvizo.v2.core.commerce.data.database.models.GBPaymentServicesInfo
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import kotlinx.android.synthetic.main.commerce_checkout_recap_layout.view.*

class CommerceCheckoutOrderRecapView : CommerceCheckoutBaseView {

    // Log tag used by onApplyPromoCodeClick.
    val TAG = "CommerceCheckoutOrderRecapView"

    // Each constructor inflates the same recap layout and attaches it to this view, so the
    // synthetic child references used below resolve against it.
    constructor(context: Context) : super(context) {

        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_recap_layout, this, true)

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_recap_layout, this, true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {

        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_recap_layout, this, true)
    }

    // Both observers cast context to LifecycleOwner, so the view must be created from a
    // lifecycle-owning context or the cast throws. The error observer dereferences mViewModel with
    // !!, so it must already be set when this runs.
    override fun initUI(sectionId: String) {
        super.initUI(sectionId)

        setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignType.COMMERCE_BAG), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, DesignType.COMMERCE_BAG)))

        val checkOutBlockTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, DesignType.COMMERCE_BAG)
        val priceLineLeftTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignType.COMMERCE_BAG)
        val priceLineRightTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSalepricefont(sectionId, DesignType.COMMERCE_BAG)

        view_separator.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId, DesignType.COMMERCE_BAG))
        view_btn_oneclick_pay.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOneclickbutton(sectionId, DesignType.COMMERCE_BAG))
        view_btn_oneclick_pay.setText(Languages.getCommerceCheckoutOneClickPay())
        // The button starts hidden, and only the one-click observer below can reveal it.
        view_btn_oneclick_pay.visibility = View.GONE
        // A null value hides the button. For example, a hidden button that receives true stays
        // hidden unless mIsOneClickAbleToDisplay is true. A visible button that receives false
        // stays visible but is disabled.
        mViewModel?.mIsOneClickEnabledLiveData?.observe(context as LifecycleOwner, android.arch.lifecycle.Observer { value ->
            value?.let {
                // an already shown button is only updated; a hidden one is shown only when allowed to display
                if (view_btn_oneclick_pay.visibility == View.VISIBLE || (it && mViewModel?.mIsOneClickAbleToDisplay?.value!!)) {
                    view_btn_oneclick_pay.isEnabled = it
                    view_btn_oneclick_pay.visibility = View.VISIBLE
                }
            } ?: run {
                view_btn_oneclick_pay.visibility = View.GONE
            }
        })
        // The Stripe service is selected before the CB_ONECLICK payment is executed, so the
        // selection change is issued first.
        view_btn_oneclick_pay.setOnClickListener {
            mViewModel?.changePaymentMethodSelection(GBPaymentServicesInfo.PaymentType.STRIPE.serviceName)
            mViewModel?.executePayment(GBPaymentServicesInfo.PaymentType.CB_ONECLICK)
        }
        view_tv_title.setGBSettingsFont(checkOutBlockTitleFont)
        view_tv_title.text = Languages.getCommerceCheckoutOrder()


        view_recap_subtotal_container.initUI(priceLineLeftTextFont, priceLineRightTextFont)
        view_recap_subtotal_container.tvLeftTextView.text = Languages.getCommerceCheckoutOrderSubtotal()

        view_recap_shipping_container.initUI(priceLineLeftTextFont, priceLineRightTextFont)
        view_recap_taxes_incl_container.initUI(priceLineLeftTextFont, priceLineRightTextFont)
        view_recap_taxes_incl_container.tvLeftTextView.text = CommerceUtils.getTaxesModeString()

        view_recap_total_container.initUI(priceLineLeftTextFont, priceLineRightTextFont)
        view_recap_total_container.tvLeftTextView.text = Languages.getCommerceCheckoutTotal()

        view_recap_discount_container.initUI(priceLineLeftTextFont, priceLineRightTextFont)
        view_recap_discount_container.tvLeftTextView.text = Languages.getCommerceCheckoutPromotionLabel()

        // The promo container reuses this view's background colour and opacity. It takes both the
        // text font and that font's colour, along with the toggle, hint and apply-button settings.
        view_promotecode_container.initUI(CommerceCheckoutPromoteCodeContainer.UIParams(
                UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignType.COMMERCE_BAG), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, DesignType.COMMERCE_BAG)),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignType.COMMERCE_BAG).color,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(sectionId, DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosApplybutton(sectionId, DesignType.COMMERCE_BAG)
        ))
        view_promotecode_container.setOnApplyClickListener(this::onApplyPromoCodeClick)
        // Every emitted value, null included, is passed directly to the promo container to show as
        // its error message.
        mViewModel?.mErrorMessageLiveData!!.observe(context as LifecycleOwner, android.arch.lifecycle.Observer { value ->
            view_promotecode_container.displayErrorCodeMessage(value)

        })
        if (!CommerceUtils.hasShippingTaxes()) {
            // move the shipping line to the end of the cost list
            view_list_costs_containers.removeView(view_recap_shipping_container)
            view_list_costs_containers.addView(view_recap_shipping_container)
        }
    }

    fun onApplyPromoCodeClick(promoCode : String){
        GBLog.d(TAG, "on applying promo code $promoCode")
        mViewModel?.applyCoupon(promoCode)
    }
    // commerceInfos is read once as the repository's current LiveData value and may be null if
    // nothing has loaded yet.
    fun updateContent(order: GBOrder?) {
        val commerceInfos = CommerceRepository.getInstance().commerceInfos.value

        // A non-null order makes the block visible again, even after a null order hid it.
        order?.let { checkoutOrder ->
            setVisibility(View.VISIBLE)

            view_recap_subtotal_container.tvRightTextView.text = CommerceUtils.getFormattedPrice(checkoutOrder.subtotal)


            // A positive cost shows the formatted price. Its label adds the tax-included wording
            // only when the shipping tax_amount is above zero. A cost of 0.0 or less shows the
            // free label instead.
            if (checkoutOrder.shippingCost > 0.0) {
                view_recap_shipping_container.tvRightTextView.text = CommerceUtils.getFormattedPrice(checkoutOrder.shippingCost)
                view_recap_shipping_container.tvLeftTextView.text = if (checkoutOrder.pricingDetails.shipping.tax_amount > 0.0) Languages.getCommerceCheckoutOrderShippingTaxIncl() else Languages.getCommerceCheckoutOrderShipping()

            } else {
                view_recap_shipping_container.tvRightTextView.text = Languages.getCommerceCheckoutFree()
                view_recap_shipping_container.tvLeftTextView.text = Languages.getCommerceCheckoutOrderShipping()
            }


            // Zero tax still counts here, so an order with taxAmount 0 shows the taxes line with a
            // formatted zero.
            view_recap_taxes_incl_container.visibility = if (checkoutOrder.pricingDetails != null && checkoutOrder.pricingDetails.taxAmount >= 0) View.VISIBLE else View.GONE

            if (checkoutOrder.pricingDetails != null && checkoutOrder.pricingDetails.taxAmount >= 0) {
                view_recap_taxes_incl_container.tvRightTextView.text = CommerceUtils.getFormattedPrice(checkoutOrder.pricingDetails.taxAmount)
            }

            // The line is hidden for a discount of zero or less, yet its text is still set. A
            // discount of 5 yields "-" followed by the formatted 5.
            view_recap_discount_container.visibility =  if(checkoutOrder.discount > 0)  View.VISIBLE else  View.GONE
            view_recap_discount_container.tvRightTextView.text = "-"+CommerceUtils.getFormattedPrice(checkoutOrder.discount)
            view_recap_total_container.tvRightTextView.text = CommerceUtils.getFormattedPrice(checkoutOrder.total)

            // The promo entry stays visible when commerce infos are not loaded, and is hidden only
            // when loaded infos say discount codes are unavailable.
            if(commerceInfos == null || commerceInfos.discountsCodeAvailable) view_promotecode_container.visibility = View.VISIBLE else view_promotecode_container.visibility = View.GONE

            // Shipping visibility is set last, so an order without shipping methods hides the line
            // whatever text was set for it above.
            view_recap_shipping_container.visibility = if(checkoutOrder.hasShippingMethods()) View.VISIBLE else View.GONE


        } ?: run {
            // With no order, the whole recap is hidden, including the one-click button and the
            // promo entry.
            this.visibility = View.GONE
        }

    }

}
