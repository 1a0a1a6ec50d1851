/*
 * Tests the settings screen under Robolectric. The static helpers are shared with
 * BatteryServiceTest and RebootServiceReceiverTest. Settings live in the "MyPrefs" store, under
 * keys that are string resources. Tests either commit values before launch() and check the
 * controls show them, or drive the controls and read the store back. The number buttons run one
 * flow: the click opens a dialog, openPicker takes its picker, and button1 confirms or button2
 * cancels. clickInLatestDialog asserts that either button closes the dialog.
 */
package com.nordelor.fullbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The key is the text of the string resource, so tests and app name each setting the same way.
	 */
	static String key(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static SharedPreferences prefs() {
		// The same store, by name and mode, that the app keeps its settings in.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	}

	static MainActivity launch() {
		// setup() takes the activity through create, start, resume and visible, as a launch on a
		// device does.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks the button, then returns the picker of the dialog it opened. */
	static NumberPicker openPicker(MainActivity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
		// All three number buttons open dialogs whose picker has this same id, so one lookup
		// serves each of them.
		return (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.percentage_number_picker);
	}

	/** Opens the button's picker, checks its bounds, sets the value and confirms with "Set". */
	static void pickAndSet(MainActivity activity, int buttonId, int min, int max, int value) {
		NumberPicker picker = openPicker(activity, buttonId);
		assertEquals(min, picker.getMinValue());
		assertEquals(max, picker.getMaxValue());
		picker.setValue(value);
		// button1 is the dialog's "Set" button.
		clickInLatestDialog(R.id.button1);
	}

	static void clickInLatestDialog(int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(buttonId).performClick();
		// Any button clicked here must also close the dialog.
		assertFalse(dialog.isShowing());
	}

	static CharSequence text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}

	@Test
	public void opensWithTheStoredSettingsOnItsControls() {
		// notification_duration_pef is the resource name as it stands. Vibrate and light are
		// stored false and notify state is stored 1; sound and start-on-reboot are left unstored
		// to check their defaults.
		prefs().edit().putInt(key(R.string.percentage_charge_notify), 80)
				.putBoolean(key(R.string.will_vibrate_pref), false)
				.putBoolean(key(R.string.will_light_pref), false)
				.putInt(key(R.string.vibration_duration_pref), 3)
				.putInt(key(R.string.notification_duration_pef), 7)
				.putInt(key(R.string.notify_state_pref), 1).commit();
		MainActivity activity = launch();
		// The percentage is shown with a "%" sign; the two durations are shown as bare numbers.
		assertEquals("80%", text(activity, R.id.notifyPercentageButton));
		assertEquals("3", text(activity, R.id.vibrationDurationButton));
		assertEquals("7", text(activity, R.id.notificationDurationButton));
		assertFalse(((CompoundButton) activity.findViewById(R.id.b1)).isChecked());
		// b2 and b4 are not stored, so they open checked by default.
		assertTrue(((CompoundButton) activity.findViewById(R.id.b2)).isChecked());
		assertFalse(((CompoundButton) activity.findViewById(R.id.b3)).isChecked());
		assertTrue(((CompoundButton) activity.findViewById(R.id.b4)).isChecked());
		// The spinner position is the stored notify state, 1 here.
		assertEquals(1, ((Spinner) activity.findViewById(R.id.notifyStateSpinner)).getSelectedItemPosition());
		// The switch follows whether the service is running, not any stored value; no service is
		// listed here, so it opens off.
		assertFalse(((CompoundButton) activity.findViewById(R.id.switchTurnOn)).isChecked());
	}

	@Test
	public void turnOnSwitchStartsAndBindsTheServiceAndTurningItOffUnbindsAndStopsIt() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		ComponentName component = new ComponentName(app, BatteryService.class);
		// The service is built but not created; only its binder is needed.
		BatteryService service = Robolectric.buildService(BatteryService.class).get();
		// Hands the service's own binder to any bindService for this component, so the activity's
		// connection receives it.
		shadowApp.setComponentNameAndServiceForBindService(component, service.onBind(null));
		MainActivity activity = launch();
		CompoundButton turnOn = (CompoundButton) activity.findViewById(R.id.switchTurnOn);

		turnOn.setChecked(true);
		// Idling delivers the posted connection callback; only after that are mBatteryService and
		// mBound set.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(component, shadowApp.getNextStartedService().getComponent());
		assertSame(service, activity.mBatteryService);
		assertTrue(activity.mBound);

		turnOn.setChecked(false);
		// Turning the switch off needs no idle: the unbind and the stop are seen at once.
		assertFalse(activity.mBound);
		assertEquals(1, shadowApp.getUnboundServiceConnections().size());
		assertEquals(component, shadowApp.getNextStoppedService().getComponent());
	}

	@Test
	public void turnOnSwitchOpensCheckedWhenTheServiceIsRunning() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, BatteryService.class);
		// Listing the service as running is enough for the switch to open checked.
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
		assertTrue(((CompoundButton) launch().findViewById(R.id.switchTurnOn)).isChecked());
	}

	@Test
	public void percentagePickerStoresOnSetAndChangesNothingOnCancel() {
		MainActivity activity = launch();
		NumberPicker picker = openPicker(activity, R.id.notifyPercentageButton);
		// With nothing stored, the picker opens at 100.
		assertEquals(100, picker.getValue());
		picker.setValue(42);
		// button2 cancels. The label stays "100%" and the key is still absent from the store.
		clickInLatestDialog(R.id.button2);
		assertEquals("100%", text(activity, R.id.notifyPercentageButton));
		assertFalse(prefs().contains(key(R.string.percentage_charge_notify)));

		// The percentage picker spans 0 to 100.
		pickAndSet(activity, R.id.notifyPercentageButton, 0, 100, 42);
		assertEquals("42%", text(activity, R.id.notifyPercentageButton));
		assertEquals(42, prefs().getInt(key(R.string.percentage_charge_notify), 0));
		// Reopening the picker starts it at the stored 42.
		assertEquals(42, openPicker(activity, R.id.notifyPercentageButton).getValue());
	}

	@Test
	public void durationPickersStoreAndShowTheSetValue() {
		MainActivity activity = launch();
		// Vibration spans 1 to 5 and notification duration spans 1 to 10.
		pickAndSet(activity, R.id.vibrationDurationButton, 1, 5, 4);
		assertEquals("4", text(activity, R.id.vibrationDurationButton));
		assertEquals(4, prefs().getInt(key(R.string.vibration_duration_pref), 0));

		pickAndSet(activity, R.id.notificationDurationButton, 1, 10, 9);
		assertEquals("9", text(activity, R.id.notificationDurationButton));
		assertEquals(9, prefs().getInt(key(R.string.notification_duration_pef), 0));
	}

	@Test
	public void ringtoneButtonStoresAPickedUriAndKeepsItWhenNoneIsPicked() {
		MainActivity activity = launch();
		activity.findViewById(R.id.notificationSoundButton).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, request.intent.getAction());
		// The ringtone picker is started for a result with request code 5.
		assertEquals(5, request.requestCode);

		Uri picked = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
		assertEquals(picked.toString(), prefs().getString(key(R.string.chosen_ringtone_pref), ""));
		// An OK result with no picked URI leaves the stored URI as it was.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
		assertEquals(picked.toString(), prefs().getString(key(R.string.chosen_ringtone_pref), ""));
	}

	@Test
	public void boxesAndNotifyStateSpinnerStoreTheirValue() {
		MainActivity activity = launch();
		int[] boxes = {R.id.b1, R.id.b2, R.id.b3, R.id.b4};
		int[] keys = {R.string.will_vibrate_pref, R.string.will_sound_pref, R.string.will_light_pref,
				R.string.will_start_on_reboot};
		for (int i = 0; i < boxes.length; i++) {
			// Each box starts checked, so one click turns it off. Reading with a default of true
			// proves that false was actually written.
			activity.findViewById(boxes[i]).performClick();
			assertFalse(prefs().getBoolean(key(keys[i]), true));
		}
		((Spinner) activity.findViewById(R.id.notifyStateSpinner)).setSelection(1);
		// The spinner's selection callback is posted, so the looper is idled before the store is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, prefs().getInt(key(R.string.notify_state_pref), 0));
	}

	@Test
	public void menuItemOpensInfoActivityShowingItsText() {
		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), opened.getComponent().getClassName());
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, opened).setup().get();
		// The info screen's text is the first child of the content view.
		TextView shown = (TextView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shown.getText().toString().contains("battery's charge reaches the percentage"));
	}

	@Test
	public void launchRequestsTheInterstitialAndShowsItOnceLoaded() {
		// create() alone runs before any looper idle. The stub InterstitialAd posts its load
		// completion to the main looper, and its show() writes one line under the tag
		// "InterstitialAd". So there is no log before the idle, and exactly one after it means the
		// ad was shown once it loaded.
		Robolectric.buildActivity(MainActivity.class).create();
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}
}
