/*
 * Turns a press-and-hold touch gesture into speech recognition. handleTouch maps touch events to
 * two handler messages, 0 to start and 1 to finish. From network state, permission, the recording
 * flag and elapsed time, the handler decides whether to start, stop or cancel. While recording, a
 * dialog shows a volume image fed by the converter's level callback. Stopping hands off to
 * finalStringListener, which closes the host's loading indicator and passes the recognised text to
 * the OnVoiceCallback.
 */
package com.pelvara.app.oa.core.views;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.core.util.VoiceConvertWordUtil;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;
import com.iflytek.cloud.SpeechError;

import java.lang.ref.WeakReference;

/**
 * 语音识别代理类
 */
public class VoiceDelegate {


    /**
     * Transparent dialog that shows the live volume image while recording.
     */
    private Dialog dialog;
    private ImageView volumeImage;
    private VoiceConvertWordUtil converter;
    private Activity activity;
    /**
     * Time the start message was handled; compared on release to reject holds shorter than one
     * second.
     */
    private long recordStartTime;
    /**
     * True between a handled start message and the next finish message; repeated start messages
     * are ignored while it is set.
     */
    private boolean recording;
    private OnVoiceCallback callback;
    private Handler handler = new MyHandler(this);

    /**
     * Static, with a weak reference, so queued messages do not keep the delegate and its activity
     * reachable.
     */
    private static class MyHandler extends Handler{
        private WeakReference<VoiceDelegate> delegateRef;

        MyHandler(VoiceDelegate delegate) {
            delegateRef = new WeakReference<>(delegate);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VoiceDelegate delegate = delegateRef.get();
            if(delegate == null) return;
            switch (msg.what) {
                case 0:
                    if (NetworkUtils.isNetworkAvailable()) {
                        if (delegate.recording) {
                            break;
                        }
                        // The flag is set after startRecording returns, even when that method
                        // returned early to ask for permission. In that case the later finish
                        // message finds no permission and takes the cancel branch.
                        delegate.recordStartTime = System.currentTimeMillis();
                        delegate.startRecording();
                        delegate.recording = true;
                    } else {
                        Toast.makeText(delegate.activity, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    if (delegate.recording && NetworkUtils.isNetworkAvailable() && Utils.hasPermission(delegate.activity, Manifest.permission.RECORD_AUDIO)) {
                        // For example, releasing 600 ms after the start message cancels with a
                        // hint, while releasing after 1500 ms stops and converts.
                        if (System.currentTimeMillis() - delegate.recordStartTime < 1000) {
                            Toast.makeText(delegate.activity, "录音时间太短，长按开始录音", Toast.LENGTH_SHORT).show();
                            delegate.cancelRecording();
                        } else {
                            delegate.stopRecording();
                        }
                        delegate.recording = false;
                    } else {
                        // Any failed condition, including a finish message with no recording
                        // underway, cancels instead of converting.
                        delegate.cancelRecording();
                        delegate.recording = false;
                    }
                    break;
            }
        }
    }

    public VoiceDelegate(Activity activity) {
        this.activity = activity;
        converter = new VoiceConvertWordUtil(this.activity);

        initDialog(activity);
    }

    private boolean hasRecordPermission() {
        return Utils.hasPermission(activity, Manifest.permission.RECORD_AUDIO);
    }

    private boolean checkRecordPermission() {
        if (!Utils.hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            String[] requirePermission = new String[]{
                    Manifest.permission.RECORD_AUDIO,
            };
            // Request code 3 identifies this request in the activity's permission result;
            // recording does not start on this press.
            PermissionHintDialog.getInstance().requestPermissions(activity, "此功能需要音频权限", requirePermission, 3);
            return false;
        }
        return true;

    }

    /**
     * Closes the loading indicator of whichever host type the activity is; other activity types
     * are left alone.
     */
    private void dismissLoadingDialog() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissDialog();
        } else if (activity instanceof RootActivity) {
            ((RootActivity) activity).dismissLoading();

        }
    }

    private void initDialog(Context context) {
        dialog = new Dialog(context, R.style.Transparent_Dialog);
        if (dialog.getWindow() != null) {
            // FLAG_ALT_FOCUSABLE_IM keeps the dialog's window from taking over the input method.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        View view = View.inflate(context, R.layout.dialog_voice, null);
        volumeImage = view.findViewById(R.id.volume_image);
        dialog.setContentView(view);
    }

    private void updateVolumeImage(int level) {
        // Level buckets: 0 is silent, up to 10 is low, 11 to 20 is centre, and above 20 is high. A
        // level of 15 shows the centre image.
        if (level == 0) {
            volumeImage.setImageResource(R.drawable.od_voice_volume_0);
        } else if (level <= 10) {
            volumeImage.setImageResource(R.drawable.od_voice_volume_low);
        } else if (level <= 20) {
            volumeImage.setImageResource(R.drawable.od_voice_volume_center);
        } else {
            volumeImage.setImageResource(R.drawable.od_voice_volume_high);
        }
    }


    private void showConvertingDialog() {
        String msg = "转换中...";
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showDialog(msg);
        } else if (activity instanceof RootActivity) {
            ((RootActivity) activity).showLoading(msg);
        }
    }

    private void startRecording() {
        if (!checkRecordPermission()) {
            return;
        }
        converter.startListening();
        converter.setVolumeListener(new VoiceConvertWordUtil.VolumeListener() {
            @Override
            public void onVolumeLevel(int level) {
                updateVolumeImage(level);
            }
        });
        dialog.show();
    }


    /**
     * Without the permission nothing was started, so only the loading indicator is closed.
     */
    private void cancelRecording() {
        if (hasRecordPermission()) {
            converter.stopVoice();
            dialog.dismiss();
        }
        dismissLoadingDialog();
    }

    /**
     * The converting indicator stays until finalStringListener reports a result or an error.
     */
    private void stopRecording() {
        if (hasRecordPermission()) {
            converter.finishWithCallback(finalStringListener);
            showConvertingDialog();
            dialog.dismiss();
        }
    }

    /**
     * Drops any queued start and finish messages, so the host can stop them from running after it
     * goes away.
     */
    public void cancelPendingMessages(){
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Always returns true so the view keeps receiving the rest of the gesture.
     */
    public boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.sendEmptyMessage(0);
                break;
            case MotionEvent.ACTION_UP:
                handler.sendEmptyMessage(1);
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.sendEmptyMessage(1);
                break;
            case MotionEvent.ACTION_MOVE:
                // getY is relative to the touched view, so this is the finger's distance from the
                // view's top edge, above or below it.
                float deltaY = Math.abs(event.getY());
                // dragging far enough away cancels the recording
                if (deltaY > Utils.dp2px(150f)) {
                    handler.sendEmptyMessage(1);
                }
                break;
        }
        return true;
    }

    public interface OnVoiceCallback {
        void onResult(String text);
    }

    public void setCallback(OnVoiceCallback callback) {
        this.callback = callback;
    }

    /**
     * Every error closes the loading indicator, but only error code 11401 also shows a failure
     * toast. With a null callback, the recognised text is dropped.
     */
    private VoiceConvertWordUtil.IFinalString finalStringListener = new VoiceConvertWordUtil.IFinalString() {
        @Override
        public void onError(SpeechError speechError) {
            dismissLoadingDialog();
            if (speechError != null && speechError.getErrorCode() == 11401) {
                Toast.makeText(activity, "识别失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinalString(String finalString) {
            dismissLoadingDialog();
            if (callback != null) {
                callback.onResult(finalString);
            }
        }
    };
}
