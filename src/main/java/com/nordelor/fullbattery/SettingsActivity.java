/*
 * Declares an activity with no layout, fields or behaviour of its own.
 */
package com.nordelor.fullbattery;

import android.support.v7.app.ActionBarActivity;

public class SettingsActivity extends ActionBarActivity{
	
}
