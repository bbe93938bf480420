/*
 * Checks how getGeneralLocale maps a device locale to an uppercase LANG_COUNTRY key: script
 * subtags are skipped, variants fall back to their language's main locale, and unsupported,
 * language-less or null input gives EN_US.
 */
package com.zalvovan.columbus.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocaleUtilTest {
    @Test
    public void localesFallBackToTheirLanguageThenToEnglish() {
        assertEquals("KO_KR", LocaleUtil.getGeneralLocale("ko-Kore-KR"));
        // "in" is the code Java uses for Indonesian, so it maps to ID_ID.
        assertEquals("ID_ID", LocaleUtil.getGeneralLocale("in_ID"));
        // A script with no region still resolves to ZH_TW.
        assertEquals("ZH_TW", LocaleUtil.getGeneralLocale("zh_Hant"));
        assertEquals("ZH_TW", LocaleUtil.getGeneralLocale("zh-Hant-TW"));
        // A region the language lacks falls back to that language's locale.
        assertEquals("FR_FR", LocaleUtil.getGeneralLocale("fr_CA"));
        assertEquals("EN_US", LocaleUtil.getGeneralLocale("vi_VN"));
        assertEquals("EN_US", LocaleUtil.getGeneralLocale("_KR"));
        assertEquals("EN_US", LocaleUtil.getGeneralLocale(null));
    }
}
