/*
 * Drives one push-to-talk recording per press. ACTION_DOWN starts a MediaRecorder writing AMR-NB
 * audio to a file named after a fresh UUID; UP or CANCEL hands it to stop, which sends or deletes
 * the file. The recorder, uuid, path and start time are shared between touch events, so each new
 * press overwrites them.
 */
package com.pelvara.oa;

import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pelvara.oa.util.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * "按住说话" on ChatMessageActivity: pressing starts recording (to the voice file of a new message
 * id), releasing sends the recording as a voice message; a recording under one second, or a
 * release after sliding off the button, is dropped.
 */
class VoiceTouchListener implements View.OnTouchListener {
    /**
     * Measured from recorder start to release; shorter recordings are deleted with a toast.
     */
    private static final long MIN_DURATION_MILLIS = 1000;

    private final ChatMessageActivity activity;
    private MediaRecorder recorder;
    private String uuid;
    private String path;
    private long startedAt;

    VoiceTouchListener(ChatMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                start();
                v.setPressed(true);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                // The release point counts as inside only within 0..width and 0..height of the
                // button; lifting anywhere else drops the recording.
                boolean inside = event.getX() >= 0 && event.getY() >= 0
                        && event.getX() <= v.getWidth() && event.getY() <= v.getHeight();
                stop(inside);
                return true;
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                stop(false);
                return true;
            default:
                return true;
        }
    }

    private void start() {
        // One uuid per press names both the audio file and the message it is sent as.
        uuid = UUID.randomUUID().toString();
        path = MediaUtils.getAudioPath(uuid);
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            // Set only once start succeeds; on failure release nulls the recorder, so stop returns
            // at once for this press.
            startedAt = System.currentTimeMillis();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            release();
            Toast.makeText(activity, "无法录音", Toast.LENGTH_SHORT).show();
        }
    }

    private void stop(boolean send) {
        if (recorder == null) {
            return;
        }
        // Example: pressed at 10000 ms and released at 11450 ms gives 1450 ms, sent as 1.45
        // seconds; 900 ms is deleted.
        long duration = System.currentTimeMillis() - startedAt;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // MediaRecorder.stop throws when no valid audio was captured; clearing send deletes
            // the file without the too-short toast.
            send = false;
        }
        release();
        if (send && duration >= MIN_DURATION_MILLIS) {
            activity.sendVoice(path, uuid, duration / 1000f);
        } else {
            new File(path).delete();
            if (send) {
                Toast.makeText(activity, "说话时间太短", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
