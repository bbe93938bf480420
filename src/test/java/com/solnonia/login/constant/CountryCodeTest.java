/*
 * Checks that getCountryIndex returns a one-based position into getCountryCodes(false) and a
 * non-positive value for a code that is not listed, and checks the Taiwan entry's dial code, "09"
 * prefix and 10-digit limit.
 */
package com.solnonia.login.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountryCodeTest {

	@Test
	public void indexIsOneBasedIntoListAndNotPositiveWhenUnknown() {
		int index = CountryCode.getCountryIndex("TW");
		CountryCode taiwan = (CountryCode) CountryCode.getCountryCodes(false).get(index - 1);
		assertEquals("+886", taiwan.getDialCode());
		assertEquals("09", taiwan.getPrefix());
		assertEquals(10, taiwan.getLimitLength());
		assertEquals("+852", ((CountryCode) CountryCode.getCountryCodes(false).get(CountryCode.getCountryIndex("HK") - 1)).getDialCode());
		assertTrue(CountryCode.getCountryIndex("US") <= 0);
	}
}
