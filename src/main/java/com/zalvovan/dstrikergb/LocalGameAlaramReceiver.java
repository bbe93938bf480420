/*
 * Handles two kinds of broadcast. After boot it asks LocalGameAlarmDataDBHelper to add alarms from
 * its database, since AlarmManager alarms do not survive a reboot. Otherwise it turns an alarm
 * fired by LocalGameAlaram.TriggerAlarm into a status bar notification. The alarm type also serves
 * as the notification id and the database key.
 */
package com.zalvovan.dstrikergb;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LocalGameAlaramReceiver extends BroadcastReceiver
{	
    private static final String TAG = "LocalGameAlaramReceiver";
 
	@Override
	public void onReceive(Context Context_, Intent intent_)
	{
		Log.d(TAG,"LocalGameAlaram:onReceive");

		if (intent_.getAction() != null && intent_.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) 
        {
			Log.d(TAG,"LocalGameAlaram:onReceive:Boot");
			LocalGameAlarmDataDBHelper.AddAlarmByDataDB(Context_);

        } 
        else 
        {
			Log.d(TAG,"LocalGameAlaram:onReceive:Normal");
			
			int type_ = intent_.getIntExtra(LocalGameAlaram.TAG_TYPE, -1);
			// An intent without the type extra gets -1 and is ignored, so only broadcasts built by
			// TriggerAlarm produce a notification.
			if( type_ != -1 )
			{
				String from_ = intent_.getStringExtra(LocalGameAlaram.TAG_FROM);
				String messagge_ = intent_.getStringExtra(LocalGameAlaram.TAG_MESSAGE);
			
				showNotification( Context_, getStatusBarIcon( type_ ), from_, messagge_, type_ );
			}
        }	
	}
	
	private int getStatusBarIcon(int type_)
	{
		// Every type gets the same icon; the parameter is not used.
		return R.drawable.push_icon;
	}
	
	private void showNotification(Context context_, int statusBarIconID_, String from_, String message_, int notiID_) 
	{
        Log.i(TAG, "showNotification================================");

		Intent intent = new Intent(context_, DStrikerMainActivity.class);
		// Tapping the notification opens the main activity; request code 0 and no extras make this
		// one PendingIntent shared by all notifications.
		PendingIntent theappIntent = PendingIntent.getActivity(context_, 0, intent, 0);   
		
		CharSequence tickerText = from_; 
		CharSequence contentTitle = message_;	
		Notification notif = new Notification(statusBarIconID_, null, System.currentTimeMillis());
		// from_ becomes the notification title and message_ its body text.
		notif.setLatestEventInfo(context_, tickerText, contentTitle, theappIntent);		
		// Auto-cancel removes the notification when it is tapped, and the light blinks green, 300
		// ms on and 1000 ms off.
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		notif.defaults |= Notification.DEFAULT_SOUND;
		notif.flags |= Notification.FLAG_SHOW_LIGHTS;
		notif.ledARGB = 0xff00ff00;
		notif.ledOnMS = 300;
		notif.ledOffMS = 1000;
		
		NotificationManager nm = (NotificationManager)context_.getSystemService(Context.NOTIFICATION_SERVICE);
		// Using the type as the id replaces any notification of the same type that is still
		// showing.
		nm.notify(notiID_, notif);
		
		// The stored record for this type is removed once the notification is shown, so a fired
		// alarm is not kept in the database.
		LocalGameAlarmDataDBHelper.RemoveFromDataDB(context_, notiID_);

	}
}
