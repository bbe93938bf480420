/*
 * Single entry point that wires the library's parts together and forwards public requests to them.
 * The first getInstance call constructs it, building the Configuration, Logger and IAP by
 * reflection from the platformName prefix. onLogin then creates the network, user state, log,
 * offer and attendance controllers, all sharing that configuration. Request methods check their
 * controller, and if onLogin has not run they answer the callback on the main thread with null or
 * an error. As a NetworkObserver it reacts to the kept-offer server response by initializing user
 * state and sending the login log.
 */
package com.zalvovan.columbus.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvovan.columbus.Columbus;
import com.zalvovan.columbus.attendance.AttendanceController;
import com.zalvovan.columbus.common.Configuration;
import com.zalvovan.columbus.common.ConfigurationFactory;
import com.zalvovan.columbus.common.Environment;
import com.zalvovan.columbus.common.ErrorCode;
import com.zalvovan.columbus.http.NetworkManager;
import com.zalvovan.columbus.http.RequestManager;
import com.zalvovan.columbus.log.LogManager;
import com.zalvovan.columbus.log.Logger;
import com.zalvovan.columbus.log.LoggerFactory;
import com.zalvovan.columbus.offer.OfferController;
import com.zalvovan.columbus.offer.UserStateOfferStrategy;
import com.zalvovan.columbus.sku.IAP;
import com.zalvovan.columbus.sku.IAPFactory;
import com.zalvovan.columbus.user.UserStateController;
import com.zalvovan.columbus.util.CCQueue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ColumbusManager implements NetworkManager.NetworkObserver {
	/**
	 * Read only by the constructor, so a value set through getInstance(String) takes effect only
	 * if that call comes before the first getInstance call of either form.
	 */
	static String platformName = "Zalvovan";
	Logger logger;
	IAP iap;
	Configuration configuration;
	Context applicationContext;
	NetworkManager networkManager;
	UserStateController userStateController;
	OfferController offerController;
	AttendanceController attendanceController;
	LogManager logManager;
	
	public void onLogin(Context context, String storeType) {
		Environment.testLog("[Columbus] onLogin(" + storeType + ")");
		
		applicationContext = context.getApplicationContext();
		RequestManager.setContext(context);
		
		// Created in dependency order: logManager needs userStateController, and the offer and
		// attendance controllers need networkManager and logManager, so reordering these lines
		// would pass null fields.
		networkManager = new NetworkManager(configuration);
		userStateController = new UserStateController(configuration);
		logManager = new LogManager(configuration, userStateController, logger);
		offerController = new OfferController(applicationContext, configuration, networkManager, logManager, iap, storeType);
		attendanceController = new AttendanceController(configuration, networkManager, logManager);
		networkManager.removeAll();
		networkManager.registerObserver(userStateController);
		networkManager.registerObserver(this);
		// The strategy is built from the same userStateController that setCurrentCash and
		// onReceive update.
		offerController.setOfferStrategy(new UserStateOfferStrategy(userStateController, offerController));
	}

	public boolean setCurrentCash(double currentCash) {
		Environment.testLog("[Columbus] setCurrentCash(" + currentCash + ")");
		
		// Before onLogin there is no controller, so the cash is not stored and false is returned.
		if (userStateController == null) {
			if (configuration.isDebugMode() == true)
				Log.w("Columbus", "userStateController is null.");

			Environment.testLog("[Columbus] userStateController is null.");
			
			return false;
		}

		return userStateController.setCash(currentCash);
	}
	
	public void requestKeptOffer(final Columbus.KeptOfferCallback callback) {
		Environment.testLog("[Columbus] requestKeptOffer");
		
		if (offerController == null) {
			// The null response is posted to the main looper, so the callback runs later on the
			// main thread rather than inside this call.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onResponse(null);
				}
			});
			
			if (configuration.isDebugMode())
				Log.w("Columbus", "offerController is null.");

			Environment.testLog("[Columbus] offerController is null.");

			return;
		}

		offerController.requestKeptOffer(callback);
	}

	public void requestNextOffer(final Columbus.NextOfferCallback callback) {
		Environment.testLog("[Columbus] requestNextOffer");
		
		if (offerController == null) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onResponse(null);
				}
			});

			if (configuration.isDebugMode())
				Log.w("Columbus", "offerController is null.");

			Environment.testLog("[Columbus] offerController is null.");

			return;
		}

		offerController.requestNextOffer(callback);
	}

	public void requestAttendanceList(final Columbus.AttendanceListCallback callback) {
		Environment.testLog("[Columbus] requestAttendanceList");
		
		if (attendanceController == null) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Unlike the offer requests, which get only null, the attendance callback
					// receives an ERROR_SYSTEM error together with a null list.
					com.zalvovan.columbus.Error error = new com.zalvovan.columbus.Error(ErrorCode.ERROR_SYSTEM, "attendanceController is null");
					callback.onResponse(error, null);
				}
			});

			if (configuration.isDebugMode() == true)
				Log.w("Columbus", "attendanceController is null.");

			Environment.testLog("[Columbus] attendanceController is null.");

			return;
		}

		attendanceController.requestAttendanceList(callback);
	}

	public Configuration getConfiguration() {
		return configuration;
	}
	
	/**
	 * Called from Environment.report; it packs sender, organization, description and the queued
	 * logs into one JSON message and sends it to the fixed receiver list, ignoring the response.
	 */
	public void report(String sender, String organization, String description, CCQueue<String> logQueue) {
		if (networkManager == null) {
			Environment.testLog("[Columbus] networkManager is null.");
			return;
		}
		
		JSONObject messageJson = new JSONObject();
		try {
			messageJson.put("sender", sender);
			messageJson.put("organization", organization);
			messageJson.put("description", description);
			messageJson.put("logs", logQueue.toJSON());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		List<String> receiverCnList = new ArrayList<String>();
		receiverCnList.add("EXAMPLE_CN_01");
		receiverCnList.add("EXAMPLE_CN_02");
		
		networkManager.sendMarbleTalkMessage(messageJson, receiverCnList, new NetworkManager.NetworkResponse() {
			@Override
			public void onReceive(JSONObject json) {
			}
		});
	}
	
	// 플랫폼 이름으로 ConfigurationAdapterFactory 클래스를 찾아 생성
	private void createConfiguration() {
		// Builds for example "com.zalvovan.columbus.common.ZalvovanConfigurationAdapterFactory"
		// from the default platform name.
		StringBuilder className = new StringBuilder(80);
		className.append("com.zalvovan.columbus.common.");
		className.append(platformName);
		className.append("ConfigurationAdapterFactory");
		
		try {
			// Class.forName with newInstance needs a public no-argument constructor on the
			// factory; the three checked reflection exceptions are printed, not rethrown.
			Class<?> cls = Class.forName(className.toString());
			ConfigurationFactory factory = (ConfigurationFactory)cls.newInstance();
			configuration = factory.create();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		String gameCode = configuration.getGameCode();
		System.out.println("gameCode: " + gameCode);
	}
	
	/**
	 * Same reflection pattern as createConfiguration with the LoggerAdapterFactory suffix; the
	 * resulting logger is handed to LogManager in onLogin.
	 */
	private void createLogger() {
		StringBuilder className = new StringBuilder(80);
		className.append("com.zalvovan.columbus.log.");
		className.append(platformName);
		className.append("LoggerAdapterFactory");
		
		try {
			Class<?> cls = Class.forName(className.toString());
			LoggerFactory factory = (LoggerFactory)cls.newInstance();
			logger = factory.create();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern with the IAPAdapterFactory suffix; the resulting iap is handed to
	 * OfferController in onLogin.
	 */
	private void createIAP() {
		StringBuilder className = new StringBuilder(80);
		className.append("com.zalvovan.columbus.sku.");
		className.append(platformName);
		className.append("IAPAdapterFactory");
		
		try {
			Class<?> cls = Class.forName(className.toString());
			IAPFactory factory = (IAPFactory)cls.newInstance();
			iap = factory.create();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holder idiom: the JVM creates the instance when this class is first used, that is on the
	 * first getInstance call, and class initialization guarantees this happens once even across
	 * threads.
	 */
	private static class ColumbusManagerHolder {
		public static ColumbusManager columbusInstance = new ColumbusManager();
	}

	public static ColumbusManager getInstance() {
		return ColumbusManagerHolder.columbusInstance;
	}

	public static ColumbusManager getInstance(String pfName) {
		ColumbusManager.platformName = pfName;
		return ColumbusManagerHolder.columbusInstance;
	}

	/**
	 * Private so that only the holder creates it; the configuration, logger and iap all exist
	 * before any onLogin call.
	 */
	private ColumbusManager() {
		createConfiguration();
		createLogger();
		createIAP();
	}

	@Override
	public void onReceive(String funcName, JSONObject json) {
		// Only the kept-offer server response is handled, and it expects onLogin to have created
		// userStateController and logManager.
		if (funcName.equals("requestKeptOfferFromServer")) {
			userStateController.initUserState(json);
			logManager.sendLoginLog();
		}
	}
}
