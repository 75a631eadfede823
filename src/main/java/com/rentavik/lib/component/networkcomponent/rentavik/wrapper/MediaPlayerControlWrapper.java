/*
 * Forwards each MediaPlayerControl call unchanged to the one player given at construction, so a
 * subclass can override single calls such as seekTo or canPause and keep the rest. No state is
 * kept besides that player, and every query returns whatever it reports at the moment of asking.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.wrapper;

import android.widget.MediaController.MediaPlayerControl;

/**
 * Passes every call on to the wrapped player; subclasses change what they need.
 */
public class MediaPlayerControlWrapper implements MediaPlayerControl {

    /**
     * Set once and never replaced. A null passed to the constructor shows up only as a
     * NullPointerException on the first forwarded call.
     */
    private final MediaPlayerControl mPlayer;

    public MediaPlayerControlWrapper(MediaPlayerControl player) {
        mPlayer = player;
    }

    public void start() {
        mPlayer.start();
    }

    public void pause() {
        mPlayer.pause();
    }

    public int getDuration() {
        return mPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public void seekTo(int pos) {
        mPlayer.seekTo(pos);
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public int getBufferPercentage() {
        return mPlayer.getBufferPercentage();
    }

    public boolean canPause() {
        return mPlayer.canPause();
    }

    public boolean canSeekBackward() {
        return mPlayer.canSeekBackward();
    }

    public boolean canSeekForward() {
        return mPlayer.canSeekForward();
    }

    public int getAudioSessionId() {
        return mPlayer.getAudioSessionId();
    }
}
