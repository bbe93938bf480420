package com.solnonia.login.constant;

/**
 * Alert messages of the login screens.
 */
public class ErrMsg {
	public static final String CHECK_COUNTRY_CODE = "請選擇國家代碼";
	public static final String ENTRY_CORRECT_NUMBER = "請輸入正確的手機號碼";
	public static final String RETURN_INFO_FAIL = "伺服器回傳資訊錯誤";
}
