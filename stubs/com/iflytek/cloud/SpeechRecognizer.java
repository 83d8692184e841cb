// Stand-in for the iFlytek speech SDK (speech input, not served by any registry): the recogniser takes the audio that
// the app writes and reports its volume; recognition is the vendor's cloud engine, which is absent,
// so a session ends with an error instead of text.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    public static final int ERROR_ENGINE_NOT_AVAILABLE = 21001;
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            initListener.onInit(0);
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onBeginOfSpeech();
        }
        return 0;
    }

    public int writeAudio(byte[] buffer, int offset, int length) {
        RecognizerListener l = listener;
        if (l == null) {
            return -1;
        }
        long sum = 0;
        int samples = 0;
        for (int i = offset; i + 1 < offset + length; i += 2) {
            short s = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            sum += (long) s * s;
            samples++;
        }
        double rms = samples == 0 ? 0 : Math.sqrt(sum / (double) samples);
        l.onVolumeChanged((int) Math.min(30, rms * 30 / 32768), buffer);
        return 0;
    }

    public void stopListening() {
        RecognizerListener l = listener;
        listener = null;
        if (l != null) {
            l.onEndOfSpeech();
            l.onError(new SpeechError(ERROR_ENGINE_NOT_AVAILABLE, "speech recognition engine is not available"));
        }
    }

    public void cancel() {
        listener = null;
    }
}
