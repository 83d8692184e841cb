/*
 * Shows a modal hint dialog while an MP3 voice clip records, then hands the finished file to a
 * callback. show() opens the dialog, creates a file named by a random UUID, starts the recorder
 * and starts a Timer that posts volume ticks every 100 ms. It also posts a countdown message to
 * fire at 50 s. All view changes run in uiHandler, which is fed by both the timer and dismiss().
 * dismiss() stops recording and then reports the clip, deletes it, or, for clips under one second,
 * shows a too-short hint and cancels two seconds later; only a clip ending while canSend is true
 * is reported.
 */
package com.pelvara.app.oa.chat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.audio.DownAudioUtil;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ChatVoiceDialog extends Dialog {

    private Activity activity;
    private long startTime;
    private String audioId;
    private String audioPath;
    private File audioFile;
    private MP3Recorder recorder;
    private FinishCallbackListenner finishListener;
    private View recordingArea;
    private View cancelArea;
    private View tooShortArea;
    private View deadtimeLayout;
    private TextView deadtimeText;
    private ImageView animImage;
    private boolean canSend;
    private Timer timer;
    /**
     * Reset to 10 in every show(), so a reused dialog counts down from the start again.
     */
    private int remainingSeconds = 10;
    /**
     * Set by the first countdown step; while true, volume ticks are ignored and setHintState(0) or
     * (1) change canSend without touching the views, so the countdown stays on screen.
     */
    private boolean timedOut;
    /**
     * Built with the no-arg constructor, so it runs on the looper of the thread that constructs
     * the dialog; 300 is a countdown step, 200 a volume tick, 100 the delayed cancel after a
     * too-short clip.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // First fires 50 s after show(). It shows 10, 9 ... 1 once a second from 50 s to
                // 59 s; at 60 s remainingSeconds is 0 and dismiss() ends the clip, which is why
                // recTime is clamped to 60.
                case 300:
                    timedOut = true;
                    setHintState(3);
                    if (remainingSeconds > 0) {
                        deadtimeText.setText(remainingSeconds + "");
                        remainingSeconds--;
                        uiHandler.sendEmptyMessageDelayed(300, 1000);
                    } else {
                        dismiss();
                    }
                    break;
                case 200:
                    if (timedOut) {
                        break;
                    }

                    // Picks one of four frames by volume: up to 200, 201 to 400, 401 to 600, above
                    // 600; e.g. 450 shows frame 3.
                    int voice = recorder.getVolume();
                    PelvaraLog.log("jdoe", "voice==" + voice);
                    if (voice <= 200) {
                        animImage.setImageResource(R.drawable.icon_voice_ing_1);
                    } else if (voice <= 400) {
                        animImage.setImageResource(R.drawable.icon_voice_ing_2);
                    } else if (voice <= 600) {
                        animImage.setImageResource(R.drawable.icon_voice_ing_3);
                    } else {
                        animImage.setImageResource(R.drawable.icon_voice_ing_4);
                    }
                    break;
                // Posted by dismiss() two seconds after a too-short clip. Dialog.cancel() goes
                // through dismiss(), so the override runs again; canSend is false from state 2 by
                // then, so it takes the branch that deletes the file instead of reporting it.
                case 100:
                    if (audioFile != null) {
                        audioFile.deleteOnExit();
                    }
                    cancel();
                    break;
                default:
                    break;
            }
        }
    };

    public interface FinishCallbackListenner {
        void onFinish(String path, String id, float time);
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only posts message 200 and leaves the view
            // work to uiHandler.
            uiHandler.sendEmptyMessage(200);
        }
    }

    /**
     * The context must be an Activity; it is cast here and later checked with isFinishing().
     */
    public ChatVoiceDialog(Context context, FinishCallbackListenner listenner) {
        super(context, R.style.Theme_at_her);
        activity = (Activity) context;
        finishListener = listenner;
    }

    @Override
    public void dismiss() {
        // With the host activity finishing, only the recorder, timer and pending messages are
        // stopped; super.dismiss() is skipped and no callback or file deletion happens.
        if (activity.isFinishing()) {
            if (recorder != null) {
                recorder.stop();
            }
            if (timer != null) {
                timer.cancel();
            }
            uiHandler.removeCallbacksAndMessages(null);
            return;
        }

        if (recorder != null) {
            recorder.stop();
        }
        Utils.setAudioPlaying(getContext(), false);
        uiHandler.removeMessages(300);
        uiHandler.removeMessages(100);
        uiHandler.removeMessages(200);
        // The division is on long milliseconds, so whole seconds come out before the float
        // conversion: 1999 ms gives 1.0, while 900 ms gives 0.0 and takes the too-short path.
        float recTime = (System.currentTimeMillis() - startTime) / 1000;
        if (recTime > 60) {
            recTime = 60;
        }
        if (timer != null) {
            timer.cancel();
        }
        // The timer and messages were cleared above, so no tick or countdown step overwrites the
        // too-short hint during the two-second wait.
        if (recTime < 1) {
            setHintState(2);
            uiHandler.sendEmptyMessageDelayed(100, 2000);
            return;
        }
        super.dismiss();
        // startTime > 0 means a recording was started. A clip is reported only with a non-empty id
        // and path, canSend still true and a non-empty file; otherwise the file is deleted.
        if (finishListener != null && startTime > 0 && audioFile != null) {
            if (TextUtils.isEmpty(audioPath) || TextUtils.isEmpty(audioId) ||
                    !canSend || audioFile.length() <= 0) {
                audioFile.delete();
            } else {
                finishListener.onFinish(audioPath, audioId, recTime);
            }
        }
    }

    // 0: recording, 1: release to cancel, 2: too short, 3: countdown
    public void setHintState(int state) {
        // Only state 0 sets canSend to true; states 1 and 2 clear it and state 3 leaves it. Other
        // values do nothing.
        switch (state) {
            case 0:
                canSend = true;
                if (!timedOut) {
                    tooShortArea.setVisibility(View.GONE);
                    deadtimeLayout.setVisibility(View.GONE);
                    cancelArea.setVisibility(View.GONE);
                    recordingArea.setVisibility(View.VISIBLE);
                }
                break;

            case 1:
                canSend = false;
                if (!timedOut) {
                    tooShortArea.setVisibility(View.GONE);
                    deadtimeLayout.setVisibility(View.GONE);
                    recordingArea.setVisibility(View.GONE);
                    cancelArea.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                canSend = false;
                cancelArea.setVisibility(View.GONE);
                deadtimeLayout.setVisibility(View.GONE);
                recordingArea.setVisibility(View.GONE);
                tooShortArea.setVisibility(View.VISIBLE);
                break;
            case 3:
                cancelArea.setVisibility(View.GONE);
                deadtimeLayout.setVisibility(View.VISIBLE);
                recordingArea.setVisibility(View.GONE);
                tooShortArea.setVisibility(View.GONE);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        // The views stay null until this runs during the first show(), so setHintState must not be
        // called before the dialog is shown.
        setContentView(R.layout.record_voice_dialog);
        recordingArea = findViewById(R.id.voice_rcd_hint_anim_area);
        cancelArea = findViewById(R.id.voice_rcd_hint_cancel_area);
        tooShortArea = findViewById(R.id.voice_rcd_hint_tooshort);
        deadtimeLayout = findViewById(R.id.layout_voice_deadtime);
        deadtimeText = findViewById(R.id.textview_deadtime);
        animImage = findViewById(R.id.voice_rcd_hint_anim);
    }

    @Override
    public void show() {
        try {
            // On these early returns nothing records and startTime and audioFile keep their
            // earlier values (0 and null on a fresh dialog).
            if (activity.isFinishing()) {
                return;
            }

            if (!SDCardUtils.isExternalStorageMounted()) {
                Toast.makeText(activity, R.string.no_externalstorage_tip, Toast.LENGTH_SHORT).show();
                return;
            }
            super.show();

            // Each recording gets a fresh random id, which also names its file through
            // getAudioPath.
            audioId = UUID.randomUUID().toString();
            audioPath = DownAudioUtil.getAudioPath(audioId);
            audioFile = new File(audioPath);
            recorder = new MP3Recorder(audioFile);
            recorder.start();
            startTime = System.currentTimeMillis();
            timer = new Timer();
            // First volume tick after 500 ms, then every 100 ms until dismiss() cancels the timer.
            timer.schedule(new MyTimerTask(), 500, 100);
            timedOut = false;
            remainingSeconds = 10;
            uiHandler.sendEmptyMessageDelayed(300, 50000);
            Utils.setAudioPlaying(getContext(), true);
        } catch (Exception e) {
            Toast.makeText(activity, R.string.no_action_permissin, Toast.LENGTH_SHORT).show();
        }


    }
}
