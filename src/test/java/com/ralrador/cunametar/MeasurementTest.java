/*
 * Each test builds an activity with Robolectric's buildActivity(...).setup(), which takes it
 * through create, start, resume and visible and lays out its views, then checks what it did
 * through shadows. Taps go through measure, which picks a point in one of four bands of the
 * preview and returns the intent Recorder starts. idleUntil and awaitStarted wait for such a start
 * by draining the main looper while background tasks run. The same four extras, QUADRANT,
 * FILEPATH, SIZE and RESULTTEXT, pass from Recorder to Processing to Result, and measured builds
 * them so that Processing and Result can be tested alone. The unit follows the useUs flag in the
 * myPrefs preferences, which a test writes before building the activity that reads it.
 */
package com.ralrador.cunametar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrador.cunametar.device.ShadowDeviceCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** Recorder's preview and measuring, Processing, Result, Share and the Back keys. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {

	/** The parameters that Recorder's camera will get, for a test to set what the camera lists. */
	private static Camera.Parameters cameraParameters() {
		return Camera.open().getParameters();
	}

	@Test
	public void previewOpensCameraWithChosenSizeAndAutoFlashAndStopsWhenDestroyed() {
		Camera.Parameters parameters = cameraParameters();
		shadowOf(parameters).setSupportedFlashModes("off", "auto");
		// With no current mode, any flash mode read later must have been set by Recorder; with off
		// and auto listed it is expected to choose auto.
		parameters.remove("flash-mode");
		ActivityController<Recorder> controller = Robolectric.buildActivity(Recorder.class).setup();
		Recorder recorder = controller.get();
		Camera camera = recorder.camera;
		assertNotNull(camera);
		ShadowCamera shadowCamera = shadowOf(camera);
		assertTrue(shadowCamera.isPreviewing());
		assertEquals(90, shadowCamera.getDisplayOrientation());
		assertEquals(recorder.surfaceHolder, shadowCamera.getPreviewDisplay());
		// No size has the 320x470 screen's ratio: the widest that fits the screen's height.
		Camera.Size size = camera.getParameters().getPreviewSize();
		assertEquals(320, size.width);
		assertEquals(240, size.height);
		assertEquals("auto", camera.getParameters().getFlashMode());

		// The surface goes and comes back, as when the app is left and opened again.
		recorder.surfaceDestroyed(recorder.surfaceHolder);
		// Losing the surface must release the camera at once, not only when the activity is
		// destroyed.
		assertTrue(shadowCamera.isReleased());
		recorder.surfaceCreated(recorder.surfaceHolder);
		// Recreating the surface opens a new Camera, so its shadow is fetched again from
		// recorder.camera rather than through the released one.
		assertTrue(shadowOf(recorder.camera).isPreviewing());

		controller.pause().stop().destroy();
		assertTrue(shadowCamera.isReleased());
		// After destroy the field must be null, so nothing can reach a released camera through it.
		assertNull(recorder.camera);
	}

	/** A camera that another app holds: opening it fails as on a device. */
	@Implements(Camera.class)
	public static class ShadowBusyCamera extends ShadowDeviceCamera {
		/**
		 * Shadows only the static open, so every attempt Recorder makes to get a camera throws the
		 * RuntimeException a device gives when its camera service can't connect; all other calls
		 * keep ShadowDeviceCamera's behaviour.
		 */
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = ShadowBusyCamera.class)
	public void busyCameraLeavesRecorderOpenWithoutPreview() {
		ActivityController<Recorder> controller = Robolectric.buildActivity(Recorder.class).setup();
		// Recorder must catch the failed open: setup still finishes, with no camera held.
		assertNull(controller.get().camera);
		// Pausing, stopping and destroying with no camera must not throw either.
		controller.pause().stop().destroy();
	}

	@Test
	public void previewSizeMatchesScreenRatioExactlyAndFlashOnlyWhereListed() {
		Camera.Parameters parameters = cameraParameters();
		// Turned to landscape, 470x320 has exactly the 320x470 screen's ratio, so Recorder takes
		// it over the widest size that fits.
		shadowOf(parameters).addSupportedPreviewSize(470, 320);
		// Only off is listed, so Recorder must leave the flash mode unset, which reads back as
		// null because the test removed it.
		shadowOf(parameters).setSupportedFlashModes("off");
		parameters.remove("flash-mode");
		Recorder recorder = Robolectric.buildActivity(Recorder.class).setup().get();
		Camera.Size size = recorder.camera.getParameters().getPreviewSize();
		assertEquals(470, size.width);
		assertEquals(320, size.height);
		assertNull(recorder.camera.getParameters().getFlashMode());
	}

	/** Taps Recorder's preview in a band (0 to 3, top to bottom) and waits for Processing. */
	private static Intent measure(boolean rightSide, int band) {
		Recorder recorder = Robolectric.buildActivity(Recorder.class).setup().get();
		DisplayMetrics metrics = recorder.getResources().getDisplayMetrics();
		// The preview's height as measured by setup's layout pass.
		int surfaceHeight = recorder.surfaceView.getMeasuredHeight();
		// A quarter or three quarters of the screen width: 80 or 240 on a 320-pixel screen, one on
		// each side of the middle.
		float x = rightSide ? metrics.widthPixels * 3 / 4f : metrics.widthPixels / 4f;
		// Assumes the surface fills the bottom of the screen, so its top is heightPixels minus its
		// height, and aims at the middle of the band. For a 400-pixel surface on the 470-pixel
		// screen, band 3 gives 70 + 100 * 3 + 50 = 420; surfaceHeight / 4 is integer division.
		float y = metrics.heightPixels - surfaceHeight + surfaceHeight / 4 * band + surfaceHeight / 8;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time form a tap, sent through the activity's
		// dispatch as a touch on the screen would be.
		recorder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		recorder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		return awaitStarted(recorder);
	}

	/** Runs the main looper while background tasks work, until done or 15 s have passed. */
	private static void idleUntil(BooleanSupplier done) {
		// The deadline uses System.currentTimeMillis because the background work runs on real
		// threads; on timeout the loop just returns and the caller's next assertion fails. Each
		// pass runs whatever those tasks have queued on the main looper.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		}
	}

	private static Intent awaitStarted(Activity activity) {
		// peek leaves the intent queued and get then removes it, so a later call sees only later
		// starts.
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertMeasured(Intent processing, int quadrant, double min, double max, int descriptions) {
		// The started intent must name Processing and carry the quadrant derived from the tap.
		assertEquals(Processing.class.getName(), processing.getComponent().getClassName());
		assertEquals(quadrant, processing.getIntExtra("QUADRANT", -1));
		// SIZE travels as a string, so it is parsed here; both ends of the range are inclusive.
		double size = Double.parseDouble(processing.getStringExtra("SIZE"));
		assertTrue(size + " in [" + min + ", " + max + "]", min <= size && size <= max);
		String text = RuntimeEnvironment.getApplication().getString(descriptions);
		// The description resource holds that quadrant's texts separated by semicolons, and
		// RESULTTEXT must equal one of them whole.
		assertTrue(Arrays.asList(text.split(";")).contains(processing.getStringExtra("RESULTTEXT")));
		File saved = new File(processing.getStringExtra("FILEPATH"));
		// The picture is written to a MeasurePenis folder directly under external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "MeasurePenis"), saved.getParentFile());
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Reads only the header for type and size, without decoding the pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved.getPath(), bounds);
		assertEquals("image/jpeg", bounds.outMimeType);
		// The framed picture is 500 by 250.
		assertEquals(500, bounds.outWidth);
		assertEquals(250, bounds.outHeight);
	}

	@Test
	public void tapMeasuresInCentimetresAndSavesFramedJpeg() {
		// The right side is odd: band 3 on the right gives 2 * 3 + 1 = 7, and in centimetres its
		// size falls in 20 to 24.
		assertMeasured(measure(true, 3), 7, 20, 24, R.string.result_q_7);
	}

	@Test
	public void tapMeasuresInInchesWhenUsUnitsAreSet() {
		// commit writes at once, so the Recorder built next reads inches.
		RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
				.edit().putBoolean("useUs", true).commit();
		// Band 2 on the left gives 2 * 2 = 4, whose size in inches falls in 5 to 6.
		assertMeasured(measure(false, 2), 4, 5, 6, R.string.result_q_4);
	}

	private static int colorOf(Drawable drawable) {
		// Drawables loaded from resources are separate instances, so they are compared by their
		// top-left pixel; each must be a BitmapDrawable, or the cast throws.
		return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
	}

	private static int colorOf(int drawableId) {
		return colorOf(RuntimeEnvironment.getApplication().getDrawable(drawableId));
	}

	/**
	 * Processing's five check rows, first to last.
	 */
	private static final int[] CHECK_ROWS = { R.id.img_measure_check_1, R.id.img_measure_check_2,
			R.id.img_measure_check_3, R.id.img_measure_check_4, R.id.img_measure_check_5 };

	/** The extras that Recorder hands on to Processing, and Processing to Result. */
	private static Intent measured(int quadrant, String filePath, String size, String description) {
		return new Intent().putExtra("QUADRANT", quadrant).putExtra("FILEPATH", filePath)
				.putExtra("SIZE", size).putExtra("RESULTTEXT", description);
	}

	@Test
	public void processingChecksEveryRowThenOpensResultWithExtras() {
		Processing processing = Robolectric.buildActivity(Processing.class,
				measured(5, "/sdcard/1.jpg", "17.25", "Solid")).setup().get();
		// Result's start means Processing's task has gone through every row.
		Intent result = awaitStarted(processing);
		assertEquals(Result.class.getName(), result.getComponent().getClassName());
		assertEquals(5, result.getIntExtra("QUADRANT", 0));
		assertEquals("/sdcard/1.jpg", result.getStringExtra("FILEPATH"));
		assertEquals("17.25", result.getStringExtra("SIZE"));
		assertEquals("Solid", result.getStringExtra("RESULTTEXT"));
		// Each row's background ends as the checkmark picture.
		for (int row : CHECK_ROWS)
			assertEquals(colorOf(R.drawable.measuring_checkmark), colorOf(processing.findViewById(row).getBackground()));
	}

	@Test
	public void processingOfNoQuadrantMarksFirstRowAndResultSaysNothingFound() {
		Processing processing = Robolectric.buildActivity(Processing.class,
				measured(0, "", "0", "Nothing found")).setup().get();
		Intent resultIntent = awaitStarted(processing);
		// Quadrant 0 means nothing was found: the first row becomes the cross and the other four
		// still hold their animation.
		assertEquals(colorOf(R.drawable.measuring_xmark), colorOf(processing.findViewById(CHECK_ROWS[0]).getBackground()));
		for (int row = 1; row < CHECK_ROWS.length; row++)
			assertTrue(processing.findViewById(CHECK_ROWS[row]).getBackground() instanceof AnimationDrawable);
		// SIZE is not passed on to Result, although Processing was given "0".
		assertNull(resultIntent.getStringExtra("SIZE"));

		Result result = Robolectric.buildActivity(Result.class, resultIntent).setup().get();
		// With no size, Result shows a fixed not-found text instead of a value.
		assertEquals("No male found...", ((TextView) result.findViewById(R.id.sizeValue)).getText().toString());
	}

	@Test
	public void backOnProcessingCancelsSoNoResultOpens() {
		Processing processing = Robolectric.buildActivity(Processing.class, new Intent().putExtra("QUADRANT", 3)).setup().get();
		// Back is sent straight to onKeyDown as a key press.
		processing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Waits until the task has finished, cancelled or not, so any start it made would already
		// be recorded.
		idleUntil(() -> processing.task.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(processing.task.isCancelled());
		assertNull(shadowOf(processing).getNextStartedActivity());
	}

	@Test
	public void rotatingProcessingOpensResultOnce() {
		ActivityController<Processing> controller = Robolectric.buildActivity(Processing.class, measured(2, "", "9.00", "Small")).setup();
		Processing before = controller.get();
		// recreate destroys the first instance and builds a second, as on rotation, and each has
		// its own task.
		Processing after = controller.recreate().get();
		// Both tasks must be finished before the starts are counted.
		idleUntil(() -> before.task.getStatus() == AsyncTask.Status.FINISHED && after.task.getStatus() == AsyncTask.Status.FINISHED);
		assertNotNull(shadowOf(after).getNextStartedActivity());
		// Exactly one start is recorded: a second get finds nothing.
		assertNull(shadowOf(after).getNextStartedActivity());
	}

	private static String savedJpeg() throws Exception {
		// A real JPEG of the 500 by 250 size that Recorder saves, in a temp file, so Result has a
		// picture to decode.
		File file = File.createTempFile("measured", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(500, 250, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	private static Result showResult(String filePath) {
		// Quadrant 6, size 21.50 and description Large; only the file path varies between tests.
		return Robolectric.buildActivity(Result.class, measured(6, filePath, "21.50", "Large")).setup().get();
	}

	@Test
	public void resultWithSavedFileShowsImageOnly() throws Exception {
		Result result = showResult(savedJpeg());
		ImageView image = (ImageView) result.findViewById(R.id.resultImage);
		assertEquals(View.VISIBLE, image.getVisibility());
		// The shown drawable has the file's own width, so it was decoded from that file.
		assertEquals(500, image.getDrawable().getIntrinsicWidth());
		// While a picture is shown, the size text is hidden.
		assertEquals(View.GONE, result.findViewById(R.id.sizeValue).getVisibility());
		assertEquals(View.VISIBLE, result.findViewById(R.id.share).getVisibility());
	}

	@Test
	public void resultWithoutFileShowsSizeInUnitAndHidesImageAndShare() {
		// An empty path gives no picture, so Result falls back to the size text and cannot share.
		Result result = showResult("");
		TextView size = (TextView) result.findViewById(R.id.sizeValue);
		// The unit is added as a suffix: " cm" for centimetres, a double quote for inches.
		assertEquals("21.50 cm", size.getText().toString());
		assertEquals(View.VISIBLE, size.getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.resultImage).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.share).getVisibility());
		assertEquals("Not enough memory for enabling share...", ShadowToast.getTextOfLatestToast());

		RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
				.edit().putBoolean("useUs", true).commit();
		// A new Result is needed to read the changed unit.
		result = showResult("");
		assertEquals("21.50\"", ((TextView) result.findViewById(R.id.sizeValue)).getText().toString());
	}

	@Test
	public void shareOffersTheJpegInAChooser() throws Exception {
		String path = savedJpeg();
		Result result = showResult(path);
		result.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream is a file URI of the saved path.
		assertEquals(Uri.parse("file://" + path), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private static Intent back(Activity activity) {
		// Only the key-down goes to onKeyDown, without a full key dispatch; the result is whatever
		// that call started.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void backOnRecorderOpensMainAndBackOnResultOpensRecorder() {
		Recorder recorder = Robolectric.buildActivity(Recorder.class).setup().get();
		assertEquals(Main.class.getName(), back(recorder).getComponent().getClassName());
		// Back from Result leads to Recorder for another measurement.
		assertEquals(Recorder.class.getName(), back(showResult("")).getComponent().getClassName());
	}

	@Test
	public void quadrantComesFromBandAndSide() {
		Recorder recorder = Robolectric.buildActivity(Recorder.class).setup().get();
		int screenHeight = recorder.getResources().getDisplayMetrics().heightPixels;
		int surfaceHeight = recorder.surfaceView.getMeasuredHeight();
		// Same geometry as measure: the surface sits at the bottom of the screen and is cut into
		// four bands of surfaceHeight / 4, integer division.
		int top = screenHeight - surfaceHeight;
		int band = surfaceHeight / 4;
		// x 10 is left and x 300 right on the 320-wide screen; the quadrant is band * 2, plus 1 on
		// the right, so band 0 gives 0 and 1 and band 3 on the left gives 6.
		assertEquals(0, recorder.getQuadrant(10, top + band / 2, recorder.surfaceView));
		assertEquals(1, recorder.getQuadrant(300, top + band / 2, recorder.surfaceView));
		assertEquals(6, recorder.getQuadrant(10, top + 3 * band + band / 2, recorder.surfaceView));
		// One pixel past the start of band 2 already counts as band 2: 2 * 2 + 1 = 5.
		assertEquals(5, recorder.getQuadrant(300, top + 2 * band + 1, recorder.surfaceView));
		// On the edge between bands 2 and 3, or above the surface: band 0.
		assertEquals(1, recorder.getQuadrant(300, top + 2 * band, recorder.surfaceView));
		assertEquals(1, recorder.getQuadrant(300, top / 2, recorder.surfaceView));
	}

	private static Random fixed(double nextDouble) {
		// Every nextDouble returns the given value, so getRandomValue's result can be predicted;
		// Random's other methods are unchanged.
		return new Random() {
			@Override
			public double nextDouble() {
				return nextDouble;
			}
		};
	}

	@Test
	public void randomValueStaysInItsRangeAndRejectsBadBounds() {
		// Fraction 0 gives the minimum; 0.5 gives 5 + 0.5 * (8 - 5) = 6.5, printed with two
		// decimals as 6.50.
		assertEquals("5.00", Recorder.getRandomValue(fixed(0), 5, 8, 2));
		assertEquals("6.50", Recorder.getRandomValue(fixed(0.5), 5, 8, 2));
		// A negative minimum, an empty range and negative decimals must each throw
		// IllegalArgumentException.
		for (int[] bad : new int[][] { { -1, 3, 2 }, { 5, 5, 2 }, { 5, 8, -1 } }) {
			try {
				Recorder.getRandomValue(fixed(0), bad[0], bad[1], bad[2]);
				fail("accepted " + Arrays.toString(bad));
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
