package net.zalvovan.m.billing.raven.helper;

import android.content.Context;

public class DeviceManager {

	public static class DeviceInfo {
		private final String deviceLanguage;

		DeviceInfo(String deviceLanguage) {
			this.deviceLanguage = deviceLanguage;
		}

		/**
		 * @return the ISO 639 code of the device's first locale, e.g. "ko".
		 */
		public String getDeviceLanguage() {
			return deviceLanguage;
		}
	}

	public static DeviceInfo getDeviceInfo(Context context) {
		// getLocales needs API 24; index 0 is the user's first preferred locale.
		return new DeviceInfo(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
	}
}
