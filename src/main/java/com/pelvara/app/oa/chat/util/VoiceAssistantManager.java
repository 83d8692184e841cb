/*
 * Runs a hold-to-talk voice input panel for a chat screen: it records microphone audio, streams it
 * to a speech recognizer, shows gesture and countdown feedback, and posts the recognized text to a
 * server for correction before handing it to the chat activity. attachVoiceOperationView and
 * showVoiceAssistant install the views. startSession begins a press, handleTouchMove tracks the
 * slide-to-cancel gesture, and finishVoiceListening ends the press. Audio goes from the recorder
 * callback OnReceiveBytes into a concurrent queue, and a background thread drains that queue into
 * the recognizer; results pile up in recognizedText, and listening restarts after each final
 * segment until finishFlag is set. The flags slideCancel, pressTooShort, hasError and finishFlag
 * are shared by the touch handlers, the countdown handler and the recognizer callbacks, and
 * stopVoiceListening reads them to decide whether text is sent or the press is discarded.
 */
package com.pelvara.app.oa.chat.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MqttMessageModel;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.chat.model.ChatContent;
import com.pelvara.app.oa.chat.view.VoiceAssistantView;
import com.pelvara.app.oa.chat.view.VoiceOperationView;
import com.pelvara.app.oa.chat.view.VoiceWaveView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.util.IflyRecorder;
import com.iflytek.util.IflyRecorderListener;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 语音助理管理（创建、监听、识别）
 */

public class VoiceAssistantManager implements View.OnAttachStateChangeListener, IflyRecorderListener {
    private static final String TAG = VoiceAssistantManager.class.getSimpleName();
    /**
     * 语音动画
     */
    private VoiceWaveView waveView;

    private Context context;

    /**
     * 语音助手
     */
    private VoiceAssistantView assistantView;

    /**
     * 语音操作（点击/长按）
     */
    private VoiceOperationView operationView;

    private SpeechRecognizer recognizer;

    /**
     * Hands recorded chunks from the recorder callback to the pump thread. It is cleared at each
     * startVoiceListening, so audio from an earlier press is not written again.
     */
    private ConcurrentLinkedQueue<byte[]> audioQueue = null;

    /**
     * Read by the pump thread through isRecording; while false, the thread idles instead of
     * draining the queue. It is set true again at each listening start and restart.
     */
    private boolean recording = true;

    /**
     * Set by stopVoiceListening and stopListeningByError to end the pump thread's loop; reset to
     * false in startVoiceListening before a new thread starts.
     */
    private boolean stopped = false;

    private boolean slideCancel = false;//上滑标识

    /**
     * Set when the user or the countdown ends a press; it tells onResult and onError to stop and
     * send instead of restarting listening.
     */
    public boolean finishFlag = false;//结束标识

    /**
     * Once true, finishVoiceListening and handleTouchMove ignore input. Recognizer errors and the
     * countdown running out set it, and only startSession clears it.
     */
    private boolean hasError = false;//是否有异常

    /**
     * Set when the press lasted at most one second, so stopVoiceListening shows a toast and sends
     * nothing.
     */
    private boolean pressTooShort = false;

    /**
     * Segments are appended across listening restarts, so one press can span several recognizer
     * sessions.
     */
    private String recognizedText = "";//记录语音识别结果文本

    private String countdownText = "";//更新倒计时文本标识

    /**
     * Seconds left in the visible countdown. A value of 10 means the countdown has not begun
     * ticking, which handleTouchMove uses to avoid overwriting the countdown text.
     */
    private int countdownSeconds = 10;

    /**
     * Replaced from the server by loadVoiceDraft and saved through ChatPreferences.
     */
    private List<String> draftList = new ArrayList<>();

    /**
     * Set in startSession just after listening starts; finishVoiceListening measures the press
     * length from it.
     */
    private long startTime;

    /**
     * 最终识别文本转换监听接口
     */
    interface ICorrectString {
        /**
         * Receives the corrected text, or the raw recognized text when correction yields nothing.
         */
        void onCorrected(String convertString);
    }

    /**
     * 定时刷新语音倒计时
     */
    private Handler timeoutHandler = new Handler() {

        // The no-argument Handler binds to the Looper of the thread that builds the manager, so
        // these messages run on that thread. Message 1 re-posts itself every five seconds while
        // the wave animation runs, and hideWaveView removes it; message 2 drives the countdown.
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 1://动画
                    timeoutHandler.sendEmptyMessageDelayed(1, 5000);
                    break;
                case 2://倒计时
                    // Example: the first tick shows 10秒 and leaves 9, and the tenth shows 1秒 and
                    // leaves 0. The eleventh tick, ten seconds after the first, ends the press.
                    if (countdownSeconds > 0) {
                        countdownText = countdownSeconds + "秒";
                        // In the cancel position the countdown uses status 6 with the cancel
                        // color; otherwise it uses status 4.
                        if (slideCancel) {
                            updateListeningStatus(6, countdownText);
                        } else {
                            updateListeningStatus(4, countdownText);
                        }
                        countdownSeconds--;
                        timeoutHandler.sendEmptyMessageDelayed(2, 1000);
                    } else {//倒计时结束，执行识别任务
                        // hasError makes the user's later finger release a no-op in
                        // finishVoiceListening, since this branch has already ended the press.
                        hasError = true;
                        cancelTimeout();
                        // 后台识别中
                        hideWaveView();
                        updateListeningStatus(5, null);
                        updateVoiceInputState(5);
                        slideCancel = false;
                        finishFlag = true;
                        // Stopping rather than cancelling lets the recognizer deliver its last
                        // result; with finishFlag set, onResult then calls stopVoiceListening,
                        // which sends the text.
                        recognizer.stopListening();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must run on a thread with a Looper, because the handler field is built there. Registers the
     * speech SDK with the app id from resources, then creates the recognizer and the audio queue.
     */
    public VoiceAssistantManager(Context context) {
        this.context = context;
        // 设置你申请的应用appid
        SpeechUtility.createUtility(context, "appid=" + context.getString(R.string.voice_app_id));

        initRecognizer(context);
    }

    /**
     * 加载语音草稿
     */
    private void loadVoiceDraft() {
        // Called from attachVoiceOperationView. On each success draftList is cleared even if the
        // array is missing, but local storage is rewritten only when the array has entries; blank
        // entries are skipped.
        PelvaraRestClient.getWithSuccess(context, "assistant/va/draft", null, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String url, JSONObject data) {
                super.onSuccessObject(url, data);
                draftList.clear();
                JSONArray jsonArray = data.optJSONArray("voiceAssistantDraft");
                if (null != jsonArray && jsonArray.length() > 0) {
                    for (int i = 0, length = jsonArray.length(); i < length; i++) {
                        String draft = jsonArray.optString(i);
                        if (!TextUtils.isEmpty(draft)) {
                            draftList.add(draft);
                        }
                    }
                    //保存草稿到本地
                    ChatPreferences.setVoiceTips(draftList);
                }
            }
        });
    }

    /**
     * 初始化识别器
     *
     * @param context Context
     */
    private void initRecognizer(Context context) {
        // Created with a null init listener; the same recognizer is reused for every listening
        // session.
        recognizer = SpeechRecognizer.createRecognizer(context, null);
        audioQueue = new ConcurrentLinkedQueue<>();
    }

    /**
     * 初始化收音器
     */
    @SuppressLint("InlinedApi")
    private void initRecorder() {
        // The two recorder setups differ only in audio source: one manufacturer's devices use
        // VOICE_RECOGNITION and all others use MIC, both at a 16000 sample rate.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            IflyRecorder.getInstance().initRecoder(16000, 2, 2,
                    MediaRecorder.AudioSource.VOICE_RECOGNITION);
        } else {
            IflyRecorder.getInstance().initRecoder(16000, 2, 2,
                    MediaRecorder.AudioSource.MIC);
        }
    }

    /**
     * 启动识别器后，50秒后开始倒计时
     */
    private void scheduleCountdown() {
        // 10 * 5000 ms is 50000 ms, so the first countdown tick fires 50 seconds after
        // startSession, and the press ends about 60 seconds in.
        if (null != timeoutHandler) {
            timeoutHandler.sendEmptyMessageDelayed(2, 10 * 5000);
        }
    }

    /**
     * 显示录音动画
     */
    private void showWaveView() {
        // Requires operationView from attachVoiceOperationView; the wave view is looked up again
        // after hideWaveView clears the field.
        if (null == waveView) {
            waveView = operationView.findViewById(R.id.view_voice_wave);
        }
        waveView.setPaintColor(1, false);
        waveView.setVisibility(View.VISIBLE);
        if (null != waveView) {
            waveView.start();
            // Starts the message-1 loop in timeoutHandler, which runs until hideWaveView removes
            // it.
            timeoutHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 重置并取消倒计时
     */
    private void cancelTimeout() {
        // Resetting to 10 also lets handleTouchMove update the status text again.
        countdownSeconds = 10;

        if (null != timeoutHandler) {
            timeoutHandler.removeMessages(2);
        }
    }

    /**
     * 结束声音监听
     */
    public void finishVoiceListening() {
        // Called when the press ends, with three outcomes. A press longer than one second without
        // slide-cancel stops the recognizer and waits for its final result. Slide-cancel or a
        // press of at most 1000 ms cancels at once through stopVoiceListening. Example: released
        // after 800 ms without sliding, time is 800, so pressTooShort is set and a toast follows.
        PelvaraLog.info("语音助手", "finishVoiceListening");

        // Skipped when an error or the countdown has already ended the press.
        if (!hasError) {
            long time = System.currentTimeMillis() - startTime;
            PelvaraLog.info("语音助手", time + "");
            if (!slideCancel && time > 1000) {
                PelvaraLog.info("语音助手", "finishVoiceListening-结束语音听写-finishFlag:" + finishFlag);
                // 后台识别中
                updateListeningStatus(5, null);
                updateVoiceInputState(5);
                hideWaveView();
                cancelTimeout();
                // finishFlag must be set before stopListening so the final onResult ends the
                // session rather than restarting it.
                finishFlag = true;
                recognizer.stopListening();
            } else if (slideCancel) {
                PelvaraLog.info("语音助手", "finishVoiceListening-上滑取消-即将执行stopVoiceListening");
                //取消识别
                hideWaveView();
                cancelTimeout();
                stopVoiceListening();
            } else if (time <= 1000) {
                PelvaraLog.info("语音助手", "finishVoiceListening-按键时间短-即将执行stopVoiceListening");
                pressTooShort = true;
                hideWaveView();
                cancelTimeout();
                stopVoiceListening();
            }
        }
    }

    /**
     * 点击、滑动切换状态
     *
     * @param event
     */
    public void handleTouchMove(MotionEvent event) {
        if (!hasError) {
            float maxDis = 60f;
            // Moving more than 60 dp from the touched view's origin, converted by Utils.dp2px, in
            // either vertical direction switches to the cancel state; coming back within that
            // range returns to listening.
            if (Math.abs(event.getY()) > Utils.dp2px(maxDis)) {
                //上滑取消发送和正在说话时 不更改提示文案
                if (countdownSeconds >= 10) {
                    updateListeningStatus(3, null);
                }
                updateVoiceInputState(3);
                setWaveColor(2);
                // slideCancel is read at release by finishVoiceListening and by the countdown to
                // pick its color.
                slideCancel = true;
            } else {
                //上滑取消发送和正在说话时 不更改提示文案
                if (countdownSeconds >= 10) {
                    updateListeningStatus(2, null);
                }
                updateVoiceInputState(2);
                setWaveColor(1);
                slideCancel = false;
            }
        }
    }

    /**
     * 识别监听结果
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {

        // Recognizer callbacks: only onResult and onError change state, and the rest only log.
        @Override
        public void onBeginOfSpeech() {
            PelvaraLog.debug(TAG, "onBeginOfSpeech");
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            PelvaraLog.debug(TAG, "volume:" + volume);
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Each result is parsed to plain text and appended, so text from restarted sessions
            // joins in order.
            String text = VoiceJsonParser.parseResult(results.getResultString());
            PelvaraLog.info("语音助手", "onResult " + "结果:" + text);
            recognizedText += text;

            // isLast marks the end of one recognizer session; with finishFlag set, the press is
            // over and stopVoiceListening sends recognizedText.
            if (isLast && finishFlag) {
                PelvaraLog.debug("语音助手", "onResult-isLast-finishFlag-即将执行stopVoiceListening:");
                stopVoiceListening();
                return;
            }

            // 最后一段结果返回后继续开启识别
            if (isLast) {
                // Without finishFlag, the recognizer is reconfigured and restarted so dictation
                // continues past the endpoint timeouts; the recorder and pump thread keep running
                // throughout.
                configureRecognizer();
                recognizer.startListening(recognizerListener);
                setRecording(true);
            }
        }

        @Override
        public void onError(SpeechError error) {
            PelvaraLog.info("语音助手", "SpeechError");
            // Code 10118 takes the same path as a finished session: stop and send if finishFlag is
            // set, otherwise restart listening. Any other code aborts the press.
            if (error.getErrorCode() == 10118) {
                if (finishFlag) {//已结束监听
                    PelvaraLog.debug("语音助手", "onError:10118:" + error.getErrorDescription());

                    stopVoiceListening();
                } else {
                    //未结束监听时接着开启录音识别
                    configureRecognizer();
                    recognizer.startListening(recognizerListener);
                    setRecording(true);
                }
            } else {
                PelvaraLog.debug("语音助手", "onError:" + error.getErrorDescription());
                // hasError blocks later touch and release handling until the next startSession.
                hasError = true;
                stopListeningByError();
            }
        }

        @Override
        public void onEndOfSpeech() {
            PelvaraLog.debug(TAG, "onEndOfSpeech");
        }

    };

    /**
     * 语音识别异常停止
     */
    private void stopListeningByError() {
        PelvaraLog.info("语音助手", "stopVoiceListeningByError");

        // Same teardown as stopVoiceListening, except it never sends: it cancels the recognizer,
        // resets the views to idle and tells the activity there is no message. Context must be a
        // ChatMessageActivity because of the cast.
        stopped = true;
        if (null != recognizer) {
            recognizer.cancel();
        }
        try {
            //停止录音机sdk
            IflyRecorder.getInstance().stopRecorder();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 还原最初样式
        hideWaveView();
        cancelTimeout();
        updateVoiceInputState(1);
        updateListeningStatus(1, null);

        dismissVoiceAssistant();
        ((ChatMessageActivity) context).onResultWithoutMessage();
    }

    /**
     * 隐藏语音动画
     */
    private void hideWaveView() {
        // Only a running wave view is stopped; clearing the field makes showWaveView look it up
        // again.
        if (null != waveView && waveView.isStarting()) {
            waveView.stop();
            timeoutHandler.removeMessages(1);
            waveView.setVisibility(View.GONE);
            waveView = null;
        }
    }

    /**
     * 更新响应提示
     *
     * @param status
     * @param countdown
     */
    private void updateListeningStatus(int status, String countdown) {
        // Status codes: 1 idle prompt, 2 listening prompt, 3 release-to-cancel, 4 countdown text
        // in the recognize color, 5 recognizing, 6 countdown text in the cancel color. countdown
        // is used only by 4 and 6, and nothing happens without an operation view.
        if (operationView != null) {
            switch (status) {
                case 1:
                    operationView.updateListeningStatusView(context.getResources().getString(R.string.voice_gesture_press_talk), context.getResources().getColor(R.color.voice_text_listening));
                    break;
                case 2://语音监听
                    operationView.updateListeningStatusView(context.getResources().getString(R.string.voice_gesture_finish_cancel), context.getResources().getColor(R.color.voice_text_listening));
                    break;
                case 3://松手取消
                    operationView.updateListeningStatusView(context.getResources().getString(R.string.voice_gesture_cancel_recognize), context.getResources().getColor(R.color.voice_text_listening_cancel));
                    break;
                case 4:
                    operationView.updateListeningStatusView(countdown, context.getResources().getColor(R.color.voice_text_recognize));
                    break;
                case 5://识别中
                    operationView.updateListeningStatusView(context.getResources().getString(R.string.voice_recognition), context.getResources().getColor(R.color.voice_text_recognize));
                    break;
                case 6:
                    operationView.updateListeningStatusView(countdown, context.getResources().getColor(R.color.voice_text_listening_cancel));
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 更新内部语音输入状态以及背景样式
     */
    private void updateVoiceInputState(int state) {
        // State 1 restores the idle look and inner state 1; 2 and 4 give the pressed look; 3 gives
        // the cancel look; 5 gives the recognizing look with inner state 2. Other values do
        // nothing.
        if (null != operationView) {
            switch (state) {
                case 1:
                    PelvaraLog.info("语音助手", "等待监听");
                    operationView.updateVoiceInputBackground(R.drawable.voice);
                    operationView.updateVoiceInputState(1);
                    break;
                case 2://语音监听中
                case 4:
                    operationView.updateVoiceInputBackground(R.drawable.voice_pressed);
                    break;
                case 3:
                    operationView.updateVoiceInputBackground(R.drawable.voice_pressed_cancel);
                    break;
                case 5:
                    PelvaraLog.info("语音助手", "识别中");
                    operationView.updateVoiceInputBackground(R.drawable.voice_recognize);
                    operationView.updateVoiceInputState(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置波动颜色
     *
     * @param state
     */
    private void setWaveColor(int state) {
        // handleTouchMove uses color 1 for listening and 2 for cancel; this does nothing while the
        // wave view is absent.
        if (null != waveView) {
            waveView.setPaintColor(state, true);
        }
    }

    String buildApiUrl(String action) {
        // The action is appended directly to the host, so the host must supply any separator;
        // action ec yields the host followed by ec.
        return Account.getInstance().getIAHost() + action;
    }

    /**
     * 发送消息到系统助手
     *
     * @param text
     */
    void sendVoiceMessage(String text, final ICorrectString correctString) {
        // Wraps text as type-0 chat content, sends it as a message to the user returned by
        // ContactDoc with target type 7, and passes the corrected text to correctString. Null text
        // or a null listener sends nothing.
        if (null == correctString || null == text) {
            return;
        }
        ChatContent textContent = new ChatContent();
        textContent.text = text;
        textContent.type = "0";
        final MqttMessageModel.SendMessageModel message = new MqttMessageModel.SendMessageModel();
        // id and uuid share one random UUID.
        message.id = message.uuid = UUID.randomUUID().toString();
        message.createdAt = System.currentTimeMillis() + "";
        message.sourceId = Account.getInstance().getUserId();
        message.targetId = ContactDoc.getInstance().getWeimiUser().getSId();
        message.tenantId = String.valueOf(ContactDoc.getOrgIdLong());
        message.targetType = "7";
        message.contentType = "0";
        message.content = Convert.toJson(textContent);
        PelvaraRestClient.IHttpResult callback = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String tip, JSONObject response, JSONArray array, String error) {
                if (null != response) {

                    String convertString = null;

                    try {
                        String rawContent = null;
                        JSONObject rawContentObject = null;

                        // The response's content field holds a JSON string whose own content field
                        // is the corrected text. Example: content {"content":"hi"} yields hi. A
                        // parse failure or empty value falls back to the original text.
                        rawContent = JsonHelp.getString(response, "content");

                        rawContentObject = new JSONObject(rawContent);

                        convertString = JsonHelp.getString(rawContentObject, "content");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (TextUtils.isEmpty(convertString)) {
                        convertString = text;
                    }

                    correctString.onCorrected(convertString);
                } else {
                    // With no response the original text is passed on unchanged, so the listener
                    // is called exactly once either way.
                    correctString.onCorrected(text);
                }
            }
        };

        PelvaraRestClient.postResult(context, buildApiUrl("ec"), null, Convert.toJson(message), callback);
    }

    /**
     * 取消语音识别
     */
    public void cancelRecognition() {
        // Only cancels while the recording flag is true.
        if (null != recognizer && recording) {
            recognizer.cancel();
        }
    }

    /**
     * 释放语音助手和操作
     */
    public void release() {
        // Drops references only; the views stay in their parents, so callers dismiss or remove
        // them separately.
        clearAssistantView();
        clearOperationView();
    }

    /**
     * 释放助手View
     */
    public void clearAssistantView() {
        if (null != assistantView) {
            assistantView = null;
        }
    }

    /**
     * 释放操作view
     */
    public void clearOperationView() {
        if (null != operationView) {
            operationView = null;
        }
    }

    /**
     * 设置录音状态
     *
     * @param recording
     */
    protected synchronized void setRecording(boolean recording) {
        // Synchronized because the pump thread reads the flag while recognizer callbacks and
        // startVoiceListening write it.
        this.recording = recording;
    }

    /**
     * 是否录音
     *
     * @return boolean
     */
    protected synchronized boolean isRecording() {
        return recording;
    }

    /**
     * 配置识别引擎
     */
    public void configureRecognizer() {
        // 清空参数
        recognizer.setParameter("params", null);
        // Called before every startListening, both for a new press and for each restart in
        // onResult and onError, so every session gets the same settings.
        recognizer.setParameter("vad_bos", "5000");//前端点检测
        // 设置音频来源为外部写入
        recognizer.setParameter("audio_source", "-1");
        recognizer.setParameter("vad_eos", "500");//后端点检测
    }

    /**
     * 开始语音会话
     */
    public void startSession() {
        // Resets all per-press flags and text before listening, so nothing from the previous press
        // carries over.
        countdownText = "";
        finishFlag = false;
        slideCancel = false;
        pressTooShort = false;
        hasError = false;
        recognizedText = "";
        updateListeningStatus(2, null);
        updateVoiceInputState(2);
        showWaveView();
        startVoiceListening();

        // startTime is taken after listening starts, and finishVoiceListening measures the
        // one-second minimum from it.
        startTime = System.currentTimeMillis();
        scheduleCountdown();
    }

    /**
     * 录音数据回调，复制后放入队列
     */
    @Override
    public void OnReceiveBytes(byte[] offset, int count) {
        // Copies the first count bytes into a new array so each queued chunk is its own array; a
        // count of zero or less adds nothing.
        if (count > 0) {
            byte[] result = new byte[count];

            System.arraycopy(offset, 0, result, 0, count);
            if (offset.length == 0) {
                return;
            }
            //录音流放入队列
            audioQueue.add(result);
        }
    }

    /**
     * 显示语音助手
     *
     * @param rootView
     */
    public void showVoiceAssistant(ViewGroup rootView) {

        if (null == assistantView) {
            assistantView = new VoiceAssistantView(rootView.getContext());
        }
        // RelativeLayout params place the assistant view above R.id.layout_send; the view itself
        // is created once and reused across calls.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 显示在发送栏之上
        params.addRule(RelativeLayout.ABOVE, R.id.layout_send);
        rootView.addView(assistantView, params);
        updateListeningStatus(1, null);
        assistantView.showListeningView();
    }

    /**
     * 显示操作View
     *
     * @param root
     * @param listener
     */
    public void attachVoiceOperationView(ViewGroup root, VoiceOperationView.OnVoiceOperationClickListener listener) {
        // The operation view carries id 1, so an earlier one in root is found and removed before a
        // new one is built. The listener, idle state and drafts are set up on every call.
        View existingView = root.findViewById(1);
        if (null != existingView) {
            root.removeView(existingView);
        }

        operationView = new VoiceOperationView(root.getContext());
        operationView.setId(1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.removeView(operationView);
        root.addView(operationView, params);
        operationView.setOnVoiceOperationClickListener(listener);
        this.updateVoiceInputState(1);
        updateListeningStatus(1, null);
        loadVoiceDraft();
    }

    /**
     * 开始语音交互
     */
    public void startVoiceListening() {
        // Order: set up the recorder and clear the queue, start the recorder feeding
        // OnReceiveBytes, configure and start the recognizer, then launch a new pump thread.
        // stopped is cleared first so the new thread does not exit at once.
        PelvaraLog.info("语音助手", "startVoiceListening");
        // 初始化录音机
        initRecorder();
        audioQueue.clear();
        //启动监听数据流
        setRecording(true);
        stopped = false;
        try {
            //启动录音机sdk
            IflyRecorder.getInstance().startRecoder(VoiceAssistantManager.this);
        } catch (IllegalStateException e) {
            // A recorder start failure is only logged; the recognizer still starts.
            e.printStackTrace();
        }
        configureRecognizer();
        recognizer.startListening(recognizerListener);
        //启动音频写入线程
        new Thread(audioPumpTask).start();
    }

    /**
     * 将录音数据写入识别引擎
     */
    private Runnable audioPumpTask = new Runnable() {
        @Override
        public void run() {
            // Loops until stopped is set. When the queue is empty it sleeps 5 ms and polls again;
            // after each write it sleeps 10 ms; while recording is false it sleeps 5 ms without
            // draining.
            while (true) {
                if (stopped) {
                    break;
                }
                if (isRecording()) {
                    byte[] buffer = audioQueue.poll();
                    if (buffer == null) {
                        PelvaraLog.debug(TAG, "no----data");
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    if (buffer.length >= 0) {
                        PelvaraLog.debug(TAG, "no----volume");
                        // The recognizer takes its audio from these writeAudio calls, since
                        // configureRecognizer sets audio_source to -1.
                        recognizer.writeAudio(buffer, 0, buffer.length);
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        PelvaraLog.debug(TAG, "no----checked");
                        recognizer.stopListening();
                        setRecording(false);
                    }
                } else {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * 终止语音交互
     */
    public void stopVoiceListening() {
        // Reached after the final result, on slide-cancel, or on a short press.
        PelvaraLog.info("语音助手", "stopVoiceListening");
        stopped = true;//停止语音发送任务
        // 1.取消识别会话
        if (null != recognizer) {
            recognizer.cancel();
        }
        try {
            //停止录音机sdk
            IflyRecorder.getInstance().stopRecorder();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The views return to idle before the outcome is decided.
        dismissVoiceAssistant();
        updateVoiceInputState(1);
        updateListeningStatus(1, null);

        // 2.上滑取消发送
        if (slideCancel || pressTooShort) {
            if (slideCancel) {
                ((ChatMessageActivity) context).onResultWithoutMessage();
            } else {
                Toast.makeText(context, R.string.voice_press_too_short, Toast.LENGTH_SHORT).show();
                ((ChatMessageActivity) context).onResultWithoutMessage();
            }
        } // 3.以正常方式发送语音
        else if (context instanceof ChatMessageActivity) {
            // Sends the accumulated text for correction; the activity receives the corrected or
            // raw text asynchronously.
            sendVoiceMessage(recognizedText, new ICorrectString() {
                @Override
                public void onCorrected(final String convertString) {
                    ((ChatMessageActivity) context).onResultMessageInfo(convertString);
                }
            });
        }
    }

    /**
     * 取消显示监听视图
     */
    public void dismissListeningView() {
        if (null != assistantView) {
            assistantView.dismissListeningView();
        }
    }

    /**
     * 取消显示语音助手视图
     */
    public void dismissVoiceAssistant() {
        // Hides the listening view before dismissing the assistant view itself.
        dismissListeningView();

        if (null != assistantView) {
            assistantView.dismiss();
        }
    }

    /**
     * 取消显示语音交互视图
     */
    public void dismissVoiceOperationView() {
        if (null != operationView) {
            operationView.dismiss();
        }
    }

    /**
     * Both attach-state callbacks are empty, so registering the manager as this listener changes
     * nothing.
     */
    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {

    }
}
