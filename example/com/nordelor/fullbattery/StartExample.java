package com.nordelor.fullbattery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its Android host here: launches MainActivity as Android does
 * (created, started, resumed, visible) on the settings stored in "MyPrefs", prints what each
 * control shows and writes the screen to target/main-screen.png.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < screen.getChildCount(); i++) {
			View view = screen.getChildAt(i);
			String shown;
			if (view instanceof CompoundButton)
				shown = ((CompoundButton) view).getText() + (((CompoundButton) view).isChecked() ? " [on]" : " [off]");
			else if (view instanceof Button)
				shown = ((Button) view).getText().toString();
			else
				shown = ((Spinner) view).getSelectedItem().toString();
			System.out.println(activity.getResources().getResourceEntryName(view.getId()) + ": " + shown);
		}
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/main-screen.png");
	}
}
