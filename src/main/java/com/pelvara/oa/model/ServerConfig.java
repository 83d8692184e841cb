package com.pelvara.oa.model;

import java.io.Serializable;

/**
 * The "data" of the server's config answer (ConfigApi), filled by Gson: the MQTT endpoint, the
 * latest client version, the device id and the free-user tip to show.
 */
public class ServerConfig {
    public Mqtt mqtt;
    public Version version;
    public Device device;
    public FreeUserTip free;

    /** A tip for users of the free edition; tipType names a FreeUserTipDialog.FreeUserTipType. */
    public static class FreeUserTip implements Serializable {
        public String tipType;
        public String title;
        public String content;
    }

    public static class Mqtt {
        public String uri;
        public String sslUri;
        public String topic;
    }

    public static class Device {
        public String id;
    }

    public static class Version implements Serializable {
        public String androidText;
        /** "1" when the update is forced. */
        public String forceUpdate;
        public String remindInterval;
        /** Version code. */
        public String android;
        public String apkMD5;
        public String apkSize;
        public String androidUrl;
        public String compatVersion;

    }
}
