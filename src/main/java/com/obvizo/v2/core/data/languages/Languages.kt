/*
 * Each getter reads one key of the languages object in the settings JSON on every call, without
 * caching; a missing languages object or key throws JSONException where the getter is called. The
 * getters cover the checkout recap labels, the promo code texts, the address field labels and the
 * required-field errors.
 */
package com.obvizo.v2.core.data.languages

import com.obvizo.v2.data.DesignSettings

// The app's translations, read from the settings file that ships with the app
object Languages {
    /**
     * Reads DesignSettings.settings, so the first call here loads the settings file if nothing
     * else has yet.
     */
    private fun text(key: String) = DesignSettings.settings.getJSONObject("languages").getString(key)

    fun getCommerceCheckoutOrder() = text("commerce_checkout_order")
    fun getCommerceCheckoutOrderSubtotal() = text("commerce_checkout_order_subtotal")
    fun getCommerceCheckoutOrderShipping() = text("commerce_checkout_order_shipping")
    fun getCommerceCheckoutOrderShippingTaxIncl() = text("commerce_checkout_order_shipping_tax_incl")
    fun getCommerceCheckoutFree() = text("commerce_checkout_free")
    fun getCommerceCheckoutTotal() = text("commerce_checkout_total")
    /**
     * CommerceUtils.getTaxesModeString picks between this and getCommerceCheckoutTaxes by the
     * shop's taxes_included flag.
     */
    fun getCommerceCheckoutTaxesIncluded() = text("commerce_checkout_taxes_included")
    fun getCommerceCheckoutTaxes() = text("commerce_checkout_taxes")
    fun getCommerceCheckoutPromotionLabel() = text("commerce_checkout_promotion_label")
    /**
     * Hint of the promo code field in CommerceCheckoutPromoteCodeContainer;
     * getCommerceCheckoutApply labels its button.
     */
    fun getCommerceCheckoutPromoCode() = text("commerce_checkout_promo_code")
    fun getCommerceCheckoutApply() = text("commerce_checkout_apply")
    fun getCommerceCheckoutOneClickPay() = text("commerce_checkout_one_click_pay")
    fun getShopFirstName() = text("shop_first_name")
    fun getShopLastName() = text("shop_last_name")
    fun getShopCompany() = text("shop_company")
    fun getShopVatNumber() = text("shop_vat_number")
    fun getShopPhoneNumber() = text("shop_phone_number")
    fun getEmail() = text("email")
    fun getAddress() = text("address")
    fun getAddressLine2() = text("address_line_2")
    fun getPostalOrZipCode() = text("postal_or_zip_code")
    fun getCity() = text("city")
    fun getCountry() = text("country")
    fun getStateOrRegion() = text("state_or_region")
    fun getShopErrorFirstnameRequired() = text("shop_error_firstname_required")
    fun getShopErrorLastnameRequired() = text("shop_error_lastname_required")
    fun getShopErrorEmailRequired() = text("shop_error_email_required")
    fun getShopErrorFieldRequired() = text("shop_error_field_required")
}
