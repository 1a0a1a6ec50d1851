package com.nordelor.fullbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static String key(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	}

	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void opensWithTheStoredSettingsOnItsControls() {
		prefs().edit().putInt(key(R.string.percentage_charge_notify), 80)
				.putBoolean(key(R.string.will_vibrate_pref), false)
				.putBoolean(key(R.string.will_light_pref), false)
				.putInt(key(R.string.vibration_duration_pref), 3)
				.putInt(key(R.string.notification_duration_pef), 7)
				.putInt(key(R.string.notify_state_pref), 1).commit();
		MainActivity activity = launch();
		assertEquals("80%", ((Button) activity.findViewById(R.id.notifyPercentageButton)).getText());
		assertEquals("3", ((Button) activity.findViewById(R.id.vibrationDurationButton)).getText());
		assertEquals("7", ((Button) activity.findViewById(R.id.notificationDurationButton)).getText());
		assertFalse(((CompoundButton) activity.findViewById(R.id.b1)).isChecked());
		assertTrue(((CompoundButton) activity.findViewById(R.id.b2)).isChecked());
		assertFalse(((CompoundButton) activity.findViewById(R.id.b3)).isChecked());
		assertTrue(((CompoundButton) activity.findViewById(R.id.b4)).isChecked());
		assertEquals(1, ((Spinner) activity.findViewById(R.id.notifyStateSpinner)).getSelectedItemPosition());
		assertFalse(((CompoundButton) activity.findViewById(R.id.switchTurnOn)).isChecked());
	}
}
