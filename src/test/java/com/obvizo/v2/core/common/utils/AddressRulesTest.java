/*
 * Checks the rules that turn a postal code into a US state or Canadian province code, and the
 * mapping between country codes and names.
 */
package com.obvizo.v2.core.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvizo.v2.core.forms.utils.LocalizedCountries;

import org.junit.Test;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

public class AddressRulesTest {

    @Test
    public void usStatesComeFromCompleteZipCodes() {
        AddressStateGuesser guesser = AddressStateGuesser.INSTANCE;
        // Five digits are enough and a ZIP+4 suffix is allowed, while four digits give null. 73301
        // and 73401 share their first two digits yet map to different states.
        assertEquals("CA", guesser.getState("US", "94103"));
        assertEquals("MA", guesser.getState("US", "02139-4307"));
        assertEquals("TX", guesser.getState("US", "73301"));
        assertEquals("OK", guesser.getState("US", "73401"));
        assertNull(guesser.getState("US", "9410"));
        // Complete five-digit codes can still give null, and so does a French code.
        assertNull(guesser.getState("US", "09001"));
        assertNull(guesser.getState("US", "00100"));
        assertNull(guesser.getState("FR", "75001"));
    }

    @Test
    public void canadianProvincesComeFromCompletePostalCodes() {
        AddressStateGuesser guesser = AddressStateGuesser.INSTANCE;
        // Lowercase letters and a missing space are accepted, and X0A and X1A map to different
        // territories. A three-character code and one starting with D give null.
        assertEquals("QC", guesser.getState("CA", "h2x 1y4"));
        assertEquals("ON", guesser.getState("CA", "M5V3L9"));
        assertEquals("NU", guesser.getState("CA", "X0A 0H0"));
        assertEquals("NT", guesser.getState("CA", "X1A 2P7"));
        assertNull(guesser.getState("CA", "H2X"));
        assertNull(guesser.getState("CA", "D2X 1Y4"));
    }

    @Test
    public void countryCodesAndNamesMapBothWays() {
        LocalizedCountries countries = LocalizedCountries.getInstance();
        assertEquals("FR", countries.getCodeByCountryName(countries.getCountryNameByCode("FR")));
        // An empty name gives an empty code and an unknown code gives null. The sorted names must
        // already follow the default locale's Collator order.
        assertEquals("", countries.getCodeByCountryName(""));
        assertNull(countries.getCountryNameByCode("ZZ"));
        List<String> sorted = new ArrayList<>(countries.getCountryNamesSorted());
        sorted.sort(Collator.getInstance());
        assertEquals(sorted, countries.getCountryNamesSorted());
    }
}
