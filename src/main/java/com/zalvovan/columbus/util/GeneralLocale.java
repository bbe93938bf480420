/*
 * Locales that LocaleUtil maps any input locale string onto; AR alone has no country part.
 */
package com.zalvovan.columbus.util;

public enum GeneralLocale {
    KO_KR,
    EN_US,
    JA_JP,
    TR_TR,
    ZH_TW,
    ZH_CN,
    TH_TH,
    FR_FR,
    IT_IT,
    DE_DE,
    ES_ES,
    PT_PT,
    ID_ID,
    RU_RU,
    AR
}
