/*
 * Runs a speech-to-text session for the page through three actions: start, stop and cancel. The
 * active session is held in voiceUtil. Every method that reads or replaces it is synchronized on
 * the handler, including the timeout task, so only one session runs at a time. Starting checks
 * permissions, begins listening and arms a one-minute timer; stopping sends the final text or
 * error to a callback, while cancelling discards the session.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.Manifest;
import android.os.Build;

import com.pelvara.app.oa.core.util.VoiceConvertWordUtil;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.iflytek.cloud.SpeechError;
import com.lanritor.hybrid.JsHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@JsHandler
public class VoiceConvertHandler extends BaseHandler<JSONObject> {

    /**
     * Non-null exactly while a session is active; stop and cancel reset it to null.
     */
    private VoiceConvertWordUtil voiceUtil;

    public VoiceConvertHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    /**
     * Stops the session without collecting text. A successful cancel sends no response; only the
     * not-started case answers.
     */
    private synchronized void cancelRecord(JSCallback callback) {
        if (voiceUtil == null) {
            callback.respond(NativeResponse.withMessage("not started !"));
            return;
        }

        voiceUtil.stopVoice();
        voiceUtil = null;
    }

    private synchronized void startRecord(final JSCallback callback) {
        if (voiceUtil != null) {
            callback.respond(NativeResponse.withMessage("already started !"));
            return;
        }

        // When a permission is missing, the fragment requests it and the page gets a failure
        // message at once, so the page must call start again after the grant. Storage is checked
        // only below Android 11 (API R).
        if (!Utils.hasPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
            mFragment.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, RC_PERMISSION_RECORD);
            callback.respond(NativeResponse.withMessage("no audio record permission"));
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !Utils.hasPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            mFragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_PERMISSION_RECORD);
            callback.respond(NativeResponse.withMessage("no storage permission"));
            return;
        }

        voiceUtil = new VoiceConvertWordUtil(mActivity);
        voiceUtil.startListening();
        // The session is captured so the timer can tell whether it is still the same one.
        final VoiceConvertWordUtil session = voiceUtil;

        // 1分钟超时
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (VoiceConvertHandler.this) {
                    // Auto-stops only if this session is still active. If the page stopped it and
                    // started a new one within the minute, voiceUtil differs and the old timer
                    // does nothing. A timed-out stop answers on the start call's callback.
                    if (voiceUtil == session) {
                        stopRecord(callback);
                    }
                }
            }
        }, 60000L);
    }

    /**
     * Asks the session for its final text asynchronously and clears voiceUtil at once, so a new
     * start is accepted before the result arrives; the text or error goes to the stop caller's
     * callback.
     */
    private synchronized void stopRecord(final JSCallback callback) {
        if (voiceUtil == null) {
            callback.respond(NativeResponse.withMessage("already stopped !"));
            return;
        }
        voiceUtil.finishWithCallback(new VoiceConvertWordUtil.IFinalString() {
            @Override
            public void onFinalString(String finalString) {
                JSONObject jsonObject = new JSONObject();
                JsonHelp.put(jsonObject, "text", finalString);
                callback.respond(NativeResponse.withData(jsonObject));
            }

            @Override
            public void onError(SpeechError error) {
                callback.respond(NativeResponse.withMessage(error.getMessage()));
            }

            public void callDismissDialog() {

            }
        });
        voiceUtil = null;
    }

    @Override
    public void handle(WBGWebView view, JSONObject params, final JSCallback callback, String action) {
        // Unknown actions are ignored without a response, and params is never read.
        switch (action) {
            case "startIntelligence":
                startRecord(callback);
                break;
            case "stopIntelligence":
                stopRecord(callback);
                break;
            case "cancelIntelligence":
                cancelRecord(callback);
                break;
        }
    }
}
