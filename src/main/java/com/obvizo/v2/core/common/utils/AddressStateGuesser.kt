package com.obvizo.v2.core.common.utils

// Guesses a state or province code from a complete zip or postal code, null when it cannot tell
object AddressStateGuesser {
    // The first three digits of a US zip code where each state's range starts, in ascending order; "-" is no state
    private val US_ZIP_PREFIXES = ("005 NY, 006 PR, 008 VI, 009 PR, 010 MA, 028 RI, 030 NH, 039 ME, 050 VT, 060 CT, 070 NJ, 090 -, " +
            "100 NY, 150 PA, 197 DE, 200 DC, 201 VA, 202 DC, 206 MD, 220 VA, 247 WV, 270 NC, 290 SC, 300 GA, 320 FL, 340 -, " +
            "341 FL, 350 AL, 370 TN, 386 MS, 398 GA, 400 KY, 430 OH, 460 IN, 480 MI, 500 IA, 530 WI, 550 MN, 569 DC, 570 SD, " +
            "580 ND, 590 MT, 600 IL, 630 MO, 660 KS, 680 NE, 700 LA, 716 AR, 730 OK, 733 TX, 734 OK, 750 TX, 800 CO, 820 WY, " +
            "832 ID, 840 UT, 850 AZ, 870 NM, 885 TX, 889 NV, 900 CA, 962 -, 967 HI, 969 GU, 970 OR, 980 WA, 995 AK")
            .split(", ").map { it.split(" ") }

    // The first letter of a Canadian postal code gives its province
    private val CA_POSTAL_LETTERS = mapOf('A' to "NL", 'B' to "NS", 'C' to "PE", 'E' to "NB", 'G' to "QC", 'H' to "QC",
            'J' to "QC", 'K' to "ON", 'L' to "ON", 'M' to "ON", 'N' to "ON", 'P' to "ON", 'R' to "MB", 'S' to "SK",
            'T' to "AB", 'V' to "BC", 'X' to "NT", 'Y' to "YT")

    fun getState(countryCode: String, zipcode: String): String? {
        // Trimmed and uppercased so " k1a 0b1" still matches.
        val code = zipcode.trim().uppercase()
        return when {
            countryCode == "US" && code.matches(Regex("\\d{5}(-\\d{4})?")) ->
                US_ZIP_PREFIXES.lastOrNull { it[0] <= code.substring(0, 3) }?.get(1)?.takeIf { it != "-" }
            // The middle space is optional: K1A0B1 and K1A 0B1 both match.
            countryCode == "CA" && code.matches(Regex("[A-Z]\\d[A-Z] ?\\d[A-Z]\\d")) ->
                if (code.substring(0, 3) in listOf("X0A", "X0B", "X0C")) "NU" else CA_POSTAL_LETTERS[code[0]]
            else -> null
        }
    }
}
