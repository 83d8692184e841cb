package org.webrtc;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in on the JVM for the native side of MediaConfigureParamters (the media engine's
 * library, which Robolectric cannot load): parse() keeps the device media config that the meeting
 * service sends (getclientconfig's mediaSDKConfig, a JSON object with videoWidth, videoHeight,
 * videoFps, audioSource, audioSampleRate, slsLog, slsLogMaxBytes, hwEncode264, hwDecode264) and the
 * getters answer from it, or the engine's defaults (640x480 at 15 fps, voice-communication source
 * at 48 kHz, no SLS log, software codecs) for what it does not name.
 */
@Implements(MediaConfigureParamters.class)
public class ShadowMediaConfigureParamters {

    private static JsonObject config = new JsonObject();

    @Resetter
    public static void reset() {
        config = new JsonObject();
    }

    @Implementation
    protected static boolean nativeParse(String json) {
        try {
            config = new JsonParser().parse(json).getAsJsonObject();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static int value(String key, int fallback) {
        return config.has(key) ? config.get(key).getAsInt() : fallback;
    }

    private static boolean flag(String key) {
        return config.has(key) && config.get(key).getAsBoolean();
    }

    @Implementation
    protected static int nativeGetConfigVideoWidth() {
        return value("videoWidth", 640);
    }

    @Implementation
    protected static int nativeGetConfigVideoHeight() {
        return value("videoHeight", 480);
    }

    @Implementation
    protected static int nativeGetConfigVideoFps() {
        return value("videoFps", 15);
    }

    @Implementation
    protected static int nativeGetAudioSource() {
        return value("audioSource", 7);
    }

    @Implementation
    protected static int nativeGetAudioSampleRate() {
        return value("audioSampleRate", 48000);
    }

    @Implementation
    protected static boolean nativeEnableWebrtcSlsLog() {
        return flag("slsLog");
    }

    @Implementation
    protected static int nativeWebrtcSlsLogMaxBytes() {
        return value("slsLogMaxBytes", 0);
    }

    @Implementation
    protected static boolean nativeUseHardwareEncode264() {
        return flag("hwEncode264");
    }

    @Implementation
    protected static boolean nativeUseHardwareDecoder264() {
        return flag("hwDecode264");
    }
}
