/*
 * Persists one pending local alarm per integer type in the private SharedPreferences file
 * "AlaramPref", keyed by the type's decimal string, with the value packed as "time$from$message$".
 * SaveToDataDB writes an entry, and OnCreate and AddAlarmByDataDB both parse every entry, drop
 * those whose time has passed, and hand the rest to LocalGameAlaram to release or re-trigger.
 * ReleaseAlarmByDataDB releases every stored type without editing the store, while
 * RemoveFromDataDB and ClearAllFromDataDB delete one entry or all of them.
 */
package com.zalvovan.dstrikergb;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class LocalGameAlarmDataDBHelper {
	
	private static final String TAG = "AlarmDataDBHelper";
	
	/**
	 * Appends the "$" field terminator; a null argument becomes the text "null", and a "$" inside
	 * the value would add another field boundary for the parsers below.
	 */
	public static String addStringValue(String value) {
	      return new StringBuilder(String.valueOf(value)).append("$").toString();
	}
	
	/**
	 * Uses the same terminator for the alarm time, so time 1500, from "a" and message "b" are
	 * stored as "1500$a$b$".
	 */
	public static String addLongValue(long value) {
	      return new StringBuilder(String.valueOf(value)).append("$").toString();
	}
	
	// 데이터 DB에 알람 정보 저장
    public static void SaveToDataDB(Context context_, int type_, long timeInMillis_, 
    								String from_, String message_)
    {
    	Log.i(TAG, "SaveToDataDB================================");

    	SharedPreferences pref = context_.getSharedPreferences("AlaramPref", Context.MODE_PRIVATE);
    	Editor editor = pref.edit();
    	
    	// Each type keeps at most one record, so a later save for the same type replaces the
    	// earlier one.
    	if(pref.contains(Integer.toString(type_)))
    	{
    		editor.remove(Integer.toString(type_));
    	}
    	
    	String strData = "";
    	strData = new StringBuilder(String.valueOf(strData)).append(addLongValue(timeInMillis_)).toString();
    	strData = new StringBuilder(String.valueOf(strData)).append(addStringValue(from_)).toString();
    	strData = new StringBuilder(String.valueOf(strData)).append(addStringValue(message_)).toString();
    	

    	editor.putString(String.valueOf(type_), strData);
    	// commit writes to storage synchronously before returning.
    	editor.commit();
    }
    
    // 액티비티 실행시 이전 로컬 노티가 있었는지 확인
    // 이미 지나간 시간은 그값을 삭제하고, 남은 알람은 해제한다.
    public static void OnCreate(Context context)
    {
    	Log.i(TAG, "OnCreate================================");
    	
    	SharedPreferences prefs;
		prefs = context.getSharedPreferences("AlaramPref", Context.MODE_PRIVATE);
		
		Map<String, ?> allEntries = prefs.getAll();
		
		if(allEntries.size() == 0)
		{
			return;
		}

		List<Integer> conDeleteType = new ArrayList<Integer>();
		Calendar calender = Calendar.getInstance();
		calender.setTimeInMillis(System.currentTimeMillis());
		
		long lCurrentTimeMillis = calender.getTimeInMillis();
		Log.i(TAG, "CurrentTime: " + lCurrentTimeMillis);

		for (Map.Entry<String, ?> entry : allEntries.entrySet()) 
		{
			String strType = entry.getKey();
			Log.i(TAG, strType);

			// Every key must be a decimal integer, because any other key makes Integer.valueOf
			// throw NumberFormatException.
			int alarmType = Integer.valueOf(strType);

			String strSrcData = entry.getValue().toString();
			// Empty fields are kept, so "1500$a$$" (an empty message) still has three fields.
			String[] dataArray = strSrcData.split("\\$", -1);
			
			// The trailing "$" yields an empty last element, so "1500$a$b$" splits into four
			// parts; records with fewer than three parts are skipped and left in the store.
			if(dataArray.length >= 3)
			{
				Log.i(TAG, "AlarmTime: " + dataArray[0]);
				long lAlarmTimeMillis = Long.valueOf(dataArray[0]);
				
				// An alarm time equal to the current time still counts as pending.
				if(lCurrentTimeMillis > lAlarmTimeMillis)
				{
					Log.i(TAG, "Delete type: " + alarmType);
					conDeleteType.add(alarmType);
				}
				else
				{
					// Pending alarms are released but their records stay, so AddAlarmByDataDB can
					// register them again from the same data.
					LocalGameAlaram.ReleaseAlarm(context, alarmType, false);
				}
			}
		}
		
		// Expired types are collected during the loop and then removed through one editor and a
		// single commit.
		if(conDeleteType.size() > 0)
		{
			Editor edit = prefs.edit();
			
			for (Integer type : conDeleteType) 
			{
				edit.remove(Integer.toString(type));
	        }
			
			edit.commit();
			conDeleteType.clear();
		}
    }

    // 데이터를 이용해서 시스템 알람 등록
    public static void AddAlarmByDataDB(Context context_)
    {
    	Log.i(TAG, "LoadAlarmFromData================================");
    	
    	SharedPreferences prefs;
		prefs = context_.getSharedPreferences("AlaramPref", Context.MODE_PRIVATE);
		
		Map<String, ?> allEntries = prefs.getAll();
		
		if(allEntries.size() == 0)
		{
			return;
		}
		
		Calendar calender = Calendar.getInstance();
		calender.setTimeInMillis(System.currentTimeMillis());
		long lCurrentTimeMillis = calender.getTimeInMillis();
		
		Log.i(TAG, "CurrentTime: " + lCurrentTimeMillis);
		
		List<Integer> conDeleteType = new ArrayList<Integer>();
		
		for (Map.Entry<String, ?> entry : allEntries.entrySet()) 
		{
			String strType = entry.getKey();
			Log.i(TAG, strType);

			int alarmType = Integer.valueOf(strType);

			String strSrcData = entry.getValue().toString();
			String[] dataArray = strSrcData.split("\\$", -1);
			
			if(dataArray.length >= 3)
			{
				Log.i(TAG, "AlarmTime: " + dataArray[0]);
				long lAlarmTimeMillis = Long.valueOf(dataArray[0]);
				
				if(lCurrentTimeMillis > lAlarmTimeMillis)
				{
					Log.i(TAG, "Delete type: " + alarmType);
					conDeleteType.add(alarmType);
				}
				else
				{
					// The remaining time is computed only for the log.
					long lLeftTime = lAlarmTimeMillis - lCurrentTimeMillis;
					Log.i(TAG, "LeftTime: " + lLeftTime);
					Log.i(TAG, "From: " + dataArray[1]);
					Log.i(TAG, "Message: " + dataArray[2]);

					// Registers the alarm again with the stored absolute time and the stored from
					// and message fields.
					LocalGameAlaram.TriggerAlarm(context_, dataArray[1], dataArray[2], lAlarmTimeMillis, alarmType);
				}
			}
		}
		
		if(conDeleteType.size() > 0)
		{
			Editor edit = prefs.edit();
			
			for (Integer type : conDeleteType) 
			{
				edit.remove(Integer.toString(type));
	        }
			
			edit.commit();
			conDeleteType.clear();
		}
    }
    
    public static void ReleaseAlarmByDataDB(Context context_)
    {
    	Log.i(TAG, "LoadAlarmFromData================================");
    	
    	SharedPreferences prefs;
		prefs = context_.getSharedPreferences("AlaramPref", Context.MODE_PRIVATE);
		
		Map<String, ?> allEntries = prefs.getAll();
		
		if(allEntries.size() == 0)
		{
			return;
		}
		
		for (Map.Entry<String, ?> entry : allEntries.entrySet()) 
		{
			String strType = entry.getKey();
			Log.i(TAG, strType);

			int alarmType = Integer.valueOf(strType);
			// Releases each stored type whatever its time is, and leaves every record in place.
			LocalGameAlaram.ReleaseAlarm(context_, alarmType, false);
		}
    }
    
    public static void RemoveFromDataDB(Context context_, int notiID_)
    {
    	Log.i(TAG, "RemoveFromDataDB================================");
    	
    	SharedPreferences prefs;
		prefs = context_.getSharedPreferences("AlaramPref", Context.MODE_PRIVATE);
		
		Map<String, ?> allEntries = prefs.getAll();
		
		if(allEntries.size() == 0)
		{
			return;
		}
		
		Editor edit = prefs.edit();
		
		// A type that was never saved leaves the store unchanged.
		if(prefs.contains(Integer.toString(notiID_)))
		{
			Log.i(TAG, "Removed Type: " + notiID_);
			edit.remove(Integer.toString(notiID_));
			edit.commit();
		}
    }
    
    public static void ClearAllFromDataDB(Context context_)
    {
    	Log.i(TAG, "ClearAllFromDataDB================================");
    	
    	SharedPreferences prefs;
		prefs = context_.getSharedPreferences("AlaramPref", Context.MODE_PRIVATE);
		
		Map<String, ?> allEntries = prefs.getAll();
		
		if(allEntries.size() == 0)
		{
			return;
		}
		
		Editor edit = prefs.edit();
		// Empties the whole "AlaramPref" file, including any keys that SaveToDataDB did not write.
		edit.clear();
		edit.commit();
    }
}
