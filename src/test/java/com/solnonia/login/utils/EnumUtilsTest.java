/*
 * Checks that getEnumByValue matches the given string against a constant's toString value and
 * returns null when nothing matches; the constant name "OK" finds nothing, so OK's server value
 * differs from its name.
 */
package com.solnonia.login.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solnonia.login.constant.ReturnCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnumUtilsTest {

	@Test
	public void findsConstantByServerValueOrNull() {
		assertEquals(ReturnCode.OK, EnumUtils.getEnumByValue(ReturnCode.class, ReturnCode.OK.toString()));
		assertNull(EnumUtils.getEnumByValue(ReturnCode.class, "OK"));
		assertNull(EnumUtils.getEnumByValue(ReturnCode.class, "E101"));
	}
}
