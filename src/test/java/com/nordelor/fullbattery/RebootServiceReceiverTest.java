/*
 * Tests the boot receiver. A boot-completed broadcast, delivered by idling the main looper, starts
 * BatteryService while start-on-reboot is at its default. After box b4 is clicked on a launched
 * MainActivity, a second boot starts nothing.
 */
package com.nordelor.fullbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RebootServiceReceiverTest {

	@Test
	public void bootStartsTheServiceUnlessStartOnRebootIsUnchecked() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BatteryService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Clicking b4 once unchecks it and stores start-on-reboot as false.
		MainActivityTest.launch().findViewById(R.id.b4).performClick();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// The first start was already taken off the queue by the check above, so null means the
		// second boot started no service.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
