package com.solnonia.login.utils;

/**
 * Looks up enum constants by the value they carry (their toString()).
 */
public class EnumUtils {

	/** The constant of type whose value is value, or null. */
	public static <T extends Enum<T>> T getEnumByValue(Class<T> type, String value) {
		// Matches on toString(), not name(), and takes the first match; a null value matches no
		// constant.
		for (T constant : type.getEnumConstants()) {
			if (constant.toString().equals(value))
				return constant;
		}
		return null;
	}
}
