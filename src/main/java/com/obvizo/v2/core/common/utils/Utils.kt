/*
 * isStringNonNull rejects null and empty; isStringValid also rejects whitespace-only text.
 */
package com.obvizo.v2.core.common.utils

object Utils {
    fun isStringNonNull(value: String?) = value != null && value.isNotEmpty()

    fun isStringValid(value: String?) = value != null && value.isNotBlank()
}
