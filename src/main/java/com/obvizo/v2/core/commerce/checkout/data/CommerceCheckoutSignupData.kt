package com.obvizo.v2.core.commerce.checkout.data

// What a customer who is not logged in signs up with
class CommerceCheckoutSignupData {
    /**
     * Starts null in the fresh instance the activity hands the billing form.
     */
    var email: String? = null
}
