/*
 * Receives the reply to the GMC request sent by initialize. On success it stores the returned map
 * as the owner's gmcValues, then reads the API value from it. A value of 1 starts the built-in
 * SDK; otherwise the reflected SDK is initialized if it is active. A failed request is only
 * logged, and the reporter stays uninitialized.
 */
package net.zalvovan.crash.impl;

import java.util.Map;

class GmcResultListener implements GmcListener {
    final CrashReporterImpl owner; // parent

    private final String crittercismAppId;
    private final Object crittercismConfig;

    GmcResultListener(CrashReporterImpl crashReporterImpl, String crittercismAppId, Object crittercismConfig) {
        this.owner = crashReporterImpl;
        this.crittercismAppId = crittercismAppId;
        this.crittercismConfig = crittercismConfig;
    }

    @Override
    public void onGmcResult(ReportResult result, Map map) {
        CrashLogger.info("SessionNetwork.GetGMC2Listener.onGetGMC2() Called : " + result.toString());
        if (result.isSuccess()) {
            // Must be stored before getApiLevel runs, because getApiLevel reads gmcValues.
            this.owner.gmcValues = map;

            if (1 == this.owner.getApiLevel()) {
                this.owner.startSdk();

            } else if (this.owner.isCrittercismActive()) {
                this.owner.sendToCrittercism(this.crittercismAppId, this.crittercismConfig);

            } else {
                CrashLogger.info("CrashReporterImpl.initialize() dissmissed, because GMC2 value disable SDK function.");
            }
        } else {
            CrashLogger.info("CrashReporterImpl.initialize() Fail!, result = " + String.valueOf(result.toString()));
        }
    }
}
