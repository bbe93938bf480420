/*
 * Holds the payment module's string constants: the dev and release proxy hosts, the path segments
 * appended to them, HTTP form keys, orientation codes, JavaScript response function names, the OS
 * code and alert message keys.
 */
package net.zalvovan.m.billing.raven.pay;

public class PayConstants {
    public final static String PROXY_HOST__DEV = "https://dev-gateway.example";
    public final static String PROXY_HOST__REL = "https://gateway.example";

    public final static String PROXY_URL__REGIST = "regist";
    public final static String PROXY_URL__VERIFY = "verify";

    public final static String HTTP_KEY__STORE_TYPE     = "storeType";
    public final static String HTTP_KEY__GAME_CD      = "gameCd";
    public final static String HTTP_KEY__OS_CD          = "osCd";
    public final static String HTTP_KEY__LANG_CD        = "languageCd";
    public final static String HTTP_KEY__USER_ACCOUNT   = "userAccount";
    public final static String HTTP_KEY__ORIENTATION   = "orientaion";

    public final static String IAP_REGIST_KEY__FTID  = "fraudTid";
    public final static String DEVICE_ORIENTATION__PORTRAIT    = "P";
    public final static String DEVICE_ORIENTATION__LANDSCAPE   = "L";

    public final static String JS_RESP_FUNCTION__RES_PAY   = "responsePay";
    public final static String JS_RESP_FUNCTION__SHOW_MSG  = "showMessage";

    public final static String OS_CODE__AOS  = "AOS";

    public final static String ALERT_MSG_PAY__SUCC  = "SDK.PS";
    public final static String ALERT_MSG_PAY__FAIL  = "SDK.PF";
    public final static String ALERT_MSG_PAY__FAIL__NEED_REMAIN  = "SDK.PF_01"; // 완료되지 않은 결제가 존재합니다. 잠시 후 다시 시도 해주십시요
}
