/*
 * Parses the shop infos answer; a missing key makes the constructor throw JSONException.
 */
package com.obvizo.v2.core.commerce.data.database.models

import com.obvizo.v2.core.users.data.GBCustomerAddress
import org.json.JSONObject

class GBCommerceInfos(json: JSONObject) {
    val discountsCodeAvailable = json.getBoolean("discounts_code_available")
    /**
     * Only the country is taken from the shop's address.
     */
    val commerce_address = GBCustomerAddress().apply { country = json.getJSONObject("commerce_address").getString("country") }
    val currency: String = json.getString("currency")
    val taxesIncluded = json.getBoolean("taxes_included")
    val shippingTaxed = json.getBoolean("shipping_taxed")
}
