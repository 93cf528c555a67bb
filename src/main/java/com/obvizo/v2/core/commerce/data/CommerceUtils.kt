/*
 * Formats prices and picks tax texts from the shop infos held by the repository; each call reads
 * the current value, so results change once the infos are loaded.
 */
package com.obvizo.v2.core.commerce.data

import com.obvizo.v2.core.data.languages.Languages
import java.text.NumberFormat
import java.util.Currency

object CommerceUtils {
    // In the shop's currency once its infos are loaded, else in the device's
    fun getFormattedPrice(price: Double): String = NumberFormat.getCurrencyInstance().apply {
        CommerceRepository.getInstance().commerceInfos.value?.let { currency = Currency.getInstance(it.currency) }
    }.format(price)

    /**
     * Falls back to the plain taxes text until the infos are loaded.
     */
    fun getTaxesModeString(): String =
            if (CommerceRepository.getInstance().commerceInfos.value?.taxesIncluded == true) Languages.getCommerceCheckoutTaxesIncluded() else Languages.getCommerceCheckoutTaxes()

    /**
     * false until the infos are loaded.
     */
    fun hasShippingTaxes() = CommerceRepository.getInstance().commerceInfos.value?.shippingTaxed == true
}
