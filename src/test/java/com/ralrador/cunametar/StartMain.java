/*
 * Finds the app's first screen from the package manager's launch intent, loads the activity class
 * that intent names and builds it with that same intent. start then walks the window's views depth
 * first, so labels come out in layout order; ScreensTest reuses startFromLauncher to check that
 * this screen is Main.
 */
package com.ralrador.cunametar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as the launcher does and prints the labels of the buttons on its
 * first screen. Run by the README's start command; surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

	/** Builds the activity that the manifest's launcher entry names, from the launcher's intent. */
	static Activity startFromLauncher() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// Null when the manifest names no launcher activity, and the next line then throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	@Test
	public void start() throws Exception {
		printButtons(startFromLauncher().getWindow().getDecorView());
	}

	private static void printButtons(View view) {
		if (view instanceof Button)
			System.out.println(((Button) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printButtons(((ViewGroup) view).getChildAt(i));
	}
}
