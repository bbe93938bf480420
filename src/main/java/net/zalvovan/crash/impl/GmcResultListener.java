package net.zalvovan.crash.impl;

import java.util.Map;

class GmcResultListener implements GmcListener {
    final CrashReporterImpl owner; // parent

    private final String eventName;
    private final Object eventData;

    GmcResultListener(CrashReporterImpl crashReporterImpl, String functionName, Object obj) {
        this.owner = crashReporterImpl;
        this.eventName = functionName;
        this.eventData = obj;
    }

    @Override
    public void onGmcResult(ReportResult result, Map map) {
        CrashLogger.info("SessionNetwork.GetGMC2Listener.onGetGMC2() Called : " + result.toString());
        if (result.isSuccess()) {
            this.owner.gmcValues = map;

            if (1 == this.owner.getApiLevel()) {
                this.owner.startSdk();

            } else if (this.owner.isCrittercismActive()) {
                this.owner.sendToCrittercism(this.eventName, this.eventData);

            } else {
                CrashLogger.info("CrashReporterImpl.initialize() dissmissed, because GMC2 value disable SDK function.");
            }
        } else {
            CrashLogger.info("CrashReporterImpl.initialize() Fail!, result = " + String.valueOf(result.toString()));
        }
    }
}
