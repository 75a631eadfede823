/*
 * Lets a view part follow its activity's resume, pause and destroy, and see key presses before the
 * activity handles them.
 */
package com.rentavik.lib.component.networkcomponent;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * A view part that follows the lifecycle of the activity showing it.
 */
public interface IActivityLifeCycleAware {

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    /** Returns true when the key was handled. */
    boolean onKey(Activity activity, int keyCode, KeyEvent event);
}
