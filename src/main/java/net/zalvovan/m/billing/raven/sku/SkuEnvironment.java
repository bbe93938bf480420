/*
 * Resolves the product-list URL on each construction. The zone reported by IAP picks a development
 * or release host unless manifest meta-data names one. The result is kept in static fields that
 * every instance shares.
 */
package net.zalvovan.m.billing.raven.sku;

import android.content.Context;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.refer.IAP;

public class SkuEnvironment {
	private static final String SKU_HOST_META_KEY = "net.zalvovan.m.billing.raven.sku.host";

	private static final String SKU_HOST__DEV = "sku-dev.example";
	private static final String SKU_HOST__REL = "sku.example";
	private static final String SKU_URL = "/product/product_list_select";

	private static final String TAG = "SkuManager";

	private static Context mContext = null;
	private static String mSkuURL = null;
	private static boolean isError = false;

	public SkuEnvironment(Context context) {
		mContext = context;

		String env = getConfiguration(context);
		setHostInfo(context, env);
	}

	/**
	 * Maps the zone "dev", matched without case, to "dev" and every other zone to "real".
	 */
	private String getConfiguration(Context context) {
		String env = null;

		if (IAP.getZone().equalsIgnoreCase("dev")) {
			env = "dev";
		} else {
			env = "real";
		}

		if (env != null) {
			env = env.toLowerCase();
		}
		return env;
	}

	/**
	 * The cpdev and aka zones share the dev and release hosts. An unrecognised zone sets the
	 * static error flag, which this class only ever sets to true, and leaves the URL unset.
	 */
	private void setHostInfo(Context context, String env) {
		String DEV_ZONE = "dev";
		String CPDEV_ZONE = "cpdev";
		String RELEASE_ZONE = "real";
		String AKA_ZONE = "aka";

		// a host from the manifest meta-data overrides the zone default
		String hostName = Utility.getMetaData(context, SKU_HOST_META_KEY);

		if (hostName == null) {
			if (env != null) {
				if (env.equalsIgnoreCase(DEV_ZONE) || env.equalsIgnoreCase(CPDEV_ZONE)) {
					hostName = SKU_HOST__DEV;
				} else if (env.equalsIgnoreCase(RELEASE_ZONE) || env.equalsIgnoreCase(AKA_ZONE)) {
					hostName = SKU_HOST__REL;
				} else {
					isError = true;
				}
			} else {
				hostName = SKU_HOST__REL;
			}
		}

		if (!isError()) {
			mSkuURL = "https://" + hostName + SKU_URL;
			IAP.logIAP(TAG, "SKU Environment : " + hostName);
		} else {
			IAP.logIAP(TAG, "SKU Environment Unknown Error : " + env);
		}
	}

	public String getSkuListUrl() {
		return mSkuURL;
	}

	public boolean isError() {
		return isError;
	}
}
