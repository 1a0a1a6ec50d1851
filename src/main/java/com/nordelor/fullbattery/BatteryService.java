/*
 * Runs as a foreground service that listens for battery broadcasts and, when the charge level
 * equals the user's stored target, vibrates, plays a tone, posts a notification and shows a toast.
 * Settings are read again from the "MyPrefs" store on every broadcast, so changes made in
 * MainActivity take effect without restarting the service. A Timer stops the playing Ringtone
 * after the chosen number of seconds. Each new alert stops the old tone, replaces the timer and
 * schedules a fresh stop. LocalBinder hands this instance to a bound activity.
 */
package com.nordelor.fullbattery;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BatteryService extends Service{
	
	/**
	 * Returned for every bind request; getService gives the client this same running instance, so
	 * the client calls it directly in this process.
	 */
	private final IBinder mBinder = new LocalBinder();
	private SharedPreferences mSharedPref;
	private TimerTask manageRingtoneTask;
	private Timer ringtoneTimer;
	Ringtone mRingtone;
	
	public class LocalBinder extends Binder {
        BatteryService getService() {
            return BatteryService.this;
        }
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	@Override
	public void onCreate(){
		
		super.onCreate();
		
		Notification note = new Notification(R.drawable.ic_launcher, getText(R.string.app_name), 
				System.currentTimeMillis());
		
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		PendingIntent pi = PendingIntent.getActivity(this, 0,
				i, 0);
		
		note.setLatestEventInfo(this, getText(R.string.notification_title),
				getText(R.string.notification_message), pi);		
		
		// Id 100 keeps this ongoing notification apart from the alerts posted with id 0, so
		// posting an alert never replaces it.
		startForeground(100, note);
		
		// ACTION_BATTERY_CHANGED is sticky, so the current state is delivered right after
		// registering; starting the service while already at the target level raises an alert at
		// once.
		registerReceiver(batteryInfoReceiver,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		mSharedPref = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		mRingtone =  RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		
		/*
		 * Task that stops the playing ringtone
		 */
		manageRingtoneTask = new TimerTask(){
			public void run() {
				stopRingtone();
			}
		};
		
		// Created here so the first alert has a timer to cancel; the task built above is replaced
		// before it is ever scheduled.
		ringtoneTimer = new Timer();
		
		/*
		 *  Check app state
		 */
		if(isAppInForeground())
			Log.d("Tag","App is in foreground");
		
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service after killing it, which runs onCreate again and
		// registers the receiver anew.
		return START_STICKY;
	}
	
	private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent i) {
			int level = i.getIntExtra(BatteryManager.EXTRA_LEVEL,0);
			int plugged =  i.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			conductNotificationEvents(level,plugged);
		}
	};
		
	private void conductNotificationEvents(int level, int plugged){
		// The level must match exactly: with a target of 80, a nonzero EXTRA_PLUGGED and state 0,
		// the alert fires at 80% but not at 81%; unplugged with state 0 it never fires.
		int notifyState = mSharedPref.getInt(getString(R.string.notify_state_pref),0);
		
		// Notify while plugged in, or always when the notify state is not 0
		if((plugged!=0 || notifyState!=0) && 
				mSharedPref.getInt(getString(R.string.percentage_charge_notify),100)==level){
			
			  /*
			   * Vibration
			   */ 
			  
			  if(mSharedPref.getBoolean(getString(R.string.will_vibrate_pref), true)){
				
				// Stored in seconds, 1 to 5 from the picker; for example, 3 becomes 3000 ms.
				int vibrationDuration = mSharedPref.getInt(getString(R.string.vibration_duration_pref),1)*1000;
				
			    Vibrator v = 
			      (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
			    v.vibrate(vibrationDuration);
			  }
			  
			  /*
			   * Play ringtone
			   */
			  
			  if(mSharedPref.getBoolean(getString(R.string.will_sound_pref), true)){
				  
				  String uri = mSharedPref.getString(getString(R.string.chosen_ringtone_pref), "");
				  
				  // The stop pending for a ringtone still playing is cancelled below, so stop it here.
				  if(mRingtone!=null)
					  stopRingtone();
				  
				  //If a custom ringtone has not been set yet.
				  if(uri=="")
					  mRingtone =  RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				  else
					  mRingtone =  RingtoneManager.getRingtone(this, Uri.parse(uri));
				  
				  mRingtone.play();
				  
				  // Seconds to milliseconds, e.g. the default 5, as MainActivity shows it, gives 5000 ms.
				  int notificationDuration = mSharedPref.getInt(getString(R.string.notification_duration_pef),5)*1000;
				  
				  // A cancelled Timer cannot schedule again, so a new one is made; cancelling
				  // drops the stop scheduled by the previous alert.
				  ringtoneTimer.cancel();
				  ringtoneTimer = new Timer();
				  // A TimerTask can only be scheduled once
				  manageRingtoneTask = new TimerTask(){
					  public void run() {
						  stopRingtone();
					  }
				  };
				  ringtoneTimer.schedule(manageRingtoneTask, notificationDuration);
			  }
			  
			  /*
			   * Build Notification
			   */
			  
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
				
		    Notification.Builder noteBuilder =  new Notification.Builder(
		          getApplicationContext())
		        .setAutoCancel(true)
		        .setPriority(Notification.PRIORITY_DEFAULT)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle("Device Battery")
		        .setContentText("Battery's charge at "+level+"%")
		        .setLights(0xffffff00,500,500);

			    noteBuilder.setContentIntent(pendingIntent);
			    Notification note = noteBuilder.build();
			 
			    // Clears the default sound, vibration and lights, so the notification itself adds
			    // nothing to the effects this method drives.
			    note.defaults = 0;
			    
			    // Set after build, this replaces the colour given to setLights, while the 500 ms
			    // on and off times stay.
			    note.ledARGB = Color.BLUE;
			    
			    // With the "Light" box unchecked the alert shows no light.
			    if(!mSharedPref.getBoolean(getString(R.string.will_light_pref), true))
			    	note.flags &= ~Notification.FLAG_SHOW_LIGHTS;
			    
			    // Every alert is posted with id 0, so a newer alert replaces the previous one
			    // rather than stacking.
			    NotificationManager notificationManager = (NotificationManager)
			          getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
			    
			    //Posting the Notification
			    notificationManager.notify(0,note);
			    
			    Toast.makeText(getApplicationContext(), "Battery reached: "+
			    level+"%", Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.d("tag", "Destroyed!");
		// Pairs with the registration in onCreate, so no broadcasts reach a destroyed service.
		unregisterReceiver(batteryInfoReceiver);
	}
	
	private void stopRingtone(){
		Log.d("Tag","STOP NOTIFICATION!");
		// Reached from the timer thread and also from the receiver before a new tone is chosen.
		mRingtone.stop();
	}
	
	/**
	 * Compares only the top running task with this package. With no task listed the app is not in
	 * the foreground.
	 */
	public Boolean isAppInForeground(){
		
		ActivityManager am = (ActivityManager) this.getApplicationContext().
				getSystemService(Context.ACTIVITY_SERVICE);
		
		// getRunningTasks lists the most recent task first, so index 0 is the task the user is in.
		List<ActivityManager.RunningTaskInfo> lstTaskInfo = 
				am.getRunningTasks(Integer.MAX_VALUE);
		
		boolean isActivityFound = false;
		
		if (!lstTaskInfo.isEmpty() && lstTaskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase(
				                                this.getApplicationContext().getPackageName()))
				
		{
		    isActivityFound = true;
		}

		return isActivityFound;
	}
	
}
