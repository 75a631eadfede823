/*
 * The caller sets the public fields directly. The neutral and negative titles start as empty
 * strings rather than null, and each click method does nothing unless overridden.
 */
package com.renvelio.engine;

/**
 * Describes a message window for RCatGameActivity.showMessageBox: its texts and what each button
 * does. The positive button is always shown; the neutral and negative ones only with a title.
 * Subclasses override the click methods they need.
 */
public class RCatAlertDialogHandler {
	public String title;
	public String body;
	public String positiveButtonTitle;
	public String neutralButtonTitle = "";
	public String negativeButtonTitle = "";

	public void onClickPositiveButton() {
	}

	public void onClickNeutralButton() {
	}

	public void onClickNegativeButton() {
	}
}
