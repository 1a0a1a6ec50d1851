/*
 * Shows the settings screen for the battery alert: check boxes, a spinner and number-picker
 * dialogs each write one value into the "MyPrefs" store, which BatteryService reads on every
 * broadcast. The switch binds and starts the service, or unbinds and stops it. Its initial
 * position comes from asking the system whether the service is running. A ringtone picked from the
 * system picker is saved as a URI string. An interstitial ad is requested on creation and shown as
 * soon as it loads.
 */
package com.nordelor.fullbattery;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends ActionBarActivity implements NumberPicker.OnValueChangeListener{

	/**
	 * Filled in only once the bind completes, so it can still be null right after the switch is
	 * turned on.
	 */
	BatteryService mBatteryService;
	/**
	 * True from the bind request until unbind or disconnect; it guards every unbindService call,
	 * which throws if the connection is not bound.
	 */
	boolean mBound = false;
	
	SharedPreferences sharedPref;
	/**
	 * One editor is kept for the whole activity; each listener puts a single value and commits it
	 * at once, writing synchronously.
	 */
	SharedPreferences.Editor editor;
	
	private Switch notifySwitch;
	private Button notifyPercentageButton;
	private Button notificationSoundButton;
	private Button notificationDurationButton;
	private Button vibrationDurationButton;
	
	/**
	 * Copies of the stored values that seed the pickers and button labels; each confirm updates
	 * both the field and the store.
	 */
	private int percentageNotifyValue;
	private int vibrationDurationValue;
	private int notificationDurationValue;
	private int notifyState;
	
    private String chosenRingtone;
    
	//Fields for storing preference data
	private boolean willLight;
	private boolean willSound;
	private boolean willVibrate;
	private boolean willStartOnReboot;
	
	private InterstitialAd interstitial;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		
		//Create or load preferences for app
		sharedPref = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		editor = sharedPref.edit();
		
		// These defaults match the ones BatteryService uses: 100%, all effects on, 5 s of tone, 1
		// s of vibration and state 0. An empty store therefore shows the same settings the service
		// acts on.
		percentageNotifyValue = sharedPref.getInt(getString(R.string.percentage_charge_notify),100);
		willLight = sharedPref.getBoolean(getString(R.string.will_light_pref), true);
		willVibrate = sharedPref.getBoolean(getString(R.string.will_vibrate_pref), true);
		willSound = sharedPref.getBoolean(getString(R.string.will_sound_pref), true);
		willStartOnReboot = sharedPref.getBoolean(getString(R.string.will_start_on_reboot),true);
		notificationDurationValue = sharedPref.getInt(getString(R.string.notification_duration_pef),5);
		vibrationDurationValue = sharedPref.getInt(getString(R.string.vibration_duration_pref), 1);
		notifyState = sharedPref.getInt(getString(R.string.notify_state_pref), 0);
		chosenRingtone = sharedPref.getString(getString(R.string.chosen_ringtone_pref), "");
		//end pref loading
		
		//Handles "Vibration" checkbox
		CheckBox vibrationCheckBox = (CheckBox) findViewById(R.id.b1);
		// The saved state is applied before the listener is attached, so restoring it does not
		// write back to the store; the other boxes and the switch keep the same order.
		if(willVibrate)
			vibrationCheckBox.setChecked(true);
		else
			vibrationCheckBox.setChecked(false);
		vibrationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				editor.putBoolean(getString(R.string.will_vibrate_pref), isChecked);
				editor.commit();
			}
		});
		
		CheckBox soundCheckBox = (CheckBox) findViewById(R.id.b2);
		if(willSound)
			soundCheckBox.setChecked(true);
		else
			soundCheckBox.setChecked(false);
		soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				editor.putBoolean(getString(R.string.will_sound_pref), isChecked);
				editor.commit();
			}
		});
		
		CheckBox lightCheckBox = (CheckBox) findViewById(R.id.b3);
		if(willLight)
			lightCheckBox.setChecked(true);
		else
			lightCheckBox.setChecked(false);
		lightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				editor.putBoolean(getString(R.string.will_light_pref), isChecked);
				editor.commit();
			}
		});
		
		CheckBox rebootCheckBox = (CheckBox) findViewById(R.id.b4);
		if(willStartOnReboot)
			rebootCheckBox.setChecked(true);
		else
			rebootCheckBox.setChecked(false);
		rebootCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				editor.putBoolean(getString(R.string.will_start_on_reboot), isChecked);
				editor.commit();
			}
		});
		
		//Handles Percentage Button.
		notifyPercentageButton = (Button) findViewById(R.id.notifyPercentageButton);
		notifyPercentageButton.setText(percentageNotifyValue+"%");
		notifyPercentageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChargePercentagePicker();
			}
		});
		
		//Handles "Turn On" switch
		notifySwitch = (Switch) findViewById(R.id.switchTurnOn);

		// The switch reflects whether the service is actually running, not a stored value; it is
		// set before its listener exists, so opening the screen never starts or stops the service.
		if(isMyServiceRunning()){
			notifySwitch.setChecked(true);
		}
		else
			notifySwitch.setChecked(false);

		notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				//Case where BatteryService is turned on.

				if(isChecked){
					Intent serviceIntent = new Intent(MainActivity.this, 
							BatteryService.class);
					// Bound from the request on, so switching off before the connection arrives
					// still unbinds.
					mBound = MainActivity.this.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
					// Starting as well as binding makes the service outlive this activity's unbind
					// in onDestroy.
					startService(serviceIntent);
				}
				else{
					// A service that is both bound and started stops only when it is stopped and
					// also unbound, so both steps are taken; the mBound check keeps unbindService
					// from being called twice.
					if (mBound) {
						MainActivity.this.unbindService(mConnection);
						mBound = false;
					}
					Intent serviceIntent = new Intent(MainActivity.this, 
							BatteryService.class);
					MainActivity.this.stopService(serviceIntent);
				}
			}
		});
		
		//Handles the notify state spinner
		Spinner notifyStateSpinner = (Spinner) findViewById(R.id.notifyStateSpinner);
		
		// The stored value is the spinner position; BatteryService treats 0 as alerting only while
		// plugged in and treats every other position alike.
		notifyStateSpinner.setSelection(notifyState);
		notifyStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				editor.putInt(getString(R.string.notify_state_pref),position);
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}

		});
		
		//Handles "Vibration Duration" Button.
		vibrationDurationButton = (Button) findViewById(R.id.vibrationDurationButton);
		// The label shows whole seconds without a unit, unlike the percentage button.
		vibrationDurationButton.setText(vibrationDurationValue+"");
		vibrationDurationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVibrationDurationPicker();
			}
		});
		//Opens the ringtone selection screen.
		notificationSoundButton = (Button) findViewById(R.id.notificationSoundButton);
		notificationSoundButton.setText("Set");
		notificationSoundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                // The picker lists ringtones, while the service falls back to the default
                // notification sound when nothing is stored.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                // With no existing URI, the picker does not mark the current choice.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                // Request code 5 is matched in onActivityResult.
                startActivityForResult(intent, 5);
			}
		});
		//Handles "Notification Duration" button
		notificationDurationButton = (Button) findViewById(R.id.notificationDurationButton);
		notificationDurationButton.setText(notificationDurationValue+"");
		notificationDurationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNotificationDurationPicker();
			}
		});
		
		prepareInterstitialAd();
	}
	
	/*
	 * Detects that user has picked a notification/ringtone. 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	    if (resultCode == RESULT_OK && requestCode == 5) {
	        // Picking silence returns null, which only clears the field; the stored URI stays, so
	        // the service keeps playing the earlier tone or the default one.
	        Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

	        if (uri != null) {
	            this.chosenRingtone = uri.toString();
	            editor.putString(getString(R.string.chosen_ringtone_pref), uri.toString());
				editor.commit();
	        }
	        else {
	            this.chosenRingtone = null;
	        }
	    }
	}
	
	/**
	 * Set up ads and request to serve.
	 */
	private void prepareInterstitialAd(){
		
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		// onAdLoaded shows the ad at once, so every creation of this activity can pop up an ad as
		// soon as loading finishes.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});
	}
	
	public void displayInterstitial(){
		// show is called only once loading has finished.
		if(interstitial.isLoaded())
			interstitial.show();
	}
	
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Only logs the value; the dialogs read the picker's value when confirmed instead.
		Log.i("value is",""+newVal);
	}
	
	/**
	 * Shows a percentage picker to choose at which percent of charge the user will be notified
	 */
	public void showChargePercentagePicker(){
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("Notify when charge is:");
		// All three dialogs share this layout and its picker, setting a different range each time.
		dialog.setContentView(R.layout.number_picker_dialog);
		Button confirmButton = (Button) dialog.findViewById(R.id.button1);
		Button cancelButton = (Button) dialog.findViewById(R.id.button2);
		
		final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.percentage_number_picker);
		// Range 0 to 100; the service compares the chosen value for equality with EXTRA_LEVEL.
		np.setMaxValue(100);
		np.setMinValue(0);
		np.setValue(percentageNotifyValue);
		// Keeps the wheel from scrolling past 100 back round to 0.
		np.setWrapSelectorWheel(false);
		np.setOnValueChangedListener(this);
		
		confirmButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// Confirm updates the label, the field and the store together; cancel leaves all
				// three unchanged.
				notifyPercentageButton.setText(np.getValue()+"%");
				
				percentageNotifyValue = np.getValue();
				
				editor.putInt(getString(R.string.percentage_charge_notify), np.getValue());
				editor.commit();
				
		       dialog.dismiss();
		     }
		});
		confirmButton.setBackgroundColor(Color.parseColor("#ff30974d"));
		
		cancelButton.setOnClickListener(new View.OnClickListener() 
		{
		     @Override
		     public void onClick(View v) {
		       dialog.dismiss();
		     }
		});
		cancelButton.setBackgroundColor(Color.parseColor("#ff30974d"));
		dialog.show();
	}
	
	/**
	 * Shows a picker to choose the duration of a notification event's vibration
	 */
	public void showVibrationDurationPicker(){
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("Vibration Duration");
		dialog.setContentView(R.layout.number_picker_dialog);
		Button confirmButton = (Button) dialog.findViewById(R.id.button1);
		Button cancelButton = (Button) dialog.findViewById(R.id.button2);
		
		final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.percentage_number_picker);
		// 1 to 5 seconds; BatteryService multiplies the value by 1000 to get milliseconds.
		np.setMaxValue(5);
		np.setMinValue(1);
		np.setValue(vibrationDurationValue);
		np.setWrapSelectorWheel(false);
		np.setOnValueChangedListener(this);
		
		confirmButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				vibrationDurationButton.setText(np.getValue()+"");
				
				vibrationDurationValue = np.getValue();
				
				editor.putInt(getString(R.string.vibration_duration_pref), np.getValue());
				editor.commit();
				
		       dialog.dismiss();
		     }
		});
		confirmButton.setBackgroundColor(Color.parseColor("#ff30974d"));
		
		cancelButton.setOnClickListener(new View.OnClickListener() 
		{
		     @Override
		     public void onClick(View v) {
		       dialog.dismiss();
		     }
		});
		cancelButton.setBackgroundColor(Color.parseColor("#ff30974d"));
		dialog.show();
	}
	
	/**
	 * shows a picker to choose the duration of a notification event's ringtone.
	 */
	public void showNotificationDurationPicker(){
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("Notification Duration");
		dialog.setContentView(R.layout.number_picker_dialog);
		Button confirmButton = (Button) dialog.findViewById(R.id.button1);
		Button cancelButton = (Button) dialog.findViewById(R.id.button2);
		
		final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.percentage_number_picker);
		// 1 to 10 seconds of tone before the service's timer stops it.
		np.setMaxValue(10);
		np.setMinValue(1);
		np.setValue(notificationDurationValue);
		np.setWrapSelectorWheel(false);
		np.setOnValueChangedListener(this);
		
	
		confirmButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				notificationDurationButton.setText(np.getValue()+"");
				
				notificationDurationValue = np.getValue();
				
				editor.putInt(getString(R.string.notification_duration_pef), np.getValue());
				editor.commit();
				
		       dialog.dismiss();
		     }
		});
		confirmButton.setBackgroundColor(Color.parseColor("#ff30974d"));
		
		cancelButton.setOnClickListener(new View.OnClickListener() 
		{
		     @Override
		     public void onClick(View v) {
		       dialog.dismiss();
		     }
		});
		cancelButton.setBackgroundColor(Color.parseColor("#ff30974d"));
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		// The settings item opens InfoActivity; any other item goes to the default handling.
		if (id == R.id.action_settings) {
			Intent i = new Intent(this, InfoActivity.class);
			startActivity(i);
		}
		else{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Checks if the BatteryService is currently running.
	 * @return boolean
	 */
	private boolean isMyServiceRunning() {
		// Matches on the fully qualified class name, so renaming or moving BatteryService requires
		// changing this string.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.nordelor.fullbattery.BatteryService".equals(service.service.getClassName())) {
				Log.d("TAG","Battery Service Is running");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// Bound to BatteryService, cast the IBinder and get the BatteryService instance
			BatteryService.LocalBinder binder = (BatteryService.LocalBinder) service;
			// The cast holds only because the service runs in this process and returns its
			// LocalBinder.
			mBatteryService = binder.getService();
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Runs only when the connection is lost, not after unbindService; clearing mBound then
			// skips the later unbind.
			mBound = false;
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding here does not stop the service because it was also started; only switching it
		// off calls stopService.
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
	}

}
