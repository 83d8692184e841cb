/*
 * Records microphone audio and streams it to the iFlytek speech recognizer, building up the
 * recognized text until a finish or an error ends the run. startRecording resets the state, starts
 * IflyRecorder with this object as its listener, opens a recognizer session and starts a pump
 * thread. OnReceiveBytes queues copies of the audio chunks, and audioPumpTask takes them from the
 * queue and writes them to the recognizer. When a session ends normally, or with code 10118, a new
 * session is opened unless finishVoiceListening has set finishRequested. In that case
 * stopRecognition cancels everything and reports either the collected text or the error to the
 * callback. The recorder, pump and recognizer callbacks share the stopped and listening flags.
 */
package com.pelvara.app.oa.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.util.VoiceJsonParser;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.inputmethod.asr.vad.VadEngine;
import com.iflytek.util.IflyRecorder;
import com.iflytek.util.IflyRecorderListener;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Implements IflyRecorderListener so that the recorder delivers its audio chunks to
 * OnReceiveBytes.
 */
public class VoiceConvertWordUtil implements IflyRecorderListener {
    private static final String TAG = VoiceConvertWordUtil.class.getSimpleName();

    /**
     * When a callback is set, stopRecognition calls exactly one of these methods: onError if an
     * error other than 10118 occurred, otherwise onFinalString with the text built up over every
     * session.
     */
    public interface IFinalString {
        void onFinalString(String str);

        void onError(SpeechError error);
    }
    public interface VolumeListener {
        void onVolumeLevel(int level);
    }
    /**
     * The recorder callback fills this queue and the pump thread drains it, so it uses a lock-free
     * concurrent queue. It is created in initRecognizer and stays null if that method threw.
     */
    private ConcurrentLinkedQueue<byte[]> audioQueue = null;
    private VadEngine vadEngine = null;
    /**
     * Gates whether the pump polls the queue. It is only read and written through the synchronized
     * accessors.
     */
    private boolean listening = true;
    /**
     * Ends the pump loop. It is volatile because stopRecognition and finishVoiceListening set it
     * from other threads, and startRecording clears it before starting a new pump.
     */
    private volatile boolean stopped = false;
    private IFinalString finalStringCallback;
    private SpeechRecognizer speechRecognizer;
    private VolumeListener volumeListener;
    private String resultText;
    private SpeechError lastError;
    /**
     * finishRequested decides whether the end of a session restarts recognition or stops it.
     * hasError picks which callback method stopRecognition calls.
     */
    boolean finishRequested = false;
    boolean hasError = false;

    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            PelvaraLog.debug(TAG, "onBeginOfSpeech");
        }

        @Override
        public void onEndOfSpeech() {
            PelvaraLog.info(TAG, "onEndOfSpeech");
        }

        @Override
        public void onError(SpeechError error) {
            // A null error restarts through startListening, which calls startRecording(null). That
            // clears the callback and the accumulated text.
            if(error == null){
                startListening();
                return;
            }
            String errMsg = error.getErrorDescription();
            if (!TextUtils.isEmpty(errMsg)) {
                PelvaraLog.info(TAG, "录音 onError :" + error.getErrorCode() + "  " + error.getErrorDescription());
            }

            int errorCode = error.getErrorCode();
            // 10118 时继续录
            if (10118 == errorCode) {
                // Even on 10118 a requested finish wins: the run stops and reports what was
                // collected. Otherwise the parameters are reapplied and a new session starts, and
                // resultText is kept.
                if (finishRequested) {
                    stopRecognition();
                    return;
                }
                setRecognizerParams();
                speechRecognizer.startListening(recognizerListener);
                setListening(true);
            } else {
                // 其他情况关闭语音
                hasError = true;
                // Storing the error with hasError set makes stopRecognition deliver onError
                // instead of the text.
                lastError = error;
                stopRecognition();
            }
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            String text = VoiceJsonParser.parseResult(results.getResultString());
            // Pieces are appended to resultText, which resetResult sets to "", so the first append
            // gives just the text. The callback gets the whole text from stopRecognition.
            resultText = resultText + text;
            PelvaraLog.info(TAG, isLast + " 语音结果:" + resultText );
            // A last result only closes one session. Text from later sessions keeps being
            // appended, so "你好" followed by "世界" gives "你好世界".
            if(isLast){
                if(finishRequested){
                    PelvaraLog.info(TAG, "语音结束");
                    stopRecognition();
                }else {
                    setRecognizerParams();
                    speechRecognizer.startListening(recognizerListener);
                    setListening(true);
                }
            }
        }

        @Override
        public void onVolumeChanged(int i, byte[] data) {
            PelvaraLog.info(TAG, "volume:" + i );
            // Each volume level is forwarded unchanged when a listener has been set.
            if(volumeListener != null){
                volumeListener.onVolumeLevel(i);
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };
    // 从队列取出音频数据，在另一线程写入识别器
    private Runnable audioPumpTask = new Runnable() {
        @Override
        public void run() {
            // Polls until stopped is set. It sleeps 5 ms while the queue is empty or listening is
            // off, and 10 ms after each write.
            while (true) {
                if (stopped) {
                    break;
                }

                if (isListening()) {

                    byte[] vadData = audioQueue.poll();
                    if (vadData == null) {
                        PelvaraLog.debug(TAG, "no----data" );
                        try {
                            Thread.sleep((long) 5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    if(vadData.length >=0){
                        PelvaraLog.debug(TAG, "no----volume");
                        speechRecognizer.writeAudio(vadData, 0, vadData.length);
                        try {
                            Thread.sleep((long) 10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }else {
                        PelvaraLog.debug(TAG, "no----checked");
                        vadEngine.reset();
                        speechRecognizer.stopListening();
                        setListening(false);
                    }
                } else {
                    try {
                        Thread.sleep((long) 5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public VoiceConvertWordUtil(Context context) {
        try {

            // The app id comes from a string resource. A failure here is only printed, and the
            // recognizer is still created.
            SpeechUtility.createUtility(context, "appid=" + context.getString(R.string.voice_app_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        initRecognizer(context);
    }

    /**
     * Runs at the start of every recording so that text, error and finish state from a previous
     * run do not leak into the new one.
     */
    private void resetResult() {
        finishRequested = false;
        hasError = false;
        lastError = null;
        resultText = "";
    }

    private void initRecognizer(Context context) {
        try {
            // Any exception here is logged and swallowed, which leaves the later fields null.
            speechRecognizer = SpeechRecognizer.createRecognizer(context, null);

            vadEngine = VadEngine.getInstance();
            vadEngine.reset();
            audioQueue = new ConcurrentLinkedQueue<>();

        } catch (Exception e) {
            PelvaraLog.info(TAG, "Exception:" + e.getMessage());
            e.printStackTrace();
        }

    }

    @SuppressLint("InlinedApi")
    private void initRecorder() {

        // Only the last argument depends on the manufacturer. Only the non-Samsung branch catches
        // exceptions; on Samsung they propagate up to startRecording's catch.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            // samsung 手机type需要设为6
            IflyRecorder.getInstance().initRecoder(16000, 2, 2, 6);
        } else {
            try {
                IflyRecorder.getInstance().initRecoder(16000, 2, 2, 1);
            } catch (Exception e) {
                PelvaraLog.info(TAG, "" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Applied before every startListening call, including restarts, so each session gets the same
     * settings.
     */
    private void setRecognizerParams() {

        speechRecognizer.setParameter("params", null);
        speechRecognizer.setParameter("vad_bos", "5000");
        speechRecognizer.setParameter("timeout", "15000");
        speechRecognizer.setParameter("audio_source", "-1");
        speechRecognizer.setParameter("vad_eos", "500");
    }

    private void stopRecognition() {
        // stopped is set first so the pump thread stops writing before the recognizer is
        // cancelled. Recorder exceptions are swallowed so the callback is still reached.
        stopped = true;
        if (speechRecognizer != null) {
            speechRecognizer.cancel();
        }
        try {
            IflyRecorder.getInstance().stopRecorder();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (finalStringCallback != null) {
            if (hasError) {
                finalStringCallback.onError(lastError);
            } else {
                finalStringCallback.onFinalString(resultText);
            }
        }
    }

    /**
     * when recorder has data, the interface will be called
     */
    @Override
    public void OnReceiveBytes(byte[] data, int length) {

        // Copies exactly length bytes into a new array, so each queued chunk has its own buffer of
        // the right size. A length of zero or less queues nothing.
        if (length > 0) {

            byte[] temp = new byte[length];
            System.arraycopy(data, 0, temp, 0, length);
            if(data.length == 0){
                return;
            }
            audioQueue.add(temp);
        }

    }

    /**
     * stopListening lets the recognizer deliver its last result. onResult then sees
     * finishRequested and calls stopRecognition, which reports the text. Setting stopped also ends
     * the pump thread.
     */
    public void finishVoiceListening() {
        PelvaraLog.info(TAG, "录音结束 finishVoiceListening");
        finishRequested = true;
        stopped = true;
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
    }

    /**
     * Replaces any callback given to startRecording, so the result goes only to cb.
     */
    public void finishWithCallback(IFinalString cb) {
        finalStringCallback = cb;
        finishVoiceListening();
    }

    /**
     * Synchronized so that changes made in recognizer callbacks are seen by the pump thread.
     */
    protected synchronized boolean isListening() {
        return this.listening;
    }

    protected synchronized void setListening(boolean value) {
        this.listening = value;
    }

    public void setVolumeListener(VolumeListener volumeListener){
        this.volumeListener = volumeListener;
    }

    /**
     * Starts a run with no callback, so its text is never reported.
     */
    public void startListening() {
        startRecording(null);

    }

    /**
     * The order matters. resetResult runs before the callback is set, stale chunks are cleared,
     * and stopped is cleared before the pump starts, or the pump would exit at once. Each call
     * starts a new pump thread. An exception, such as the one from a null audioQueue, is only
     * logged.
     */
    public void startRecording(IFinalString cb) {
        PelvaraLog.info(TAG, "开始录音");
        try {
            resetResult();
            initRecorder();
            finalStringCallback = cb;

            audioQueue.clear();
            setListening(true);
            stopped = false;

            // 启动录音器
            IflyRecorder.getInstance().startRecoder(this);
            setRecognizerParams();
            speechRecognizer.startListening(recognizerListener);
            new Thread(audioPumpTask).start();

        } catch (Exception e) {
            PelvaraLog.info(TAG, e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Clearing the callback first makes stopRecognition stop without reporting any result.
     */
    public void stopVoice() {
        PelvaraLog.info(TAG, "stopVoice");
        finalStringCallback = null;
        stopRecognition();
    }

}
