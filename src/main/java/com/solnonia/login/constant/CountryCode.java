package com.solnonia.login.constant;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A country the phone number may belong to: its dial code, the prefix a mobile number starts
 * with, and the number's length (0 or less: no cap).
 */
public class CountryCode implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final List<CountryCode> COUNTRY_CODES = Collections.unmodifiableList(Arrays.asList(
			new CountryCode("TW", "台灣", "+886", "09", 10),
			new CountryCode("HK", "香港", "+852", "", 8)));

	private final String iso;
	private final String name;
	private final String dialCode;
	private final String prefix;
	private final int limitLength;

	private CountryCode(String iso, String name, String dialCode, String prefix, int limitLength) {
		this.iso = iso;
		this.name = name;
		this.dialCode = dialCode;
		this.prefix = prefix;
		this.limitLength = limitLength;
	}

	/** The 1-based index of the country with this ISO code in getCountryCodes(false); 0 if none. */
	public static int getCountryIndex(String iso) {
		for (int i = 0; i < COUNTRY_CODES.size(); i++) {
			if (COUNTRY_CODES.get(i).iso.equalsIgnoreCase(iso))
				return i + 1;
		}
		return 0;
	}

	/** The built-in list; its only caller passes false, and the flag changes nothing here. */
	public static List<CountryCode> getCountryCodes(boolean all) {
		return COUNTRY_CODES;
	}

	public String getName() {
		return name;
	}

	public String getDialCode() {
		return dialCode;
	}

	public String getPrefix() {
		return prefix;
	}

	public int getLimitLength() {
		return limitLength;
	}
}
