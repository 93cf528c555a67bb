/*
 * Reads an order answer into public price fields; subtotal, shipping_cost, discount and total are
 * required and throw JSONException when absent, while pricing_details and shipping_methods are
 * optional.
 */
package com.obvizo.v2.core.commerce.data.database.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GBOrder {
    public double subtotal;
    public double shippingCost;
    public double discount;
    public double total;
    /**
     * null when the answer has no pricing_details object.
     */
    public PricingDetails pricingDetails;
    private final JSONArray mShippingMethods;

    public GBOrder(JSONObject json) throws JSONException {
        subtotal = json.getDouble("subtotal");
        shippingCost = json.getDouble("shipping_cost");
        discount = json.getDouble("discount");
        total = json.getDouble("total");
        JSONObject pricingDetailsJson = json.optJSONObject("pricing_details");
        if (pricingDetailsJson != null) {
            pricingDetails = new PricingDetails(pricingDetailsJson);
        }
        // Kept raw; only hasShippingMethods reads it.
        mShippingMethods = json.optJSONArray("shipping_methods");
    }

    public boolean hasShippingMethods() {
        // false both when the array is absent and when it is empty.
        return mShippingMethods != null && mShippingMethods.length() > 0;
    }

    public static class PricingDetails {
        public double taxAmount;
        public Shipping shipping = new Shipping();

        PricingDetails(JSONObject json) throws JSONException {
            taxAmount = json.getDouble("tax_amount");
            // Once pricing_details is present, its shipping object with a tax_amount is required.
            shipping.tax_amount = json.getJSONObject("shipping").getDouble("tax_amount");
        }
    }

    public static class Shipping {
        public double tax_amount;
    }
}
