package net.zalvovan.m.billing.raven.helper;

public class NmsUtility {
	/**
	 * The platform's signed-in player. The platform module that knows it is not part of this
	 * program, so no player is known here: callers pass the player to TransactionData themselves.
	 */
	public static String getPlayerID() {
		return "";
	}
}
