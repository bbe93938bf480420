/*
 * Extends the push intent service to URL-decode and log the "alert" extra of in-game pushes. It
 * also stores the registration ID in the static registerationID field, which
 * DStrikerMainActivity.GetPushRegisterationID reads.
 */
package com.zalvovan.dstrikergb;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.net.URLDecoder;

import net.zalvovan.push.GCMIntentService;

public class GCMCustomIntentService extends GCMIntentService
{
	private static final String TAG = "GCMCustomIntentService";
	/**
	 * This is empty until onRegistered runs, and it is set only after super.onRegistered returns.
	 */
	public static String registerationID = "";
	
	// returns the message unchanged if it cannot be decoded
	private String decodeString(String message_)
	{
		String ret = message_;
		try{
			// Both "Hello%20World" and "Hello+World" decode to "Hello World".
			ret = URLDecoder.decode( message_ , "UTF-8");
		}catch(Exception e){	}
		
		return ret;
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		
		// The superclass has already handled every message; only in-game pushes are logged here.
		if(isInGamePush(intent)) {
			Log.i(TAG,"On Message");
			String alert = intent.getExtras().getString("alert");
			Log.i(TAG, "Alert: " + decodeString( alert ));
		}

	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		
		Log.i("registrationId",registrationId);

		super.onRegistered(context, registrationId);
		registerationID = registrationId;
	}
	
}
