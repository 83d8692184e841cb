/*
 * Records MP3 audio from the microphone when the page asks, uploads it and returns the uploaded
 * file's details to JavaScript. handle dispatches the actions startRecord, stopRecord and
 * cancelRecord. start creates the file and recorder, stop uploads the file, and cancel or reset
 * discard the session. The session state in mFile and mRecorder is shared by these paths, the
 * one-minute timer and onDestroy, and reset clears it so the next start can run. A single progress
 * dialog, created on the first call, blocks the screen while an upload runs.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.Manifest;
import android.os.Build;
import android.support.annotation.Nullable;

import com.czt.mp3recorder.MP3Recorder;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.design.dialog.DelayProgressDialog;
import com.pelvara.lib.sdk.audio.DownAudioUtil;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.hybrid.JsHandler;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

@JsHandler
public class AudioRecordHandler extends BaseHandler<JSONObject> {

    /**
     * A non-null mRecorder marks an active session. handle relies on it to reject a second start,
     * and on its recording to reject a stop or cancel without a start or while the upload runs.
     */
    private File mFile;
    private MP3Recorder mRecorder;
    /**
     * Created lazily in handle before any action runs, so stop, including the timer's call to it,
     * can rely on it.
     */
    private DelayProgressDialog mDialog;

    public AudioRecordHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    /**
     * Copies nine fields of the uploaded file into the JSON object sent to the page.
     */
    private NativeResponse buildResponse(QiniuFile qiniuFile) {
        JSONObject response = new JSONObject();
        JsonHelp.put(response, "createAt", qiniuFile.createAt);
        JsonHelp.put(response, "url", qiniuFile.url);
        JsonHelp.put(response, "id", qiniuFile.id);
        JsonHelp.put(response, "key", qiniuFile.key);
        JsonHelp.put(response, "height", qiniuFile.height);
        JsonHelp.put(response, "width", qiniuFile.width);
        JsonHelp.put(response, "length", qiniuFile.length);
        JsonHelp.put(response, "type", qiniuFile.type);
        JsonHelp.put(response, "name", qiniuFile.name);
        return NativeResponse.withData(response);
    }

    /**
     * Discards the recording and its file, then answers with an empty response rather than an
     * error message.
     */
    private void cancel(JSCallback callback) {
        reset();
        callback.onResult(NativeResponse.empty());
    }

    /**
     * Requires a non-null mRecorder, and each caller either checks it or has just set it. Stops
     * the recorder only if it is still recording, deletes the local file, and clears both fields
     * so the next startRecord is accepted.
     */
    private void reset() {
        if (mRecorder.isRecording()) {
            mRecorder.stop();
        }
        if (mFile != null) {
            //noinspection ResultOfMethodCallIgnored
            mFile.delete();
        }
        mFile = null;
        mRecorder = null;
    }

    private void start(final JSCallback callback) {
        //开始录音,并启动一分钟定时器
        String sessionId = UUID.randomUUID().toString();
        // The random UUID gives each session its own file name.
        mFile = new File(DownAudioUtil.getAudioPath(sessionId));

        // Assigned before start is called, so reset has a recorder to clean up if start throws.
        mRecorder = new MP3Recorder(mFile);
        try {
            mRecorder.start();
        } catch (IOException e) {
            // A failed start ends the session and is reported to JS as "IOException".
            reset();
            callback.onResult(NativeResponse.withMessage("IOException"));
            return;
        }

        // 计时器
        Timer timer = new Timer();
        // The timer task holds this session's recorder instead of reading mRecorder, so a timer
        // left from an old session does not stop a later one.
        final MP3Recorder recorder = mRecorder;
        // Auto-stops after 60 * 1000 ms = one minute, on the main thread that the dialog needs. The
        // check skips it when this session already ended through stop, cancel or reset.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (recorder.isRecording()) {
                            stop(callback);
                        }
                    }
                });
            }
        }, 60 * 1000L);
    }

    private void stop(final JSCallback callback) {
        // mRecorder stays set until the upload callback runs reset, so the finished file is not
        // replaced while it uploads.
        mRecorder.stop();
        mDialog.setMessage("语音上传中，请稍后...");
        mDialog.show();
        // On both success and error, the dialog is dismissed and the session is reset, which
        // deletes the local file, before the page gets its answer.
        UploadMangerUtils.uploadFile(mFile.getAbsolutePath(), new UploadMangerUtils.CompleteCallback() {
            @Override
            public void onComplete(@Nullable QiniuFile qiniuFile) {
                mDialog.dismiss();
                reset();
                callback.onResult(buildResponse(qiniuFile));
            }

            @Override
            public void onError() {
                mDialog.dismiss();
                reset();
                callback.onResult(NativeResponse.withMessage("upload failed!"));
            }
        });
    }

    /**
     * Ends a recording the page left running, so its timer does not stop it on the closed page.
     */
    @Override
    protected void onDestroy() {
        // Only a session that is still recording is reset here; a session in the middle of an
        // upload is left to its upload callback.
        if (mRecorder != null && mRecorder.isRecording()) {
            reset();
        }
    }

    @Override
    public void handle(WBGWebView view, JSONObject data, final JSCallback callback, String action) {
        // Turning off cancel and outside-touch cancel keeps the upload dialog up until the upload
        // callback dismisses it.
        if (mDialog == null) {
            mDialog = new DelayProgressDialog(mActivity);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
        switch (action) {
            case "startRecord": {
                PelvaraLog.debug(TAG, "start record...");
                if (mRecorder != null) {
                    callback.onResult(NativeResponse.withMessage("Recorder is already started!"));
                    return;
                }
                // A missing permission is requested, and the call is answered as failed at once;
                // the page must call startRecord again after the user grants it.
                if (!Utils.hasPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
                    mFragment.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, RC_PERMISSION_RECORD);
                    callback.onResult(NativeResponse.withMessage("no audio record permission"));
                    return;
                }
                // Storage permission is checked only below API 30 (VERSION_CODES.R).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    if (!Utils.hasPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        mFragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_PERMISSION_WRITE_STORAGE);
                        callback.onResult(NativeResponse.withMessage("no write external storage permission"));
                        return;
                    }
                }
                start(callback);
                break;
            }
            case "stopRecord": {
                PelvaraLog.debug(TAG, "stop record...");
                // Stop and cancel are accepted only while recording, which also rejects them
                // during an upload.
                if (mRecorder == null || !mRecorder.isRecording()) {
                    callback.onResult(NativeResponse.withMessage("Recorder has not been started!"));
                    return;
                }
                stop(callback);
                break;
            }
            case "cancelRecord": {
                PelvaraLog.debug(TAG, "cancel record...");
                if (mRecorder == null || !mRecorder.isRecording()) {
                    callback.onResult(NativeResponse.withMessage("Recorder has not been started!"));
                    return;
                }
                cancel(callback);
                break;
            }
            default: {
                // An unknown action gets a message that names it, for example "pauseRecord option
                // not supported!".
                callback.onResult(NativeResponse.withMessage(action + " option not supported!"));
                break;
            }
        }
    }
}
