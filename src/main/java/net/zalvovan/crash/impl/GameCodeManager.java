/*
 * Supplies the identity and environment values sent with reports: game code, hashed device id,
 * player id, device and OS details, country, carrier, timestamp and server URLs built from
 * configuration. Derived values are computed on first request and cached in fields. The URL
 * getters cache a value only once both of its parts exist and return null until then. The enable
 * flag is cleared by the network-log retry callback on a "never" reply and is checked before
 * network events are saved.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Singleton holding the game code, device and player identity plus server URLs built from config.
 * setContext must be called first, because most getters dereference context.
 */
class GameCodeManager {

	private static final String AUTH_PREFS_NAME = "ZalvovanS.Auth";
	public static final String PLAYER_ID_KEY = "ZalvovanS.PlayerID";

	private Context context;
	private String deviceId;
	private String gameCode;
	private boolean enabled = true;
	private long timeOffset = 0;
	private SharedPreferences prefs;
	private String reportUrl = "";
	private String appLoadUrl = "";
	private String latencyUrl = "";
	private String playerId = "";
	/**
	 * Filled lazily by getDataDirMap from the app data directory; null until then.
	 */
	private Map dataDirMap = null;

	public static GameCodeManager getInstance() {
		return GameCodeManagerHolder.INSTANCE;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
	    return this.context;
	}

	/**
	 * Hashes ANDROID_ID plus the suffix "_CrashReport" with md5Hex and caches the result. When
	 * ANDROID_ID is empty nothing is cached and null is returned, so the next call queries again.
	 */
	public String getDeviceId() {
		String origInput = null;
		String hashedId = null;

		if (!TextUtils.isEmpty(deviceId)) {
			hashedId = deviceId;
		} else {
			String androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			if(!TextUtils.isEmpty(androidId)) {
				origInput = androidId + "_CrashReport";
				deviceId = md5Hex(origInput);

				hashedId = md5Hex(origInput);
			}
		}

		return hashedId;
	}

	public String getPlayerId() {
		String playerId = null;

		if (!TextUtils.isEmpty(this.playerId)) {
			playerId = this.playerId;
		} else {
			// Lookup order is the cached field, then PlayerInfo, then the stored auth preference,
			// then the device id. Only a PlayerInfo value is cached, so the preference and
			// device-id fallbacks are re-read on every call.
			playerId = PlayerInfo.getInstance().getPlayerId();
			if (!TextUtils.isEmpty(playerId)) {
				this.playerId = playerId;
			} else {
				if (prefs == null) {
					prefs = context.getSharedPreferences(AUTH_PREFS_NAME, Context.MODE_PRIVATE);
				}

				playerId = prefs.getString(PLAYER_ID_KEY, "");
				if (TextUtils.isEmpty(playerId)) {
					playerId = getDeviceId();
				}
			}
		}
		return playerId;
	}

	public String getDeviceModel() {
		String deviceModel = Build.MODEL;
		if (TextUtils.isEmpty(deviceModel)) {
			deviceModel = "INVALID";
		}
		return deviceModel;
	}

	public void setGameCode(String gameCode) {
		this.gameCode = gameCode;
	}

	public String getGameCode() {
		return gameCode;
	}

	public String getReportUrl() {
	    // Built as domain + report_url, e.g. domain "D" and part "/r" give "D/r". A missing part
	    // returns null uncached, so the next call tries again; the latency and app-load getters
	    // follow the same rule.
	    if (TextUtils.isEmpty(reportUrl)) {
	        String urlPart = CrashReporterImpl.getInstance().getConfigValue("report_url", "");
	        String domain = CrashReporterImpl.getInstance().getConfigValue("domain", "");

	        if (TextUtils.isEmpty(urlPart) || TextUtils.isEmpty(domain)) {
	            return null;
            }

	        reportUrl = domain + urlPart;
        }
	    return reportUrl;
    }

    public String getLatencyUrl() {
		if (TextUtils.isEmpty(latencyUrl)) {
			String urlPart = CrashReporterImpl.getInstance().getConfigValue("latency_url", "");
			String domain = CrashReporterImpl.getInstance().getConfigValue("domain", "");

			if (TextUtils.isEmpty(urlPart) || TextUtils.isEmpty(domain)) {
				return null;
			}
			latencyUrl = domain + urlPart;
        }
        return latencyUrl;
    }

    public String getAppLoadUrl() {
        if (TextUtils.isEmpty(appLoadUrl)) {
            String urlPart = CrashReporterImpl.getInstance().getConfigValue("appload_url", "");
            String domain = CrashReporterImpl.getInstance().getConfigValue("domain", "");

            if (TextUtils.isEmpty(urlPart) || TextUtils.isEmpty(domain)) {
                return null;
            }

            appLoadUrl = domain + urlPart;
        }
        return appLoadUrl;
    }

	public String getAppVersion() {
		return CrashUtils.getPackageInfo(context).versionName;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getGeoLocation() {
		String location = null;
		location = DeviceNetworkInfo.getCountryCode(context);

		if(TextUtils.isEmpty(location)) {
			Locale locale = Locale.getDefault();
			location = locale.getCountry();
		}

		return location;
	}

	public String getIp() {
		return DeviceNetworkInfo.getIpAddress(context);
	}

	public String getUniqueId() {
		return BreadcrumbManager.getInstance().getUniqueId();
	}

	public String getCarrier() {
		String carrierString = null;
		CarrierInfo carrier = CarrierTracker.getInstance().getCarrier();

		if(carrier == null) {
			// Fallback used when CarrierTracker has no carrier, so the field is filled even then.
			carrierString = "000/00";
		} else {
			carrierString = carrier.toString();
		}

		return carrierString;
	}

	public long getTimestamp() {
		// The time zone does not affect getTimeInMillis. The result is whole seconds since the
		// epoch, e.g. 1700000123456 ms gives 1700000123.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		long timestamp = calendar.getTimeInMillis() / 1000;

		return timestamp;
	}

	private String md5Hex(final String input) {
        String hash = null;

        // Null or empty input, or a missing algorithm or encoding, yields null.
        if (!TextUtils.isEmpty(input)) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] bytes = digest.digest(input.getBytes("UTF-8"));
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < bytes.length; i++) {
                    // Masking maps the signed byte to 0-255: byte -1 becomes 255, giving "ff", and
                    // byte 10 gives "a", padded to "0a". The 16 digest bytes therefore give 32 hex
                    // characters, uppercased below.
                    String singleHex = Integer.toString(bytes[i] & 0xff, 16);
                    if (1 == singleHex.length()) {
                        builder.append('0');
                    }
                    builder.append(singleHex);
                }
                hash = builder.toString().toUpperCase(Locale.ENGLISH);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return hash;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    /**
     * Computed once from the app data directory on the first call; requires setContext.
     */
    public Map getDataDirMap() {
		if (dataDirMap == null) {
			dataDirMap = CrashUtils.computeSoFileHashes(new File(context.getApplicationInfo().dataDir));
		}
		return dataDirMap;
    }
}
