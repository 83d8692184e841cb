/*
 * Holds at most one MediaPlayer. play creates it, prepares it asynchronously and starts it once
 * prepared. Completion, error and stop each release it through releasePlayer, which also clears
 * playingPath and paused. A main-looper Handler runs progressTask once a second while playing. The
 * task is removed on pause, stop, completion and error, and posted again on start and resume.
 */
package com.pelvara.lib.sdk.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import java.io.IOException;

/**
 * Plays one local audio file at a time and reports its state and progress, in whole seconds, on
 * the main thread. A given progress bar follows the playback (max = length in seconds); a SeekBar
 * also seeks when the user drags it.
 */
public class AudioPlayer {

    /**
     * Playback events; override the ones needed.
     */
    public abstract static class AudioPlayerListener {
        public void onPrepare() {
        }

        public void onStart() {
        }

        public void onPause() {
        }

        public void onStop() {
        }

        public void onProgress(int progress) {
        }

        public void onComplete() {
        }

        public void onError() {
        }
    }

    /**
     * Bound to the main looper, so progress updates reach views on the UI thread whatever thread
     * started playback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private MediaPlayer mediaPlayer;
    private AudioPlayerListener listener;
    /**
     * Set in play and cleared by releasePlayer, so it is null after completion, error or stop.
     */
    private String playingPath;
    /**
     * Distinguishes a player paused by pause() from one that is only loaded; resume checks it.
     */
    private boolean paused;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once the player is gone or not playing, so a leftover post
            // ends quietly.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // Truncated to whole seconds: 2999 ms shows as 2.
                int seconds = mediaPlayer.getCurrentPosition() / 1000;
                if (progressBar != null) {
                    progressBar.setProgress(seconds);
                }
                if (listener != null) {
                    listener.onProgress(seconds);
                }
                // Reschedules itself, giving one update per second.
                handler.postDelayed(this, 1000);
            }
        }
    };

    public AudioPlayer(Context context, ProgressBar progressBar) {
        this.progressBar = progressBar;
        // Only a SeekBar takes user drags; a plain ProgressBar just displays progress.
        if (progressBar instanceof SeekBar) {
            ((SeekBar) progressBar).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The fromUser check keeps progressTask's own setProgress calls from seeking
                    // back. The value is in seconds, so 42 seeks to 42000 ms.
                    if (fromUser && mediaPlayer != null) {
                        mediaPlayer.seekTo(progress * 1000);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }

    public void setListener(AudioPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Stops what is playing and plays the file from its start.
     */
    public void play(String path) {
        // Releases any previous player first, so its listener hears onStop before this play's
        // onPrepare.
        stop();
        playingPath = path;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (progressBar != null) {
                    // The bar's max is in whole seconds, matching the progress values: 125400 ms
                    // gives 125.
                    progressBar.setMax(mp.getDuration() / 1000);
                    progressBar.setProgress(0);
                }
                mp.start();
                if (listener != null) {
                    listener.onStart();
                }
                // Starts the progress loop now that the player is actually playing.
                handler.post(progressTask);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releasing makes isPlaying false and clears the path. The bar is not reset here,
                // so it keeps its last value.
                handler.removeCallbacks(progressTask);
                releasePlayer();
                if (listener != null) {
                    listener.onComplete();
                    listener.onStop();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.removeCallbacks(progressTask);
                releasePlayer();
                if (listener != null) {
                    listener.onError();
                }
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            if (listener != null) {
                // onPrepare fires before the source is set, so an immediate failure gives
                // onPrepare then onError.
                listener.onPrepare();
            }
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            releasePlayer();
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public void pause() {
        // Only a player that is actually playing is paused; a call during preparation does
        // nothing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            handler.removeCallbacks(progressTask);
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    public void resume() {
        // Needs the paused flag, so resume does nothing on a player that was never paused. It
        // reports onStart again.
        if (mediaPlayer != null && paused) {
            mediaPlayer.start();
            paused = false;
            if (listener != null) {
                listener.onStart();
            }
            handler.post(progressTask);
        }
    }

    /**
     * Stops and forgets the file; the listener hears onStop only if something was loaded.
     */
    public void stop() {
        // Removed first so no progress update runs against a player being released.
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            // Released whether or not stop succeeded.
            releasePlayer();
            if (progressBar != null) {
                // The only place the bar is reset to 0.
                progressBar.setProgress(0);
            }
            if (listener != null) {
                // onStop fires only when a player existed, so stop on an idle player is silent.
                listener.onStop();
            }
        }
    }

    public void release() {
        // stop runs before the listener is dropped, so the old listener still hears onStop.
        stop();
        listener = null;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mediaPlayer != null && paused;
    }

    /**
     * The file loaded last, or null after stop.
     */
    public String getPlayingPath() {
        return playingPath;
    }

    /**
     * Cleanup shared by every release path; it neither removes the progress task nor tells the
     * listener, which is left to its callers.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingPath = null;
        paused = false;
    }
}
