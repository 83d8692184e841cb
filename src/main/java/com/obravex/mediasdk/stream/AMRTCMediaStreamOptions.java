/*
 * Immutable description of one stream. AMRTCMediaStream reads it to decide whether the stream is
 * local, which tracks initStream creates, which camera, capture size and rate to request from the
 * factory, and whether the stream is main or screen. The private constructor copies every value
 * from a Builder, so an options object never changes after build().
 */
package com.obravex.mediasdk.stream;

/**
 * Description of a stream: its id, whether it is local, its media and, for video, the capture
 * format. Built only through Builder.
 */
public class AMRTCMediaStreamOptions {
    /**
     * May be null when the Builder's id was never set; it becomes the stream id and the base of
     * the track ids.
     */
    private final String id;
    private final boolean local;
    private final boolean audio;
    private final boolean video;
    /**
     * Kept as given, null included; AMRTCMediaStream treats null as "main".
     */
    private final String mtype;
    private final String display;
    private final int vWidth;
    private final int vHeight;
    private final int vFps;
    private final boolean useBackCamera;
    private final boolean useBeaty;

    private AMRTCMediaStreamOptions(Builder builder) {
        this.id = builder.id;
        this.local = builder.local;
        this.audio = builder.audio;
        this.video = builder.video;
        this.mtype = builder.mtype;
        this.display = builder.display;
        this.vWidth = builder.vWidth;
        this.vHeight = builder.vHeight;
        this.vFps = builder.vFps;
        this.useBackCamera = builder.useBackCamera;
        this.useBeaty = builder.useBeaty;
    }

    public String getId() {
        return id;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isVideo() {
        return video;
    }

    /**
     * "main" for a camera stream, "screen" for a screen share; null when not given.
     */
    public String getMtype() {
        return mtype;
    }

    public String getDisplay() {
        return display;
    }

    public int getvWidth() {
        return vWidth;
    }

    public int getvHeight() {
        return vHeight;
    }

    public int getvFps() {
        return vFps;
    }

    public boolean isUseBackCamera() {
        return useBackCamera;
    }

    public boolean isUseBeaty() {
        return useBeaty;
    }

    /**
     * Defaults: a remote stream with audio and video, 640x480 at 15 fps from the front camera.
     */
    public static final class Builder {
        private String id;
        /**
         * False by default, so an options object describes a remote stream unless local(true) is
         * called.
         */
        private boolean local;
        private boolean audio = true;
        private boolean video = true;
        private String mtype;
        private String display;
        private int vWidth = 640;
        private int vHeight = 480;
        private int vFps = 15;
        /**
         * False selects the front camera.
         */
        private boolean useBackCamera;
        private boolean useBeaty;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder local(boolean local) {
            this.local = local;
            return this;
        }

        public Builder audio(boolean audio) {
            this.audio = audio;
            return this;
        }

        public Builder video(boolean video) {
            this.video = video;
            return this;
        }

        public Builder mtype(String mtype) {
            this.mtype = mtype;
            return this;
        }

        public Builder display(String display) {
            this.display = display;
            return this;
        }

        /**
         * A value of 0 or less keeps the default.
         */
        public Builder vWidth(int vWidth) {
            if (vWidth > 0) {
                this.vWidth = vWidth;
            }
            return this;
        }

        /**
         * Same rule as vWidth: 0 or a negative value keeps 480.
         */
        public Builder vHeight(int vHeight) {
            if (vHeight > 0) {
                this.vHeight = vHeight;
            }
            return this;
        }

        /**
         * Same rule: values of 0 or less keep the default, e.g. vFps(0) leaves 15 fps.
         */
        public Builder vFps(int vFps) {
            if (vFps > 0) {
                this.vFps = vFps;
            }
            return this;
        }

        /**
         * Each call makes a new options object from the builder's current values; changing the
         * builder afterwards does not affect objects already built.
         */
        public AMRTCMediaStreamOptions build() {
            return new AMRTCMediaStreamOptions(this);
        }
    }
}
