/*
 * Stacks a RewardsView above a "Close" button in a vertical layout. It registers itself as the
 * view's native-control listener, so the show and hide callbacks toggle the button's visibility.
 * Activity lifecycle and key events are passed straight on to the RewardsView.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;

/**
 * This view holds a RewardsView with an extra close button below it.
 *
 */
public class RewardsViewLayout extends LinearLayout implements RewardsView.INativeControlListener, IActivityLifeCycleAware {

    private final RewardsView mRewardsView;

    private Button mCloseButton;

    public RewardsViewLayout(Context context) {

        super(context);
        setOrientation(LinearLayout.VERTICAL);

        mRewardsView = new RewardsView(context);
        mRewardsView.setNativeControlListener(this);

        // A weight of 1 gives the RewardsView all the height the button leaves, which keeps the
        // button at the bottom.
        addView(mRewardsView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT
                                                                        , LinearLayout.LayoutParams.WRAP_CONTENT
                                                                        , 1.f));

        mCloseButton = new Button(context);
        mCloseButton.setText("Close");
        mCloseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button does not close anything itself; closing is left to the RewardsView.
                mRewardsView.closeWindow();
            }
        });

        addView(mCloseButton);
    }

    public RewardsView getRewardsView() {
        return mRewardsView;
    }

    @Override
    public void hide() {
        // GONE rather than INVISIBLE frees the button's space, and the weighted RewardsView grows
        // to fill it.
        mCloseButton.setVisibility(View.GONE);
    }

    public void onDestroy(Activity activity) {
        mRewardsView.onDestroy(activity);
    }

    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        // Returns the RewardsView's answer, so the caller learns whether the key was consumed.
        return mRewardsView.onKey(activity, keyCode, event);
    }

    public void onPause(Activity activity) {
        mRewardsView.onPause(activity);
    }

    public void onResume(Activity activity) {
        mRewardsView.onResume(activity);
    }

    @Override
    public void show() {
        mCloseButton.setVisibility(View.VISIBLE);
    }

}
