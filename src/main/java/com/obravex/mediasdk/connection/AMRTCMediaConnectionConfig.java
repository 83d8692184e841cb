/*
 * Holds the settings for a media connection, which can only be created through the nested Builder.
 * The Builder starts from fixed defaults, and each setter overwrites one value and returns the
 * same builder so calls can be chained. build() hands the builder to the private constructor,
 * which copies every field across. The config class itself has only getters, so its values cannot
 * be changed through this class after build().
 */
package com.obravex.mediasdk.connection;

import android.content.Context;

import com.obravex.mediasdk.render.AMRTCEglBase;

import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Read-only view of the values chosen on a Builder; the getters return exactly what build()
 * copied, with no checks or derived values.
 */
public class AMRTCMediaConnectionConfig {

    // simulcast
    private boolean useSimulcast;

    private boolean dataChannelFlag;

    private AMRTCMediaConnectionMode mediaConnectionMode;

    private boolean enableVideoHwAcceleration;

    private AMRTCEglBase eglBase;

    private Context context;

    private boolean captureToTexture;

    private boolean useSpeakerLouder;

    private boolean enableAudioProximity;

    private boolean isCongressMode;

    private OkHttpClient okHttpClient;

    private List<String> subscribeIds;

    private boolean enableSubscribeLimit;

    private boolean isOpenMic;

    private boolean isAudioEnable;

    private String clientType;

    private String mediaConfigs;

    private boolean enableBWE;

    private boolean enableLogger;

    /**
     * Reachable only from Builder.build(). Booleans, the mode and the strings are fixed at this
     * point. Context, eglBase, okHttpClient and subscribeIds are assigned by reference, so they
     * are the very objects passed to the builder setters.
     */
    private AMRTCMediaConnectionConfig(Builder builder) {
        this.useSimulcast = builder.useSimulcast;
        this.dataChannelFlag = builder.dataChannelFlag;
        this.mediaConnectionMode = builder.mediaConnectionMode;
        this.enableVideoHwAcceleration = builder.enableVideoHwAcceleration;
        this.eglBase = builder.eglBase;
        this.context = builder.context;
        this.captureToTexture = builder.captureToTexture;
        this.useSpeakerLouder = builder.useSpeakerLouder;
        this.enableAudioProximity = builder.enableAudioProximity;
        this.isCongressMode = builder.isCongressMode;
        this.okHttpClient = builder.okHttpClient;
        this.subscribeIds = builder.subscribeIds;
        this.enableSubscribeLimit = builder.enableSubscribeLimit;
        this.isOpenMic = builder.isOpenMic;
        this.isAudioEnable = builder.isAudioEnable;
        this.clientType = builder.clientType;
        this.mediaConfigs = builder.mediaConfigs;
        this.enableBWE = builder.enableBWE;
        this.enableLogger = builder.enableLogger;
    }

    public boolean isUseSimulcast() {
        return useSimulcast;
    }

    public boolean isDataChannelFlag() {
        return dataChannelFlag;
    }

    public AMRTCMediaConnectionMode getMediaConnectionMode() {
        return mediaConnectionMode;
    }

    public AMRTCEglBase getEglBase() {
        return eglBase;
    }

    public boolean isEnableVideoHwAcceleration() {
        return enableVideoHwAcceleration;
    }

    public Context getContext() {
        return context;
    }

    public boolean isCaptureToTexture() {
        return captureToTexture;
    }

    public boolean isUseSpeakerLouder() {
        return useSpeakerLouder;
    }

    public boolean isEnableAudioProximity() {
        return enableAudioProximity;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * False unless Builder.isCongressMode(true) was called.
     */
    public boolean isCongressMode() {
        return isCongressMode;
    }

    public boolean isEnableSubscribeLimit() {
        return enableSubscribeLimit;
    }

    /**
     * Null when Builder.subscribeIds was never called; otherwise the same list instance that was
     * passed to the builder.
     */
    public List<String> getSubscribeIds() {
        return subscribeIds;
    }

    public boolean isOpenMic() {
        return isOpenMic;
    }

    public boolean isAudioEnable() {
        return isAudioEnable;
    }

    public String getClientType() {
        return clientType;
    }

    public String getMediaConfigs() {
        return mediaConfigs;
    }

    public boolean isEnableBWE() {
        return enableBWE;
    }

    /**
     * Returns the value set by Builder.enableLogger, which is false by default.
     */
    public boolean isLoggerEnable() {
        return enableLogger;
    }

    /**
     * Defaults when a setter is never called: simulcast, data channel, texture capture, louder
     * speaker, audio proximity, open mic, audio and BWE are true. Congress mode and logger are
     * false. Video hardware acceleration and subscribe limit are false as Java defaults. eglBase,
     * context, okHttpClient, subscribeIds and mediaConfigs stay null. The mode is
     * AMRTCMediaConnectionModeClient.
     */
    public static final class Builder{

        private boolean useSimulcast = true;
        private boolean dataChannelFlag = true;
        private AMRTCMediaConnectionMode mediaConnectionMode = AMRTCMediaConnectionMode.AMRTCMediaConnectionModeClient;
        /**
         * Has no initializer, so it is false until enableVideoHwAcceleration(true) is called.
         */
        private boolean enableVideoHwAcceleration;
        private AMRTCEglBase eglBase;
        private Context context;
        private boolean captureToTexture = true;
        private boolean useSpeakerLouder = true;
        private boolean enableAudioProximity = true;
        private boolean isCongressMode = false;
        private OkHttpClient okHttpClient;
        private List<String> subscribeIds;
        private String mediaConfigs;
        /**
         * Has no initializer, so it is false unless set.
         */
        private boolean enableSubscribeLimit;

        private boolean isOpenMic = true;
        private boolean isAudioEnable = true;

        /**
         * Used whenever clientType(...) is not called; passing null to clientType replaces it with
         * null.
         */
        private String clientType = "Android_mediaSDK";
        private boolean enableBWE = true;

        private boolean enableLogger = false;

        /**
         * Like every setter below, the last call wins; e.g. useSimulcast(false) followed by
         * useSimulcast(true) builds a config with simulcast on.
         */
        public Builder useSimulcast(boolean useSimulcast) {
            this.useSimulcast = useSimulcast;
            return this;
        }

        public Builder dataChannelFlag(boolean dataChannelFlag) {
            this.dataChannelFlag = dataChannelFlag;
            return this;
        }

        public Builder mediaConnectionMode(AMRTCMediaConnectionMode mediaConnectionMode) {
            this.mediaConnectionMode = mediaConnectionMode;
            return this;
        }

        public Builder enableVideoHwAcceleration(boolean enableVideoHwAcceleration) {
            this.enableVideoHwAcceleration = enableVideoHwAcceleration;
            return this;
        }

        public Builder eglBase(AMRTCEglBase eglBase) {
            this.eglBase = eglBase;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder captureToTexture(boolean captureToTexture) {
            this.captureToTexture = captureToTexture;
            return this;
        }

        public Builder useSpeakerLouder(boolean useSpeakerLouder) {
            this.useSpeakerLouder = useSpeakerLouder;
            return this;
        }

        public Builder enableAudioProximity(boolean enableAudioProximity) {
            this.enableAudioProximity = enableAudioProximity;
            return this;
        }

        public Builder isCongressMode(boolean isCongressMode) {
            this.isCongressMode = isCongressMode;
            return this;
        }

        public Builder okHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public Builder subscribeIds(List<String> subscribeIds) {
            this.subscribeIds = subscribeIds;
            return this;
        }

        public Builder mediaConfigs(String mediaConfigs) {
            this.mediaConfigs = mediaConfigs;
            return this;
        }

        public Builder enableSubscribeLimit(boolean enableSubscribeLimit) {
            this.enableSubscribeLimit = enableSubscribeLimit;
            return this;
        }

        public Builder isOpenMic(boolean isOpenMic) {
            this.isOpenMic = isOpenMic;
            return this;
        }

        public Builder isAudioEnable(boolean isAudioEnable) {
            this.isAudioEnable = isAudioEnable;
            return this;
        }

        public Builder clientType(String clientType) {
            this.clientType = clientType;
            return this;
        }

        public Builder enableLogger(boolean enableLogger) {
            this.enableLogger = enableLogger;
            return this;
        }

        public Builder enableBWE(boolean enableBWE) {
            this.enableBWE = enableBWE;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several configs that share the same context, client and list objects.
         */
        public AMRTCMediaConnectionConfig build() {
            return new AMRTCMediaConnectionConfig(this);
        }
    }
}
