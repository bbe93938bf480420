/*
 * Connects Unity scripts to the Columbus SDK on Android: Unity calls these static methods, they
 * forward to Columbus, Offer, Attendance and TestEnvironment, and each asynchronous result is
 * encoded into one '$'-delimited string and passed to UnityPlayer.UnitySendMessage, naming a
 * handler method on the stored game object. Every reply begins with the caller's handlerNum so
 * Unity can match it to its pending request. Offers returned by any callback are cached under the
 * decimal text of their hashCode, and Unity passes that text back to the offer_* methods to act on
 * the same object. Attendance objects are cached the same way under their book code for
 * attendance_onClose.
 */
package com.zalvovan.columbus.plugin;

import android.app.Activity;

import com.zalvovan.columbus.Attendance;
import com.zalvovan.columbus.Columbus;
import com.zalvovan.columbus.Offer;
import com.zalvovan.columbus.TestEnvironment;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumbusUnityPlugin {
	/**
	 * Receiver of every UnitySendMessage here. It stays empty until columbus_onLogin or
	 * testEnvironment_setLogHandler sets it, and whichever of the two runs last decides where all
	 * later replies go.
	 */
	private static String gameObject = "";
	/**
	 * Key is Integer.toString(offer.hashCode()), the same text sent to Unity. Login clears this
	 * map, and an offer stored under an existing key replaces the earlier entry.
	 */
	private static Map<String, Offer> offerMap = new HashMap<String, Offer>();
	/**
	 * Keyed by attendance book code. Unlike offerMap, login does not clear this map.
	 */
	private static Map<String, Attendance> attendanceMap = new HashMap<String, Attendance>();

	/**
	 * Boxed so that null means no log handler has been registered yet. The log callback checks
	 * this before replying.
	 */
	private static Integer testLogHandlerNum = null;
	private static TestEnvironment.TestLogHandler testLogHandler = null;

	public static boolean columbus_onLogin(String cbGameObject, String storeType) {
		gameObject = cbGameObject;

		// Keys cached before this login stop resolving, so offer_* calls that pass them do
		// nothing.
		offerMap.clear();

		// Columbus receives whichever Activity Unity is currently showing. The method returns true
		// whatever the login does.
		Activity activity = UnityPlayer.currentActivity;
		Columbus.onLogin(activity, storeType);
		return true;
	}

	public static boolean columbus_setCurrentCash(double currentCash) {
		return Columbus.setCurrentCash(currentCash);
	}

	/**
	 * Reply layout: handlerNum, then 0 if there is no offer, or 1 followed by image URL, first
	 * offer time, amount, name, item ID, expiry and hash key. For example, handlerNum 3 with no
	 * offer sends "3$0$".
	 */
	public static void columbus_requestKeptOffer(final int handlerNum) {
		Columbus.requestKeptOffer(new Columbus.KeptOfferCallback() {
			@Override
			public void onResponse(com.zalvovan.columbus.Offer offer) {
				StringBuilder res = new StringBuilder();

				addIntValue(res, handlerNum);
				if (offer == null) {
					addIntValue(res, 0);
				} else {
					addIntValue(res, 1);
					addStringValue(res, offer.getContentImageUrl());
					addStringValue(res, offer.getFirstOfferTime());
					addStringValue(res, offer.getDisplayAmount());
					addStringValue(res, offer.getDisplayName());
					addStringValue(res, offer.getItemID());
					addLongValue(res, offer.getExpiresTime());

					// Unity must keep this key, because offer_checkValid, onPurchase, onImpress,
					// onOk and onCancel look the offer up by it.
					String hashCode = Integer.toString(offer.hashCode());
					addStringValue(res, hashCode);

					if (offerMap.containsKey(hashCode) == true) {
						offerMap.remove(hashCode);
					}
					offerMap.put(hashCode, offer);
				}

				UnityPlayer.UnitySendMessage(gameObject, "Columbus_RequestKeptOfferHandler", res.toString());
			}
		});
	}

	/**
	 * Uses the same encoding and caching as columbus_requestKeptOffer but replies to a different
	 * Unity handler.
	 */
	public static void columbus_requestNextOffer(final int handlerNum) {
		Columbus.requestNextOffer(new Columbus.NextOfferCallback() {
			@Override
			public void onResponse(com.zalvovan.columbus.Offer offer) {
				StringBuilder res = new StringBuilder();

				addIntValue(res, handlerNum);
				if (offer == null) {
					addIntValue(res, 0);
				} else {
					addIntValue(res, 1);
					addStringValue(res, offer.getContentImageUrl());
					addStringValue(res, offer.getFirstOfferTime());
					addStringValue(res, offer.getDisplayAmount());
					addStringValue(res, offer.getDisplayName());
					addStringValue(res, offer.getItemID());
					addLongValue(res, offer.getExpiresTime());

					String hashCode = Integer.toString(offer.hashCode());
					addStringValue(res, hashCode);

					if (offerMap.containsKey(hashCode) == true) {
						offerMap.remove(hashCode);
					}
					offerMap.put(hashCode, offer);
				}

				UnityPlayer.UnitySendMessage(gameObject, "Columbus_RequestNextOfferHandler", res.toString());
			}
		});
	}

	/**
	 * Reply layout: handlerNum, then error flag 0, or 1 followed by code and message, then list
	 * flag 0, or 1 followed by the count and each attendance's fields. With no error and an empty
	 * list, handlerNum 7 gives "7$0$1$0$".
	 */
	public static void columbus_requestAttendanceList(final int handlerNum) {
		Columbus.requestAttendanceList(new Columbus.AttendanceListCallback() {
			@Override
			public void onResponse(com.zalvovan.columbus.Error error, List<Attendance> attendanceList) {
				StringBuilder res = new StringBuilder();

				addIntValue(res, handlerNum);
				if (error == null) {
					addIntValue(res, 0);
				} else {
					addIntValue(res, 1);
					addIntValue(res, error.getErrorCode());
					addStringValue(res, error.getErrorString());
				}

				if (attendanceList == null) {
					addIntValue(res, 0);
				} else {
					addIntValue(res, 1);
					addIntValue(res, attendanceList.size());

					for (Attendance attendance : attendanceList) {
						addStringValue(res, attendance.getAttendanceBookCd());
						addStringValue(res, attendance.getAttendanceBookVersion());
						addIntValue(res, attendance.getMaxSlot());
						addBooleanValue(res, attendance.isAnimated());
						addIntValue(res, attendance.getLastSlot());

						// The slot count is written before the slots so Unity knows how many
						// integers to read, e.g. slots [1, 2] give "2$1$2$".
						List<Integer> slotList = attendance.getMarkedSlotList();
						addIntValue(res, slotList.size());
						for (int slot : slotList) {
							addIntValue(res, slot);
						}

						addBooleanValue(res, attendance.isResetted());
						addStringValue(res, attendance.getLastSlotExpiresDate());
						addStringValue(res, attendance.getStartDate());
						addStringValue(res, attendance.getExpiresDate());

						// Caching by book code lets attendance_onClose reach this object later. A
						// repeated code keeps only the newest attendance.
						if (attendanceMap.containsKey(attendance.getAttendanceBookCd()) == true) {
							attendanceMap.remove(attendance.getAttendanceBookCd());
						}
						attendanceMap.put(attendance.getAttendanceBookCd(), attendance);
					}
				}

				UnityPlayer.UnitySendMessage(gameObject, "Columbus_RequestAttendanceListHandler", res.toString());
			}
		});
	}

	/**
	 * If the key is not cached, nothing is sent, so Unity's handler for this handlerNum never
	 * fires.
	 */
	public static void offer_checkValid(String offerHashCode, final int handlerNum) {
		Offer offer = offerMap.get(offerHashCode);
		if (offer != null) {
			offer.checkValid(new Offer.CheckValidCallback() {
				@Override
				public void onResult(boolean result) {
					StringBuilder res = new StringBuilder();

					addIntValue(res, handlerNum);
					addBooleanValue(res, result);

					UnityPlayer.UnitySendMessage(gameObject, "Offer_CheckValidHandler", res.toString());
				}
			});
		}
	}

	/**
	 * The callback delivers a next offer, which is encoded and cached like
	 * columbus_requestNextOffer. The purchased offer itself stays in offerMap.
	 */
	public static void offer_onPurchase(String offerHashCode, final int handlerNum) {
		Offer offer = offerMap.get(offerHashCode);
		if (offer != null) {
			offer.onPurchase(new Columbus.NextOfferCallback() {
				@Override
				public void onResponse(Offer offer) {
					StringBuilder res = new StringBuilder();

					addIntValue(res, handlerNum);
					if (offer == null) {
						addIntValue(res, 0);
					} else {
						addIntValue(res, 1);
						addStringValue(res, offer.getContentImageUrl());
						addStringValue(res, offer.getFirstOfferTime());
						addStringValue(res, offer.getDisplayAmount());
						addStringValue(res, offer.getDisplayName());
						addStringValue(res, offer.getItemID());
						addLongValue(res, offer.getExpiresTime());

						String hashCode = Integer.toString(offer.hashCode());
						addStringValue(res, hashCode);

						if (offerMap.containsKey(hashCode) == true) {
							offerMap.remove(hashCode);
						}
						offerMap.put(hashCode, offer);
					}

					UnityPlayer.UnitySendMessage(gameObject, "Offer_OnPurchaseHandler", res.toString());
				}
			});
		}
	}

	/**
	 * Returns nothing to Unity, and an unknown key is silently ignored.
	 */
	public static void offer_onImpress(String offerHashCode) {
		Offer offer = offerMap.get(offerHashCode);
		if (offer != null) {
			offer.onImpress();
		}
	}

	/**
	 * Returns nothing to Unity, and an unknown key is silently ignored.
	 */
	public static void offer_onOk(String offerHashCode) {
		Offer offer = offerMap.get(offerHashCode);
		if (offer != null) {
			offer.onOk();
		}
	}

	/**
	 * The callback delivers a kept offer, encoded and cached like columbus_requestKeptOffer. An
	 * unknown key produces no reply.
	 */
	public static void offer_onCancel(String offerHashCode, final int handlerNum) {
		Offer offer = offerMap.get(offerHashCode);
		if (offer != null) {
			offer.onCancel(new Columbus.KeptOfferCallback() {
				@Override
				public void onResponse(Offer offer) {
					StringBuilder res = new StringBuilder();

					addIntValue(res, handlerNum);
					if (offer == null) {
						addIntValue(res, 0);
					} else {
						addIntValue(res, 1);
						addStringValue(res, offer.getContentImageUrl());
						addStringValue(res, offer.getFirstOfferTime());
						addStringValue(res, offer.getDisplayAmount());
						addStringValue(res, offer.getDisplayName());
						addStringValue(res, offer.getItemID());
						addLongValue(res, offer.getExpiresTime());

						String hashCode = Integer.toString(offer.hashCode());
						addStringValue(res, hashCode);

						if (offerMap.containsKey(hashCode) == true) {
							offerMap.remove(hashCode);
						}
						offerMap.put(hashCode, offer);
					}

					UnityPlayer.UnitySendMessage(gameObject, "Offer_OnCancelHandler", res.toString());
				}
			});
		}
	}

	/**
	 * An unknown code is ignored and nothing is sent back.
	 */
	public static void attendance_onClose(String attendanceCd) {
		Attendance attendance = attendanceMap.get(attendanceCd);
		if (attendance != null) {
			attendance.onClose();
		}
	}

	/**
	 * The test-environment setters below pass their values straight through and send no reply.
	 */
	public static void testEnvironment_setOfferPackageKeepTime(long offerPackageKeepTime) {
		TestEnvironment.setOfferPackageKeepTime(offerPackageKeepTime);
	}

	public static void testEnvironment_setOfferPackageChangePeriod(long offerPackageChangePeriod) {
		TestEnvironment.setOfferPackageChangePeriod(offerPackageChangePeriod);
	}

	public static void testEnvironment_setOfferPackageShowPeriod(long offerPackageShowPeriod) {
		TestEnvironment.setOfferPackageShowPeriod(offerPackageShowPeriod);
	}

	public static void testEnvironment_setFirstOfferPackageShowPeriod(long firstOfferPackageShowPeriod) {
		TestEnvironment.setFirstOfferPackageShowPeriod(firstOfferPackageShowPeriod);
	}

	public static void testEnvironment_setDefaultLanguage(String language) {
		TestEnvironment.setDefaultLanguage(language);
	}

	public static void testEnvironment_ignoreLimit(boolean ignore) {
		TestEnvironment.ignoreLimit(ignore);
	}

	/**
	 * This also replaces gameObject, so replies from every other method go to cbGameObject
	 * afterwards.
	 */
	public static void testEnvironment_setLogHandler(String cbGameObject, int handlerNum) {
		gameObject = cbGameObject;
		testLogHandlerNum = handlerNum;

		testLogHandler = new TestEnvironment.TestLogHandler() {
			@Override
			public void onReceived(String logData) {
				// Null log lines are dropped rather than sent with an empty payload.
				if (logData != null && testLogHandlerNum != null) {
					StringBuilder res = new StringBuilder();
					addIntValue(res, testLogHandlerNum);
					addStringValue(res, logData);

					UnityPlayer.UnitySendMessage(gameObject, "TestEnvironment_TestLogHandler", res.toString());
				}
			}
		};
		TestEnvironment.setLogHandler(testLogHandler);
	}

	public static void testEnvironment_log(String logData) {
		TestEnvironment.log(logData);
	}

	public static void testEnvironment_report(String sender, String organization, String description) {
		TestEnvironment.report(sender, organization, description);
	}

	private static void addByteValue(StringBuilder builder, byte value) {
		builder.append(value);
		builder.append("$");
	}

	/**
	 * Numbers are written as Java's decimal text followed by '$', e.g. 42 becomes "42$".
	 */
	private static void addIntValue(StringBuilder builder, int value) {
		builder.append(value);
		builder.append("$");
	}

	private static void addLongValue(StringBuilder builder, long value) {
		builder.append(value);
		builder.append("$");
	}

	private static void addDoubleValue(StringBuilder builder, double value) {
		builder.append(value);
		builder.append("$");
	}

	/**
	 * Strings carry a length prefix so a '$' inside the value does not break parsing: "a$b"
	 * becomes "3$a$b$". The length counts Java UTF-16 chars.
	 */
	private static void addStringValue(StringBuilder builder, String value) {
		if (value == null) {
			// Null is encoded as an empty string, "0$$", so Unity cannot tell null apart from "".
			value = "";
		}
		builder.append(value.length());
		builder.append("$");
		builder.append(value);
		builder.append("$");
	}

	private static void addBooleanValue(StringBuilder builder, boolean value) {
		// Booleans are written as the words true or false, not as 1 or 0.
		builder.append(value ? "true" : "false");
		builder.append("$");
	}
}
