/*
 * A mutable address filled field by field and turned into JSON for the server; toUpdateOnServer is
 * not serialised and marks the addresses the checkout screen sends.
 */
package com.obvizo.v2.core.users.data;

import org.json.JSONException;
import org.json.JSONObject;

public class GBCustomerAddress {
    public String firstName;
    public String lastName;
    public String company;
    public String vatNumber;
    public String phoneNumber;
    public String street;
    public String extra;
    public String zipcode;
    public String city;
    public String country;
    public String countryLabel;
    public String state;
    public String stateLabel;
    public String email;
    public boolean toUpdateOnServer;

    public JSONObject toJSON() throws JSONException {
        // Null fields are left out, because JSONObject.put with a null value removes the key.
        return new JSONObject().put("firstName", firstName).put("lastName", lastName).put("company", company)
                .put("vatNumber", vatNumber).put("phoneNumber", phoneNumber).put("street", street).put("extra", extra)
                .put("zipcode", zipcode).put("city", city).put("country", country).put("countryLabel", countryLabel)
                .put("state", state).put("stateLabel", stateLabel).put("email", email);
    }
}
