/*
 * Checks that NoForwardMediaController lets only backward seeks through. A proxy player at
 * position 5000 records every seekTo it receives, and the test seeks through the wrapper the
 * controller holds in mPlayer.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.MediaController.MediaPlayerControl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NoForwardMediaControllerTest {

    @Test
    public void onlyBackwardSeeksReachThePlayer() {
        List<Object> seeks = new ArrayList<Object>();
        MediaPlayerControl player = (MediaPlayerControl) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MediaPlayerControl.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "seekTo": return seeks.add(args[0]) ? null : null;
                        case "getCurrentPosition": return 5000;
                        case "canSeekForward": case "canSeekBackward": return true;
                        // Every other method answers false or 0, and the value is ignored for void
                        // methods, so the proxy needs no full implementation.
                        default: return method.getReturnType() == boolean.class ? (Object) false : (Object) 0;
                    }
                });
        NoForwardMediaController controller = new NoForwardMediaController(RuntimeEnvironment.getApplication());
        controller.setMediaPlayer(player);
        // This is the player the controller actually uses; calling the proxy directly would bypass
        // the filter.
        MediaPlayerControl wrapped = ReflectionHelpers.getField(controller, "mPlayer");
        wrapped.seekTo(8000);
        // A seek to the current position is dropped just like the seek to 8000, so only 3000,
        // which is below 5000, reaches the list.
        wrapped.seekTo(5000);
        wrapped.seekTo(3000);
        assertEquals(Arrays.asList(3000), seeks);
        // The wrapper reports no forward seeking even though the player says it can.
        assertFalse(wrapped.canSeekForward());
        assertTrue(wrapped.canSeekBackward());
    }
}
