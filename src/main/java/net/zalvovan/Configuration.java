package net.zalvovan;

import net.zalvovan.impl.ConfigurationImpl;

/**
 * The SDK's public view of its configuration.
 */
public class Configuration {
    public static String getGameCode() {
        // Reads the singleton on each call.
        return ConfigurationImpl.getInstance().getGameCode();
    }
}
