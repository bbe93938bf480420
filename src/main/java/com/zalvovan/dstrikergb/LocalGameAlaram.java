/*
 * Schedules and cancels local notification alarms through AlarmManager, one alarm for each integer
 * type. The alarm fires a broadcast to LocalGameAlaramReceiver, which turns it into a
 * notification. AddAlarmToDataDB only hands a record to the helper's SaveToDataDB and schedules
 * nothing itself. The start, stop and clear methods delegate to LocalGameAlarmDataDBHelper.
 */
package com.zalvovan.dstrikergb;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LocalGameAlaram 
{
	private static final String TAG = "LocalGameAlaram";
	
	/**
	 * These extra keys are shared with LocalGameAlaramReceiver, which reads the same constants, so
	 * both sides must change together.
	 */
	public static final String TAG_FROM = "from";
	public static final String TAG_MESSAGE = "messagge";
	public static final String TAG_TYPE = "type";
	
	public static void OnCreate( Context context_ )
	{
		Log.i(TAG,"OnCreate===========================================");
		LocalGameAlarmDataDBHelper.OnCreate(context_);
	}
	
	public static void StartAlarm( Context context_ )
	{
		Log.i(TAG,"StartAlarm===========================================");
		LocalGameAlarmDataDBHelper.AddAlarmByDataDB(context_);
	}
	
	public static void StopAlarm( Context context_ )
	{
		Log.i(TAG,"ReleaseAlarm===========================================");
		LocalGameAlarmDataDBHelper.ReleaseAlarmByDataDB(context_);
	}
	
	public static void ClearAllAlarm( Context context_ )
	{
		Log.i(TAG,"ClearAllAlarm===========================================");
		LocalGameAlarmDataDBHelper.ClearAllFromDataDB(context_);
	}
	
	// save alarm datas in local database  
	public static void AddAlarmToDataDB( Context context_, String from_, String messagge_,long alarm_triger_time_, int type_ )
	{
		Log.i(TAG,"setAlarm===========================================");
		
		LocalGameAlarmDataDBHelper.SaveToDataDB( context_,type_,alarm_triger_time_,from_,messagge_ );
	}
		
	// trigger alarm
	public static void TriggerAlarm( Context context_, String from_, String message_,long alarm_triger_time_, int type_ )
	{
		Log.i(TAG,"setAlarm");
		
        Intent intent = new Intent(context_, LocalGameAlaramReceiver.class);
        intent.putExtra(TAG_FROM, from_);
        intent.putExtra(TAG_MESSAGE, message_);
        intent.putExtra(TAG_TYPE, type_);
      
        // type_ is the PendingIntent request code, so each type has one alarm slot: a second
        // TriggerAlarm with the same type updates the extras and replaces the earlier alarm.
        PendingIntent pIntent = PendingIntent.getBroadcast(context_, type_, intent, PendingIntent.FLAG_UPDATE_CURRENT );
        AlarmManager manager = (AlarmManager) context_.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP reads alarm_triger_time_ as wall-clock milliseconds since the epoch and wakes
        // the device when the alarm fires.
        manager.set( AlarmManager.RTC_WAKEUP, alarm_triger_time_, pIntent);
	}
	
    // release alarm
	public static void ReleaseAlarm( Context context_, int type_, boolean bRemoveFromDB_ )
	{
		Log.i(TAG,"ReleaseAlarm");
		
        // The intent is built without extras; PendingIntent matching ignores extras, so the same
        // type finds the PendingIntent set by TriggerAlarm and cancel removes its alarm.
        Intent intent = new Intent(context_, LocalGameAlaramReceiver.class);
		PendingIntent pendingintenet = PendingIntent.getBroadcast(context_, type_, intent, PendingIntent.FLAG_UPDATE_CURRENT );

		if( pendingintenet == null )
		{
			Log.i(TAG,"Invalid type: "+type_);
		}
        else
        {
        	AlarmManager alarmManager = (AlarmManager) context_.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingintenet);
            // Passing false cancels only the scheduled alarm and keeps its stored record.
            if( bRemoveFromDB_ )
            {
            	LocalGameAlarmDataDBHelper.RemoveFromDataDB(context_, type_);
            }
        }
	}
	
	
}
