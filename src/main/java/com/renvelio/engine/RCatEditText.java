/*
 * Set up once in the constructor as a hidden, transparent, single-line text field whose keyboard
 * shows a Done action.
 */
package com.renvelio.engine;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * The text field over the GL view that the keyboard types into for the engine's text input. It
 * has no background, so the game shows through it, and it is shown (and so takes taps and the
 * focus) only while RCatGLSurfaceView has the keyboard open.
 */
public class RCatEditText extends EditText {

	public RCatEditText(Context context) {
		super(context);
		setBackground(null);
		setVisibility(INVISIBLE);
		setSingleLine();
		setInputType(InputType.TYPE_CLASS_TEXT);
		// NO_EXTRACT_UI stops the keyboard from opening its fullscreen edit box in landscape, so
		// the game stays visible behind it.
		setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}
}
