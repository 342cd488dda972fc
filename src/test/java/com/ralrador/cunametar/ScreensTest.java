/*
 * Each test builds a screen with Robolectric and checks what it started, showed or stored. click
 * presses a button and returns the intent that press started, and firstPixel tells drawables apart
 * by their top-left pixel, since resources load as separate instances. The unit choice lives in
 * the useUs flag of the myPrefs preferences, written by Main's menu and read by Help.
 */
package com.ralrador.cunametar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Main, its menu and Back, HelpText and Help. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static <T extends Activity> T show(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	private static Intent click(Activity activity, int buttonId) {
		((Button) activity.findViewById(buttonId)).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static int firstPixel(Drawable drawable) {
		return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
	}

	@Test
	public void launcherOpensMainWithButtonsAndShowsBannerOnceLoaded() throws Exception {
		// Only onCreate runs, so the banner is still hidden; idling the main looper delivers the
		// posted onAdLoaded, after which it shows.
		Activity main = Robolectric.buildActivity(Main.class).create().get();
		LinearLayout adLayout = (LinearLayout) main.findViewById(R.id.adLayout);
		View banner = adLayout.getChildAt(0);
		assertEquals(View.GONE, banner.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, banner.getVisibility());

		// Builds whatever the manifest's launcher entry names, so this also checks that it is
		// Main.
		main = StartMain.startFromLauncher();
		assertTrue(main instanceof Main);
		assertEquals("Scan", ((Button) main.findViewById(R.id.btnScan)).getText().toString());
		assertEquals("Help", ((Button) main.findViewById(R.id.btnHelp)).getText().toString());
	}

	@Test
	public void mainButtonsOpenRecorderAndHelpText() {
		Main main = show(Main.class, null);
		assertEquals(Recorder.class.getName(), click(main, R.id.btnScan).getComponent().getClassName());
		assertEquals(HelpText.class.getName(), click(main, R.id.btnHelp).getComponent().getClassName());
	}

	@Test
	public void helpTextToastsOnFirstRunOnlyAndNextOpensHelp() {
		HelpText plain = show(HelpText.class, null);
		// Without the firstRun extra no toast is shown at all.
		assertEquals(null, ShadowToast.getLatestToast());
		assertEquals(Help.class.getName(), click(plain, R.id.nextHelpButton).getComponent().getClassName());

		// With firstRun set, a toast mentions the first use.
		show(HelpText.class, new Intent().putExtra("firstRun", true));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("first use"));
	}

	private static int helpPicturePixel() {
		Help help = show(Help.class, null);
		// Each call builds a new Help, which reads the unit again, and checks its Scan button on
		// the way.
		assertEquals(Recorder.class.getName(), click(help, R.id.buttonScan).getComponent().getClassName());
		return firstPixel(((ImageView) help.findViewById(R.id.imageView1)).getDrawable());
	}

	@Test
	public void helpPictureFollowsUnitAndScanOpensRecorder() {
		Context context = RuntimeEnvironment.getApplication();
		int cm = firstPixel(context.getDrawable(R.drawable.help_screen_cm));
		int inch = firstPixel(context.getDrawable(R.drawable.help_screen_inch));
		// The two pictures must differ in that pixel, or the comparisons below prove nothing.
		assertNotEquals(cm, inch);

		assertEquals(cm, helpPicturePixel());
		context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putBoolean("useUs", true).commit();
		assertEquals(inch, helpPicturePixel());
	}

	@Test
	public void menuOffersOtherUnitAndFlipsIt() {
		Main main = show(Main.class, null);
		assertEquals("Use inches", shadowOf(main).getOptionsMenu()
				.findItem(Main.MENU_CHANGE_METRICS).getTitle().toString());

		// Choosing the item flips useUs from its default false to true.
		assertTrue(shadowOf(main).clickMenuItem(Main.MENU_CHANGE_METRICS));
		assertTrue(main.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getBoolean("useUs", false));
		// The title changes only after invalidation and once the queued work has run; it then
		// offers the other unit.
		main.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Use centimetres", shadowOf(main).getOptionsMenu()
				.findItem(Main.MENU_CHANGE_METRICS).getTitle().toString());
	}

	@Test
	public void backOnMainMovesTaskBack() {
		Main main = show(Main.class, null);
		// Back is handled: the task goes to the background while Main stays unfinished.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(shadowOf(main).isTaskMovedToBack());
		assertFalse(main.isFinishing());
	}
}
