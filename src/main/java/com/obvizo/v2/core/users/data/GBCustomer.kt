/*
 * A signed-in customer's names, either of which may be null.
 */
package com.obvizo.v2.core.users.data

class GBCustomer(val firstName: String?, val lastName: String?)
