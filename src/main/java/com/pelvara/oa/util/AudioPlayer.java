package com.pelvara.oa.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice message at a time, from a local file or a url.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * onStart when playing begins; onStop when it ends, fails or is stopped.
     */
    public interface Callback {
        void onStart();

        void onStop();
    }

    private MediaPlayer mPlayer;
    private Callback mCallback;

    public AudioPlayer(Context context) {
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Stops what plays and plays the file or url at path.
     */
    public void play(String path) {
        stop();
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
            if (mCallback != null) {
                mCallback.onStart();
            }
        } catch (IOException | RuntimeException e) {
            release();
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
            release();
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mCallback != null) {
            mCallback.onStop();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        release();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        return true;
    }
}
