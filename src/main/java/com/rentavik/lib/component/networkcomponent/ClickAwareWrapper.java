/*
 * Frame around one ad view that reports every finger lift to the listener under its view id and
 * network name before the ad view sees the touch. It also draws a one-pixel gray border over its
 * children. The border is drawn inside a one-pixel padding, so the child never covers it.
 */
package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IRentavikAdaptorListener;

/**
 * Holds an ad view, reports each tap on it to the listener and draws a thin border around it.
 */
public class ClickAwareWrapper extends FrameLayout {

    private final IRentavikAdaptorListener mListener;
    private final int mViewId;
    private final String mNetworkName;
    private final Paint mBorderPaint = new Paint();
    private boolean mBorderEnabled;

    public ClickAwareWrapper(Context context, IRentavikAdaptorListener listener, int viewId,
            String networkName) {
        super(context);
        mListener = listener;
        mViewId = viewId;
        mNetworkName = networkName;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.GRAY);
        setWillNotDraw(false);
        setBorderEnabled(true);
    }

    public void setBorderEnabled(boolean enabled) {
        mBorderEnabled = enabled;
        // The padding keeps the child one pixel inside each edge, which is where the border line
        // falls. Turning the border off also removes the padding.
        int padding = enabled ? 1 : 0;
        setPadding(padding, padding, padding, padding);
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The tap still goes on to the ad view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // This fires on every ACTION_UP that reaches the wrapper, including the end of a
            // scroll or drag, not only on taps.
            mListener.onClick(mNetworkName, mViewId);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The border is drawn after the children so it stays on top. Paint's default stroke width
        // of 0 draws a one-pixel hairline, and width - 1 and height - 1 keep the right and bottom
        // lines inside the view.
        super.dispatchDraw(canvas);
        if (mBorderEnabled) {
            canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, mBorderPaint);
        }
    }
}
