package com.nordelor.fullbattery;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Tells what the app does; the menu's settings item opens it.
 */
public class InfoActivity extends ActionBarActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
	}
}
