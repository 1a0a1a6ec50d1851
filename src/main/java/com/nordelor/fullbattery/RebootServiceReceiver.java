package com.nordelor.fullbattery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts BatteryService on boot unless the flag that MainActivity stores in "MyPrefs" is false; a
 * missing key means start.
 */
public class RebootServiceReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String BOOTUP_KEY = "com.nordelor.fullbattery.will_start_on_reboot";
		
		//retrieve the shared preference for designating whether service will restart.
		boolean willStartOnReboot = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
				.getBoolean(BOOTUP_KEY, true);
		
		if(willStartOnReboot){
			Intent serviceIntent = new Intent(context, 
					BatteryService.class);
			context.startService(serviceIntent);
			Log.d("Tag","Automatically starting service on boot");
		}
		else{
			Log.d("Tag","Not starting service on boot");
		}
	}
}
