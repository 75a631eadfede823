/*
 * Full-size overlay with an indeterminate progress spinner centered in it.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinning progress bar in the middle of the view it covers.
 */
public class LoadingBarView extends FrameLayout {

    public LoadingBarView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The ProgressBar's default style is the indeterminate spinning circle, and the gravity
        // centers it in the frame.
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
