/*
 * Normalizes a locale string such as "en-US" or "zh_Hant_TW" to the name of a GeneralLocale
 * constant. The lookup table is built lazily on the first call. getGeneralLocale uppercases the
 * input, turns '-' into '_', and tries the whole string, then the part before the last '_', then
 * the language before the first '_', falling back to EN_US.
 */
package com.zalvovan.columbus.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleUtil {
    private static final String DEFAULT_LOCALE = GeneralLocale.EN_US.name();
    /**
     * Keys are uppercase with '_' separators, and values are GeneralLocale names; the map stays
     * null until init runs.
     */
    private static Map<String, String> localeMap;

    private static void init() {
        localeMap = new HashMap<String, String>();

        // full
        localeMap.put("KO_KR", GeneralLocale.KO_KR.name());
        // A script variant and a bare country code also map to KO_KR.
        localeMap.put("KO_KORE_KR", GeneralLocale.KO_KR.name());
        localeMap.put("KR", GeneralLocale.KO_KR.name());
        localeMap.put("EN_US", GeneralLocale.EN_US.name());
        localeMap.put("JA_JP", GeneralLocale.JA_JP.name());
        localeMap.put("TR_TR", GeneralLocale.TR_TR.name());
        localeMap.put("ZH_TW", GeneralLocale.ZH_TW.name());
        localeMap.put("ZH_CN", GeneralLocale.ZH_CN.name());
        localeMap.put("TH_TH", GeneralLocale.TH_TH.name());
        localeMap.put("FR_FR", GeneralLocale.FR_FR.name());
        localeMap.put("IT_IT", GeneralLocale.IT_IT.name());
        localeMap.put("DE_DE", GeneralLocale.DE_DE.name());
        localeMap.put("ES_ES", GeneralLocale.ES_ES.name());
        localeMap.put("PT_PT", GeneralLocale.PT_PT.name());
        localeMap.put("ID_ID", GeneralLocale.ID_ID.name());
        localeMap.put("RU_RU", GeneralLocale.RU_RU.name());
        // "in" is the older ISO code for Indonesian that Java's Locale may still report, so IN_ID
        // and IN map to ID_ID like ID does.
        localeMap.put("IN_ID", GeneralLocale.ID_ID.name());
        localeMap.put("AR_AR", GeneralLocale.AR.name());

        localeMap.put("KO", GeneralLocale.KO_KR.name());
        localeMap.put("JA", GeneralLocale.JA_JP.name()); // Japanese
        localeMap.put("EN", GeneralLocale.EN_US.name());
        localeMap.put("ZH", GeneralLocale.ZH_CN.name()); // Chinese Simplified
        localeMap.put("ZH_HANS", GeneralLocale.ZH_CN.name());
        localeMap.put("ZH_HANT", GeneralLocale.ZH_TW.name());
        localeMap.put("TH", GeneralLocale.TH_TH.name()); // Thai
        localeMap.put("ES", GeneralLocale.ES_ES.name());
        localeMap.put("DE", GeneralLocale.DE_DE.name());
        localeMap.put("IT", GeneralLocale.IT_IT.name());
        localeMap.put("FR", GeneralLocale.FR_FR.name());
        localeMap.put("TR", GeneralLocale.TR_TR.name());
        localeMap.put("PT", GeneralLocale.PT_PT.name());
        localeMap.put("ID", GeneralLocale.ID_ID.name());
        localeMap.put("RU", GeneralLocale.RU_RU.name());
        localeMap.put("IN", GeneralLocale.ID_ID.name());
        localeMap.put("AR", GeneralLocale.AR.name());
    }

    /**
     * Every getGeneralLocale call passes through this lock, so init runs once and the filled map
     * is visible to every caller.
     */
    private static synchronized void ifLocaleMapIsNull() {
        if (localeMap == null) {
            init();
        }
    }

    /**
     * Case-insensitive and "-" is treated as "_": "en-gb" becomes "EN_GB", misses, then "EN" gives
     * EN_US; "zh-Hant-TW" misses, then "ZH_HANT" gives ZH_TW; null or unknown input gives EN_US.
     */
    public static String getGeneralLocale(String locale) {
        ifLocaleMapIsNull();

        String resultLocale;

        if (locale == null) {
            resultLocale = DEFAULT_LOCALE;
        } else {
            // Locale.ENGLISH keeps the uppercasing independent of the device locale; under Turkish
            // rules, for example, "id" would not become "ID".
            locale = locale.toUpperCase(Locale.ENGLISH).replaceAll("-", "_");
            resultLocale = localeMap.get(locale);
            if (resultLocale == null) {
                // fall back to the part before the last "_" ("ZH_HANT" of "ZH_HANT_TW"), then to
                // the language part before the first "_"
                int pos = locale.indexOf("_");
                // Input that starts with '_' or has no '_' goes straight to the default.
                if (pos > 0) {
                    String searchLocale = locale.substring(0, pos);
                    // "PT_BR" misses in the full lookup, then "PT" gives PT_PT; with a single '_',
                    // this lookup and the next one both try the same language part.
                    resultLocale = localeMap.get(locale.substring(0, locale.lastIndexOf("_")));
                    if (resultLocale == null) {
                        resultLocale = localeMap.get(searchLocale);
                    }
                    if (resultLocale == null) {
                        resultLocale = DEFAULT_LOCALE;
                    }
                } else {
                    resultLocale = DEFAULT_LOCALE;
                }
            }
        }

        return resultLocale;
    }
}
