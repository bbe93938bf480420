package net.zalvovan.impl;

/**
 * The SDK's configuration, from the app's settings (manifest meta-data): net.zalvovan.gameCode,
 * net.zalvovan.zone ("real" when not set) and net.zalvovan.useLog.
 */
public class ConfigurationImpl {
    private static final ConfigurationImpl instance = new ConfigurationImpl();

    public static ConfigurationImpl getInstance() {
        return instance;
    }

    public boolean getUseLog() {
        // Boolean.parseBoolean reads null as false, so an unset useLog, or one read before the
        // activity is set, turns logging off.
        return Boolean.parseBoolean(SessionImpl.getInstance().getSetting("net.zalvovan.useLog"));
    }

    public String getGameCode() {
        return SessionImpl.getInstance().getSetting("net.zalvovan.gameCode");
    }

    public String getZone() {
        String zone = SessionImpl.getInstance().getSetting("net.zalvovan.zone");
        // An unset zone, or no activity yet, gives "real".
        return zone == null ? "real" : zone;
    }
}
