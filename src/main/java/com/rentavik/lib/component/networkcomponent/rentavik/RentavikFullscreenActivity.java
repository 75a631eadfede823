/*
 * Activity that hosts a ScriptFullscreen. It finishes at once unless parameters are stored for the
 * intent's URL and the intent names ScriptFullscreen's implementation id. Otherwise it forwards
 * resume, pause, destroy and key presses to it.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.rentavik.lib.component.networkcomponent.rentavik.html.ScriptFullscreen;

/**
 * Shows a fullscreen ad. The intent names the implementation ("imlementationIdKey") and the ad's
 * URL ("url"), under which the adaptor left its {@link FullscreenParams}.
 */
public class RentavikFullscreenActivity extends Activity {

    private ScriptFullscreen mFullscreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        FullscreenParams params = RentavikFullscreenConfiguration.getFullscreenParams(url);
        // A missing implementation id reads as -1 and never matches. After this early finish
        // mFullscreen stays null, which is why every later callback checks it.
        if (params == null
                || getIntent().getIntExtra("imlementationIdKey", -1) != ScriptFullscreen.IMPLEMENTATION_ID) {
            finish();
            return;
        }
        mFullscreen = new ScriptFullscreen(this, url, params.getScriptsParams());
        setContentView(mFullscreen.getView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFullscreen != null) {
            mFullscreen.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity's own onPause, and destroyed before
        // super.onDestroy.
        if (mFullscreen != null) {
            mFullscreen.onPause(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mFullscreen != null) {
            mFullscreen.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fullscreen part sees the key first. Back moves back in the web view's history while
        // it has one, and only then reaches the default handling, which closes the activity.
        return (mFullscreen != null && mFullscreen.onKey(this, keyCode, event))
                || super.onKeyDown(keyCode, event);
    }
}
