/*
 * Both fields are final, so one instance can be built on a worker thread and read on the main
 * thread unchanged.
 */
package com.renvelio.engine;

/**
 * Title and text of a plain message window, handed to the main thread by
 * RCatGameActivity.showMessageBox(String, String).
 */
class DialogMessage {
	final String title;
	final String message;

	DialogMessage(String title, String message) {
		this.title = title;
		this.message = message;
	}
}
