/*
 * Routes text entry through RCatGLSurfaceView. showInputDialog opens the soft keyboard with the
 * initial text and adds a listener; on an editor action, the listener hands the whole current text
 * to native code and then closes the keyboard.
 */
package com.renvelio.engine;

import android.view.KeyEvent;
import android.widget.TextView;

/*
 * \brief static class for text input
 * 
 */
public class RCatInputDialogHelper 
	{
	private static final String TAG = RCatInputDialogHelper.class.getSimpleName();

	/**
	 * Opens the IME keyboard and passes the entered text to native code.
	 * 
	 * @param title - title (unused)
	 * @param message - message (unused)
	 * @param editTextInitialText - initial text for the keyboard input
	 * @param editTextInputType - input type (unused)
	 */
	static void showInputDialog(String title, String message, 
			String editTextInitialText, int editTextInputType) 
		{
		RCatGLSurfaceView.openIMEKeyboard(editTextInitialText);
		RCatGLSurfaceView.addInputDialogListener(new RCatGLSurfaceView.InputDialogListener()
			{
			/*
			 * @see com.renvelio.engine.RCatGLSurfaceView.InputDialogListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
			 */
			@Override
			void onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
				{
				// The text is read at the moment of the editor action, so it includes every edit
				// made since the keyboard opened.
				nativeOnEnteredText(textView.getText().toString());
				RCatGLSurfaceView.closeIMEKeyboard();
				}
			});
		}

	private static native void nativeOnEnteredText(String enteredText);
	}
