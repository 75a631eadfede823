/*
 * Schedules delayed local alarms that start RCatNotificationService with an action, body and sound
 * in the intent extras, and cancels them all again when the game comes back to the foreground.
 * Each alarm gets a request code from a static counter, and the counter is saved to the default
 * SharedPreferences on pause and read back on resume, so codes from before a process restart can
 * still be cancelled. On pause it also schedules an alarm carrying the process id under the
 * kill-process action, 20 seconds ahead. While notifications are blocked for the active app, the
 * pause and resume hooks also switch the service's foreground receiver on and off.
 */
package com.renvelio.engine;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class RCatNotificationHelper {
	
	private static final String TAG = "RCatNotificationHelper";
	
	//Flag whether allow notifications when application is active
	public static final boolean ALLOW_NOTIFICATION_WHEN_APP_ACTIVE = false;

	public static final String NOTIFICATION_BODY = "notification_body";
	public static final String NOTIFICATION_ACTION = "notification_action";
	public static final String NOTIFICATION_SOUND = "notification_sound";	
	public static final String KILL_APP_PROCESS_NOTIFICATION_ACTION = "KillAppProcess";
	public static final String APP_NAME = "CFBundleDisplayName";
		
	/**
	 * Next free request code; codes 0 to REQUEST_CODE-1 belong to alarms scheduled since the last
	 * cancel.
	 */
	private static int REQUEST_CODE = 0;
	private static String REQUEST_CODE_KEY = "REQUEST_CODE";		

	public static final boolean KILL_APP_PROCESS_ON_DEEP_SLEEP = true;
	public static final int DEEP_SLEEP_INTERVAL_SECONDS = 20;
	
	public static final String MAIN_PACKAGE_NAME = "com.renvelio.skipark.world";	
		
	/**
	 * Clears shown notifications, then rebuilds a matching PendingIntent for every code handed out
	 * so far. Matching uses the target service and the request code but not the extras, so the
	 * rebuilt intent finds the stored alarm. Example: REQUEST_CODE 3 cancels codes 0, 1 and 2,
	 * then resets to 0.
	 */
	static void cancelAllLocal() {
		NotificationManager notificationManager = (NotificationManager)RCatGameActivity.getService( Context.NOTIFICATION_SERVICE );
		notificationManager.cancelAll();
	
		//Delete all local notifications
		AlarmManager alarmManager = (AlarmManager) RCatGameActivity.getService(Context.ALARM_SERVICE);
		
		for (int i = 0; i < REQUEST_CODE; ++i) {
			Intent intent = new Intent( RCatGameActivity.getContext(),RCatNotificationService.class );
			PendingIntent pendingIntent = PendingIntent.getService( RCatGameActivity.getContext(),i,intent,0 );
			alarmManager.cancel( pendingIntent );
			// Else the next alarm with this code would reuse this pending intent and lose its extras.
			pendingIntent.cancel();
		}
		
		REQUEST_CODE = 0;
	}	

	private static int getRequestCode() {
		// Post-increment: the first call after a reset returns 0, the next returns 1.
		return REQUEST_CODE++;
	}

	public static void onPause(Activity activity) {
				
		if ( !ALLOW_NOTIFICATION_WHEN_APP_ACTIVE )
			RCatNotificationService.onPause(activity);
		
		// Scheduled before saveRequestCode so the saved count includes this alarm's code and a
		// later onResume cancels it.
		if (KILL_APP_PROCESS_ON_DEEP_SLEEP) {
			String pid = "" + android.os.Process.myPid();
			sheduleLocal(KILL_APP_PROCESS_NOTIFICATION_ACTION, pid, "", DEEP_SLEEP_INTERVAL_SECONDS, 0);
		}
		
		// The counter lives only in a static field, so it must be persisted or a restarted process
		// could not cancel older alarms.
		saveRequestCode( activity );
		
	}
	
	public static void onResume(Activity activity) {
		
		if ( !ALLOW_NOTIFICATION_WHEN_APP_ACTIVE )
			RCatNotificationService.onResume(activity);
		
		/*** Restore REQUEST_CODE in RCatNotificationHelper ***/
		restoreRequestCode( activity );
		// Runs after restoreRequestCode so the loop covers alarms scheduled before the process
		// restarted.
		cancelAllLocal();
	}
	
	static void removeIconBadges() {
	}
		
  static void restoreRequestCode(Activity activity) {
    
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    // Falls back to 0 when nothing was saved yet.
    REQUEST_CODE = prefs.getInt(REQUEST_CODE_KEY, 0);
  }

  static void saveRequestCode(Activity activity) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putInt(REQUEST_CODE_KEY, REQUEST_CODE);
    // commit writes synchronously, so the value is stored before onPause returns.
    ed.commit();		
  }	
	
	static void sheduleLocal(String action,String body, String sound, int delay, int badge) {
		
		// Bodies containing "%" are dropped without scheduling and without using a request code.
		if ( body.contains("%") )
			return;
		
		// Only the kill-process action keeps its value; any other action is replaced by
		// RCatGameActivity.getMainBundleInfo(APP_NAME).
		if ( !action.equals(KILL_APP_PROCESS_NOTIFICATION_ACTION) )
			action = RCatGameActivity.getMainBundleInfo(APP_NAME);
		
        Calendar calendar = Calendar.getInstance();
        // delay is in seconds: a delay of 20 sets the trigger 20000 ms after the current
        // wall-clock time.
        calendar.add( Calendar.SECOND,delay );
        Intent intent = new Intent( RCatGameActivity.getContext(),RCatNotificationService.class );
        intent.putExtra(NOTIFICATION_ACTION,action);
        intent.putExtra( NOTIFICATION_BODY,body );
        intent.putExtra( NOTIFICATION_SOUND,sound );
        // A fresh request code per call gives every alarm its own PendingIntent, so later alarms
        // do not overwrite earlier ones.
        PendingIntent pendingIntent = PendingIntent.getService( RCatGameActivity.getContext(), getRequestCode(), intent, 0 );
        AlarmManager alarmManager = (AlarmManager)RCatGameActivity.getService( Context.ALARM_SERVICE );
        // RTC_WAKEUP fires at a wall-clock time and wakes the device if it is asleep.
        alarmManager.set( AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent );
	}	

}
