/*
 * Static keyboard and GL-thread helpers work through a single static instance, which the
 * constructor sets, so the view must be built first, and setTextField must also be called before
 * the keyboard is used. Keyboard work is posted to the main thread through RCatGameActivity, while
 * engine start, stop and runToGLThread are queued onto the GL thread. Editor actions from the text
 * field go to one shared listener.
 */
package com.renvelio.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * The game's GL view. It runs the engine's renderer on its GL thread, tells the engine when the
 * activity starts and stops, and opens the keyboard on its text field for the engine's text input.
 */
public class RCatGLSurfaceView extends GLSurfaceView {

	/**
	 * Told about the text field's editor action (e.g. Done) while the keyboard is open.
	 */
	public static abstract class InputDialogListener {
		abstract void onEditorAction(TextView textView, int actionId, KeyEvent keyEvent);
	}

	private static RCatGLSurfaceView instance;
	private static InputDialogListener inputDialogListener;
	private RCatEditText textField;

	public RCatGLSurfaceView(Context context) {
		super(context);
		// The static helpers reach the view through this field, so they act on the view built most
		// recently.
		instance = this;
		setFocusableInTouchMode(true);
		// RCatGameActivity decides whether the EGL context is kept across a pause; when it is
		// kept, GLSurfaceView may skip recreating the context on resume.
		setPreserveEGLContextOnPause(RCatGameActivity.canPreserveEGLContextOnPause());
	}

	public void setRCatRenderer(RCatRenderer renderer) {
		// GLSurfaceView accepts a renderer only once and throws if it is set a second time, so
		// call this a single time, before the view is attached.
		setRenderer(renderer);
	}

	/**
	 * The field the keyboard types into; its editor action goes to the listener last added.
	 */
	public void setTextField(RCatEditText field) {
		textField = field;
		textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (inputDialogListener == null) {
					// Returning false when there is no listener lets the field apply the action's
					// default behaviour; returning true marks the action as handled.
					return false;
				}
				inputDialogListener.onEditorAction(v, actionId, event);
				return true;
			}
		});
	}

	public void onStart() {
		// queueEvent runs the native call on the GL thread, the same thread as the renderer
		// callbacks, so the engine sees start and stop in order with its frames.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnStart();
			}
		});
	}

	public void onStop() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnStop();
			}
		});
	}

	/**
	 * Runs the runnable on the GL thread, where the engine runs.
	 */
	public static void runToGLThread(Runnable runnable) {
		instance.queueEvent(runnable);
	}

	/**
	 * Opens the keyboard on the text field, which starts with the given text.
	 */
	public static void openIMEKeyboard(final String initialText) {
		RCatGameActivity.runToMainThread(new Runnable() {
			@Override
			public void run() {
				RCatEditText field = instance.textField;
				field.setText(initialText);
				// Puts the cursor after the last character: for example, the text "abc" gives
				// selection 3.
				field.setSelection(field.getText().length());
				field.setVisibility(VISIBLE);
				field.requestFocus();
				getInputMethodManager().showSoftInput(field, InputMethodManager.SHOW_FORCED);
			}
		});
	}

	/**
	 * Closes the keyboard, hides the text field and gives the focus back to the GL view.
	 */
	public static void closeIMEKeyboard() {
		RCatGameActivity.runToMainThread(new Runnable() {
			@Override
			public void run() {
				// The field's window token tells the input method which window's keyboard to hide.
				getInputMethodManager().hideSoftInputFromWindow(instance.textField.getWindowToken(), 0);
				instance.textField.setVisibility(INVISIBLE);
				// Focus goes back to the GL view so that key events reach it again.
				instance.requestFocus();
			}
		});
	}

	/**
	 * The listener replaces the one before it, so each text input reaches the engine once.
	 */
	public static void addInputDialogListener(InputDialogListener listener) {
		inputDialogListener = listener;
	}

	private static InputMethodManager getInputMethodManager() {
		return (InputMethodManager) RCatGameActivity.getService(Context.INPUT_METHOD_SERVICE);
	}

	private static native void nativeOnStart();

	private static native void nativeOnStop();
}
