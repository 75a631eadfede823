/*
 * Drives the engine's UI and device services from static RCatGameActivity calls and checks them
 * through Robolectric shadows and the engine log. Most of these calls post work to the main
 * thread. shown() idles the main looper before dialogs or views are checked, and layout() reaches
 * the activity's content layout, whose children hold the edit field and the logo. Covered are
 * message boxes with their handler callbacks, URL intents, wake-lock replacement, the logo,
 * accelerometer registration across pause and resume, gallery saving, and the text-input round
 * trip to nativeOnEnteredText.
 */
package com.renvelio.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.renvelio.skipark.world.GameActivity;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Dialogs, links, wake lock, accelerometer, logo, photos and text input. */
@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {

	/**
	 * Idles the main looper so that posted show, dismiss and visibility work has run, then returns
	 * the newest dialog.
	 */
	private static AlertDialog shown() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static ViewGroup layout(GameActivity activity) {
		// The first child of the content view. The tests use its child 1 as the RCatEditText and
		// child 2 as the view showLogo toggles.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void messageBoxesShowTheirButtonsAndCallTheHandler() throws Exception {
		Game.launch(true);
		RCatGameActivity.showMessageBox("Title", "Body");
		assertEquals("Body", shadowOf(shown()).getMessage().toString());

		final StringBuilder clicks = new StringBuilder();
		RCatAlertDialogHandler handler = new RCatAlertDialogHandler() {
			public void onClickPositiveButton() { clicks.append("positive "); }
			public void onClickNeutralButton() { clicks.append("neutral "); }
			public void onClickNegativeButton() { clicks.append("negative"); }
		};
		// Only the positive title is set, so the neutral and negative buttons must be GONE.
		handler.positiveButtonTitle = "Yes";
		RCatGameActivity.showMessageBox(handler);
		AlertDialog dialog = shown();
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		handler.neutralButtonTitle = "Later";
		handler.negativeButtonTitle = "No";
		RCatGameActivity.showMessageBox(handler);
		dialog = shown();
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idles once more so the click handlers have run before the order of clicks is checked.
		shown();
		assertEquals("positive neutral negative", clicks.toString());

		// A null handler shows no new dialog, so the latest is still the old one, and the only log
		// line for the tag is the error.
		RCatGameActivity.showMessageBox((RCatAlertDialogHandler) null);
		assertEquals(dialog, shown());
		assertEquals("alertDialogHandler is null!", ShadowLog.getLogsForTag("RCatGameActivity").get(0).msg);
	}

	@Test
	public void linksWakeLockAndLogo() throws Exception {
		GameActivity activity = Game.launch(true).get();
		// openUrl returns true and starts an ACTION_VIEW intent whose data is the URL unchanged.
		assertTrue(RCatGameActivity.openUrl("http://127.0.0.1/page"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/page", view.getAction() + " " + view.getData());

		RCatGameActivity.wakeLockAcquire();
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		// A second acquire releases the first lock before taking a new one, so two locks are never
		// held at once.
		RCatGameActivity.wakeLockAcquire();
		assertFalse(first.isHeld());
		RCatGameActivity.wakeLockRelease();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// shown() is used here only to idle the looper, since showLogo posts its change.
		RCatGameActivity.showLogo(false);
		shown();
		// Hiding the logo uses INVISIBLE, not GONE, so the layout keeps its space.
		assertEquals(View.INVISIBLE, layout(activity).getChildAt(2).getVisibility());
		RCatGameActivity.showLogo(true);
		shown();
		assertEquals(View.VISIBLE, layout(activity).getChildAt(2).getVisibility());
	}

	@Test
	public void accelerometerValuesReachTheEngineWhileEnabledAndResumed() throws Exception {
		// The sensor is added before launch so the activity finds an accelerometer when it
		// registers.
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(sensor);
		ActivityController<GameActivity> game = Game.launch(true);
		ShadowSensorManager sensors = shadowOf(game.get().getSystemService(SensorManager.class));
		RCatGameActivity.enableAccelerometer();
		long mark = Game.mark();
		// The x, y and z values and the timestamp reach nativeOnSensorChanged unchanged.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {1.5f, -2f, 9.75f}).setTimestamp(42).build());
		assertTrue(Game.engineSince(mark, "Sensor").contains("nativeOnSensorChanged x=1.5 y=-2 z=9.75 timestamp=42"));
		// Pausing unregisters the listener, and resuming registers it again while the
		// accelerometer is enabled.
		game.pause();
		assertTrue(sensors.getListeners().isEmpty());
		game.resume();
		assertEquals(1, sensors.getListeners().size());
		RCatGameActivity.disableAccelerometer();
		// After disableAccelerometer, a pause and resume cycle leaves no listener.
		game.pause().resume();
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void onlyFormat8ImagesAreSavedToTheGalleryFlipped() throws Exception {
		GameActivity activity = Game.launch(true).get();
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// Captures the bytes written for the image row at EXTERNAL_CONTENT_URI/1.
		shadowOf(activity.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
		// 8x8 RGBA: the first four rows green, the last four magenta.
		byte[] pixels = new byte[8 * 8 * 4];
		for (int i = 0; i < 64; i++) {
			// For i below 32, bytes 1 and 3 are set, so pixel 0 is (0,255,0,255), green. From i =
			// 32, bytes 0, 2 and 3 are set, which gives magenta.
			pixels[i * 4 + (i < 32 ? 1 : 0)] = pixels[i * 4 + (i < 32 ? 1 : 2)] = pixels[i * 4 + 3] = (byte) 255;
		}
		// Format 7 writes nothing to the gallery.
		RCatGameActivity.imageWriteToSavedPhotosAlbum(pixels, 8, 8, 7);
		assertEquals(0, saved.size());
		RCatGameActivity.imageWriteToSavedPhotosAlbum(pixels, 8, 8, 8);
		Bitmap image = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
		// Row 0 of the saved image is magenta, although the input's first rows were green, so the
		// image is flipped vertically.
		assertTrue(Color.red(image.getPixel(4, 0)) > 200 && Color.green(image.getPixel(4, 0)) < 50);
		assertTrue(Color.green(image.getPixel(4, 7)) > 200 && Color.red(image.getPixel(4, 7)) < 50);
	}

	@Test
	public void textInputOpensTheKeyboardAndHandsTheTextToTheEngine() throws Exception {
		GameActivity activity = Game.launch(true).get();
		RCatEditText field = (RCatEditText) layout(activity).getChildAt(1);
		InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
		// A tap on the layout alone must not give the hidden edit field focus.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			layout(activity).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 100, 0));
		}
		assertFalse(field.hasFocus());
		// The third argument fills the field, which then takes focus and opens the soft keyboard.
		RCatInputDialogHelper.showInputDialog("Name", "Your name", "Ann", 0);
		assertEquals("Ann", field.getText().toString());
		assertTrue(field.hasFocus() && shadowOf(keyboard).isSoftInputVisible());
		long mark = Game.mark();
		field.append("e");
		// DONE sends "Ann" plus "e" as enteredText=Anne to the engine. It also hides the keyboard
		// and the field and gives focus back to child 0.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(Game.engineSince(mark, "Entered").contains("nativeOnEnteredText enteredText=Anne\n"));
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		assertFalse(field.isShown());
		assertTrue(layout(activity).getChildAt(0).hasFocus());
	}
}
