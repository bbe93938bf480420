package net.zalvovan.crash.impl;

import net.zalvovan.crash.CrashReporter;

/**
 * The player as the app names it: the user key set on the configuration (CrashReporter.setUserKey).
 */
class PlayerInfo {
    private static final PlayerInfo INSTANCE = new PlayerInfo();

    static PlayerInfo getInstance() {
        return INSTANCE;
    }

    String getPlayerId() {
        // Read from the configuration on every call, so a key set later shows in later reports.
        return CrashReporter.getConfiguration(GameCodeManager.getInstance().getContext()).getUserKey();
    }
}
