/*
 * Extends MediaPlayer so that stop, start, pause, seekTo and the path and file-descriptor
 * setDataSource calls each tell an optional listener a PRE event before the base call and a POST
 * event after it. If the base call throws, the PRE event has already gone out but no POST event
 * follows. With no listener set, each method behaves exactly like MediaPlayer.
 */
package com.jalvodex.player;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public class JalvodexMediaPlayer extends MediaPlayer {

    /**
     * Only one listener is held; setting another replaces it, and null turns reporting off.
     */
    private OnPlayBackEventListener mPlayBackEventListener;

    /**
     * Values come in PRE/POST pairs, one pair per wrapped operation: PLAY covers start and
     * SETMEDIA covers both setDataSource overloads.
     */
    public enum EVENT {
        PRE_STOP, POST_STOP, PRE_PLAY, POST_PLAY, PRE_PAUSE, POST_PAUSE, PRE_SEEK, POST_SEEK, PRE_SETMEDIA, POST_SETMEDIA
    }

    public interface OnPlayBackEventListener {

        /**
         * Called synchronously on the thread that invoked the wrapped method, so a slow listener
         * delays the player call.
         */
        public void onPlayBackChanged(EVENT state);

    }

    public void setPlayBackEventListener(OnPlayBackEventListener listener) {
        mPlayBackEventListener = listener;
    }

    @Override
    public void stop() throws IllegalStateException {

        if (mPlayBackEventListener != null) {
            mPlayBackEventListener.onPlayBackChanged(EVENT.PRE_STOP);
        }

        super.stop();

        if (mPlayBackEventListener != null) {
            mPlayBackEventListener.onPlayBackChanged(EVENT.POST_STOP);
        }
    }

    @Override
    public void start() {

        if (mPlayBackEventListener != null) {
            mPlayBackEventListener.onPlayBackChanged(EVENT.PRE_PLAY);

        }
        super.start();

        if (mPlayBackEventListener != null) {
            mPlayBackEventListener.onPlayBackChanged(EVENT.POST_PLAY);
        }
    }

    @Override
    public void pause() {

        if (mPlayBackEventListener != null) {
            mPlayBackEventListener.onPlayBackChanged(EVENT.PRE_PAUSE);
        }

        super.pause();

        if (mPlayBackEventListener != null) {
            mPlayBackEventListener.onPlayBackChanged(EVENT.POST_PAUSE);
        }
    }

    @Override
    public void seekTo(int msec) {

        if (mPlayBackEventListener != null) {
            mPlayBackEventListener.onPlayBackChanged(EVENT.PRE_SEEK);
        }

        // MediaPlayer seeks asynchronously, so POST_SEEK means the seek was requested, not that it
        // has completed.
        super.seekTo(msec);

        if (mPlayBackEventListener != null) {
            mPlayBackEventListener.onPlayBackChanged(EVENT.POST_SEEK);
        }
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {

        if (mPlayBackEventListener != null) {
            mPlayBackEventListener.onPlayBackChanged(EVENT.PRE_SETMEDIA);
        }

        super.setDataSource(path);

        if (mPlayBackEventListener != null) {
            mPlayBackEventListener.onPlayBackChanged(EVENT.POST_SETMEDIA);
        }
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {

        if (mPlayBackEventListener != null) {
            mPlayBackEventListener.onPlayBackChanged(EVENT.PRE_SETMEDIA);
        }

        super.setDataSource(fd);

        if (mPlayBackEventListener != null) {
            mPlayBackEventListener.onPlayBackChanged(EVENT.POST_SETMEDIA);
        }
    }
}
