/*
 * Tests the battery-watching service under Robolectric. createService gives each test a fresh
 * service over device-like host state. Each test then writes settings into the "MyPrefs" store
 * through MainActivityTest's key and prefs helpers, and only after that sends a battery-changed
 * broadcast through battery(). The effects are read back from the shadowed vibrator, the service's
 * mRingtone, the notification posted under id 0 and the latest toast. Settings are committed
 * before the broadcast so they are in place when it arrives.
 */
package com.nordelor.fullbattery;

import static com.nordelor.fullbattery.MainActivityTest.key;
import static com.nordelor.fullbattery.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private BatteryService service;

	@Before
	public void createService() {
		// Host state a device has: the app's own top task, a ringtone the media player knows and
		// the ring volume up.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Lists the app's own activity as the top task;
		// runsInTheForegroundWithItsOngoingNotification clears this list to cover a service
		// recreated with no task listed.
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		// Gives every data source 60000 ms of media with no preparation delay, so the ringtone
		// player can play at all and a one-minute clip outlasts every wait in these tests.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Ring stream at volume 5 with flag 0, so no volume UI is asked for.
		app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// Only create() is run, not a start command; the foreground notification checked below is
		// already in place after it.
		service = Robolectric.buildService(BatteryService.class).create().get();
	}

	/**
	 * A plugged value of 0 means on battery; idling the main looper delivers the broadcast before
	 * the caller asserts anything.
	 */
	private void battery(int level, int plugged) {
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification alert() {
		// Id 0 is the charge alert, apart from the foreground notification's id 100; this returns
		// null while no alert has been posted.
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
	}

	private Vibrator vibrator() {
		return app.getSystemService(Vibrator.class);
	}

	@Test
	public void runsInTheForegroundWithItsOngoingNotification() {
		assertEquals(100, shadowOf(service).getLastForegroundNotificationId());
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		// Recreated by the system while no task of the app is listed
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
		// A second service, created while no task of the app is listed, still goes to the
		// foreground under id 100.
		assertEquals(100, shadowOf(Robolectric.buildService(BatteryService.class).create().get()).getLastForegroundNotificationId());
	}

	@Test
	public void chosenLevelWhilePluggedInVibratesPlaysNotifiesAndToasts() {
		// The duration is stored in seconds, so 3 is expected to vibrate for 3 × 1000 = 3000 ms.
		prefs().edit().putInt(key(R.string.percentage_charge_notify), 90)
				.putInt(key(R.string.vibration_duration_pref), 3).commit();
		battery(90, BatteryManager.BATTERY_PLUGGED_AC);
		assertTrue(shadowOf(vibrator()).isVibrating());
		assertEquals(3000, shadowOf(vibrator()).getMilliseconds());
		assertTrue(service.mRingtone.isPlaying());
		assertEquals("Battery's charge at 90%", alert().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Battery reached: 90%", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherLevelOrUnpluggedWithNotifyState0DoNothing() {
		// Neither broadcast matches: 99 is not the chosen level, which is 100 when nothing is
		// stored, and 100 comes while unplugged with notify state 0.
		battery(99, BatteryManager.BATTERY_PLUGGED_USB);
		battery(100, 0);
		assertNull(alert());
		assertFalse(shadowOf(vibrator()).isVibrating());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void unpluggedWithNotifyState1Alerts() {
		// Notify state 1 lets the unplugged 100% broadcast alert.
		prefs().edit().putInt(key(R.string.notify_state_pref), 1).commit();
		battery(100, 0);
		assertNotNull(alert());
	}

	@Test
	public void uncheckedVibrationAndSoundNeitherRun() {
		prefs().edit().putBoolean(key(R.string.will_vibrate_pref), false)
				.putBoolean(key(R.string.will_sound_pref), false).commit();
		battery(100, BatteryManager.BATTERY_PLUGGED_AC);
		// The alert is still posted with both vibration and sound unchecked.
		assertNotNull(alert());
		assertFalse(shadowOf(vibrator()).isVibrating());
		assertFalse(service.mRingtone.isPlaying());
	}

	@Test
	public void alertLightsBlueOnlyWithTheLightBoxChecked() {
		battery(100, BatteryManager.BATTERY_PLUGGED_AC);
		assertTrue((alert().flags & Notification.FLAG_SHOW_LIGHTS) != 0);
		assertEquals(Color.BLUE, alert().ledARGB);

		// The second broadcast at the same level posts again under id 0, so alert() then reads the
		// replacement.
		prefs().edit().putBoolean(key(R.string.will_light_pref), false).commit();
		battery(100, BatteryManager.BATTERY_PLUGGED_AC);
		assertEquals(0, alert().flags & Notification.FLAG_SHOW_LIGHTS);
	}

	@Test
	public void ringtoneWithNoStoredDurationStopsAfterTheFiveSecondsShown() throws InterruptedException {
		battery(100, BatteryManager.BATTERY_PLUGGED_AC);
		Thread.sleep(1500);
		assertTrue(service.mRingtone.isPlaying());
		Thread.sleep(4000);
		assertFalse(service.mRingtone.isPlaying());
	}
}
