/*
 * Media controller that only lets playback be seeked backwards. The player it is given is wrapped
 * so that forward seeking is reported as unsupported and forward seeks are dropped.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.widget.MediaController;

import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.MediaPlayerControlWrapper;

public class NoForwardMediaController extends MediaController {
    public NoForwardMediaController(Context context) {
        super(context);
    }
    
    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        super.setMediaPlayer(new MediaPlayerControlWrapper(player) {
            @Override
            public boolean canSeekForward() {
                return false;
            }
            @Override
            public void seekTo(int pos) {
                // Example: at position 5000, seekTo(3000) passes through, while seekTo(8000) or
                // seekTo(5000) is ignored.
                if (getCurrentPosition() > pos) {
                        super.seekTo(pos);
                }
            }
        });               
    }

}
