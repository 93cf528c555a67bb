package com.obvizo.v2.core.forms.utils

import java.text.Collator
import java.util.Locale

// The platform's ISO countries, named in the device's language
class LocalizedCountries private constructor() {
    /**
     * Keyed by name, so when two codes share a display name only the last is kept.
     */
    private val mCodesByName = Locale.getISOCountries().associateBy { Locale("", it).displayCountry }

    val countryNamesSorted = mCodesByName.keys.sortedWith(Collator.getInstance())

    /**
     * A linear search by code; null when the code is unknown.
     */
    fun getCountryNameByCode(countryCode: String) = mCodesByName.entries.firstOrNull { it.value == countryCode }?.key

    // An unknown or empty name gives an empty code
    fun getCodeByCountryName(countryName: String) = mCodesByName[countryName] ?: ""

    companion object {
        private val sInstance by lazy { LocalizedCountries() }

        @JvmStatic
        fun getInstance() = sInstance
    }
}
