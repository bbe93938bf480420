/*
 * Holds one user's purchase profile: group, current cash, average cash at login, buying rate and
 * two purchase flags. Getters are public but setters are package-private, so only classes in this
 * package, such as UserStateController, can change it.
 */
package com.zalvovan.columbus.user;

public class UserState {
    private String userGroup;
    private double cash;
    private double loginAvgCashAmt;
    private double buyingRate;
    private boolean buyingYn;
    private boolean personBuyingYn;

    /**
     * Defaults in effect until server data arrives: group "B", zero amounts and both flags false.
     */
    public UserState() {
        userGroup = "B";
        cash = 0;
        loginAvgCashAmt = 0;
        // The float literal widens to the double 0.0.
        buyingRate = 0.0f;
        buyingYn = false;
        personBuyingYn = false;
    }
    
    public String getUserGroup() {
        return userGroup;
    }

    void setUserGroup(String userGroup) {
        this.userGroup = userGroup;
    }

    public double getCash() {
        return cash;
    }

    void setCash(double cash) {
        this.cash = cash;
    }

    public double getLoginAvgCashAmt() {
        return loginAvgCashAmt;
    }

    void setLoginAvgCashAmt(double loginAvgCashAmt) {
        this.loginAvgCashAmt = loginAvgCashAmt;
    }

    public double getBuyingRate() {
        return buyingRate;
    }

    void setBuyingRate(double buyingRate) {
        this.buyingRate = buyingRate;
    }

    public boolean isBuyingYn() {
        return buyingYn;
    }

    void setBuyingYn(boolean buyingYn) {
        this.buyingYn = buyingYn;
    }

    public boolean isPersonBuyingYn() {
        return personBuyingYn;
    }

    void setPersonBuyingYn(boolean personBuyingYn) {
        this.personBuyingYn = personBuyingYn;
    }
}
