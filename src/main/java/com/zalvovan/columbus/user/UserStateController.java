/*
 * Keeps a single UserState current from server JSON and from the app. initUserState fills every
 * field except cash from the profile response and sets the init flag. onReceive, called as a
 * NetworkManager observer, refreshes only the two purchase flags on an "updateUserProfile" reply,
 * and setCash takes the balance from the caller. All three write to the same instance that
 * getUserState returns, so holders of that object see later changes.
 */
package com.zalvovan.columbus.user;

import android.util.Log;

import com.zalvovan.columbus.common.Configuration;
import com.zalvovan.columbus.common.Environment;
import com.zalvovan.columbus.http.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStateController implements NetworkManager.NetworkObserver {
    private Configuration configuration;
    private UserState userState;
    /**
     * True only after initUserState parsed every required field; a later failed parse resets it,
     * while a null response leaves it as it was.
     */
    private boolean isInit = false;
    
    public UserStateController(Configuration configuration) {
        this.configuration = configuration;
        userState = new UserState();
    }
    
    public boolean isInitUserState() {
        return isInit;
    }
    
    public UserState getUserState() {
        return userState;
    }
        
    /**
     * Negative input returns false and keeps the stored cash; zero is accepted, so -1 gives false
     * and 0 gives true.
     */
    public boolean setCash(double cash) {
        if (0 > cash) {
            if (configuration.isDebugMode()) {
                Log.w("Columbus", "Cash cannot be negative.");
            }
            Environment.testLog("[Columbus] setCash false: input cash is minus data.");
            // 음수 (잔액이 0인 경우는 수용)를 입력한 경우
            return false;
        } else {
            userState.setCash(cash);
            Environment.testLog("[Columbus] setCash true: current) " + userState.getCash() + ", average) " + userState.getLoginAvgCashAmt());
            return true;
        }
    }
    
    /**
     * Required keys are userProfileExtend with abMark, person and user objects, plus
     * loginAvgCashAmt, buyingRate and buyingYn inside user; any missing one throws JSONException.
     * personBuyingYn is optional.
     */
    public void initUserState(JSONObject response) {
        if (response == null) {
            Environment.testLog("[Columbus] initUserState failure: server response is null.");
        } else {
            try {
                JSONObject userProfileExtend = response.getJSONObject("userProfileExtend");
                String abMark = userProfileExtend.getString("abMark");

                JSONObject person = userProfileExtend.getJSONObject("person");
                String personBuyingYn = person.optString("personBuyingYn", null);        

                JSONObject user = userProfileExtend.getJSONObject("user");
                double loginAvgCashAmt = user.getDouble("loginAvgCashAmt");
                double buyingRate = user.getDouble("buyingRate");
                String buyingYn = user.getString("buyingYn");
                
                // Setters run only after every read succeeded, so a JSON error leaves the earlier
                // state untouched.
                userState.setLoginAvgCashAmt(loginAvgCashAmt);
                userState.setUserGroup(abMark);
                userState.setBuyingRate(buyingRate);
                // Only the exact lowercase "y" counts as true; "Y" or any other value gives false.
                userState.setBuyingYn(buyingYn.equals("y") ? true : false);
                // A missing personBuyingYn keeps the earlier value instead of resetting it to
                // false.
                if (personBuyingYn != null) {
                    userState.setPersonBuyingYn(personBuyingYn.equals("y") ? true : false);
                }
                
                isInit = true;
                
                Environment.testLog("[Columbus] initUserState success");
            } catch (JSONException e) {
                e.printStackTrace();
                isInit = false;
                Environment.testLog("[Columbus] initUserState failure: JSON exception occurred.");
            }
        }
    }

	@Override
	public void onReceive(String funcName, JSONObject response) {
        // Other function names are ignored. A missing buyingYn throws before either setter runs,
        // so neither flag changes and the error is only printed.
        if (funcName.equals("updateUserProfile")) {
            try {
                String buyingYn = response.getString("buyingYn");
                String personBuyingYn = response.optString("personBuyingYn", null);
                userState.setBuyingYn(buyingYn.equals("y") ? true : false);
                if (personBuyingYn != null) {
                    userState.setPersonBuyingYn(personBuyingYn.equals("y") ? true : false);
                }                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	}
}
