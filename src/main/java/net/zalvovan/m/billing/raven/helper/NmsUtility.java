package net.zalvovan.m.billing.raven.helper;

import net.zalvovan.impl.SessionImpl;

public class NmsUtility {
	/** The SDK session's signed-in player, or null before the game's activity has started it. */
	public static String getPlayerID() {
		// Read from the manifest meta-data, so it is null until an activity is set.
		return SessionImpl.getInstance().getPlayerID();
	}
}
