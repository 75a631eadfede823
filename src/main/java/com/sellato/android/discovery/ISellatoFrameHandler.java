/*
 * Contract for an object that switches an activity between frame layouts and tracks the current
 * frame and activity; the frame type enum also defines the string name used for each frame.
 */
package com.sellato.android.discovery;

import android.app.Activity;

public interface ISellatoFrameHandler {

		public static enum SellatoFrameType {
		None,
		Fullscreen,
		Banner,
		CornerTopLeft,
		CornerTopRight,
		CornerBottomRight,
		CornerBottomLeft;

		public String toString() {
			String name = null;

			switch (this) {
				case CornerBottomLeft:
					name = "corner-bl";
					break;
				case CornerBottomRight:
					name = "corner-br";
					break;
				case CornerTopLeft:
					name = "corner-tl";
					break;
				case CornerTopRight:
					name = "corner-tr";
					break;
				default:
					// Other values use their lower-case names; for example, Fullscreen becomes
					// fullscreen and None becomes none.
					name = this.name().toString().toLowerCase();
					break;
			}

			return name;
		}

	}
	
	public boolean initFrameHandler(Activity baseActivity);
	public boolean changeFrame(SellatoFrameType newFrameType);
	public SellatoFrameType getCurrentFrame();
	public SellatoFrameType getFrameTypeFromString(String frameTypeString);
	public Activity getCurrentActivity();
	public void setCurrentActivity(Activity currentActivity);
}
