/*
 * Payment types, each with the service name string it carries.
 */
package com.obvizo.v2.core.commerce.data.database.models

class GBPaymentServicesInfo {
    enum class PaymentType(val serviceName: String) {
        STRIPE("stripe"),
        CB_ONECLICK("cb_oneclick")
    }
}
