/*
 * Holds server-supplied configuration as public fields grouped into nested holders: MQTT endpoint
 * and topic, version and upgrade data, a device id and a free-user tip. Version turns its string
 * fields into typed answers: a force-upgrade flag, an int version code, and upgrade text and URL
 * that are never null.
 */
package com.pelvara.app.oa.work.model;

import com.facebook.common.internal.DoNotStrip;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;

@DoNotStrip
public class ServerConfig {
    public Mqtt mqtt;
    public Version version;
    public Device device;
    public FreeUserTip free;

    public static class FreeUserTip{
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
        /**
         * 提示信息
         */
        public String androidText;

        /**
         * 强制更新
         */
        public String forceUpdate;

        /**
         * 提醒频率
         */
        public String remindInterval;

        /**
         * 版本号
         */
        public String android;

        /**
         * 安装包MD5
         */
        public String apkMD5;

        /**
         * 安装包大小
         */
        public String apkSize;

        /**
         * 安装包下载链接
         */
        public String androidUrl;

        /**
         * 补丁包MD5
         */
        public String patchMD5;

        /**
         * 补丁包大小
         */
        public String patchSize;

        /**
         * 补丁包下载链接
         */
        public String patchUrl;

        /**
         * 兼容版本
         */
        public String compatVersion;

        /**
         * Only the exact string "1" counts as forced; null, "0", "true" or any other value returns
         * false.
         */
        public boolean isForceUpgrade() {
            return "1".equals(forceUpdate);
        }

        /**
         * Parsing is handed to StringUtils.toInt, so what a null or non-numeric version string
         * yields is decided there.
         */
        public int getVersionCode() {
            return StringUtils.toInt(android);
        }

        /**
         * Never returns null: a missing text becomes an empty string.
         */
        public String getUpgradeInfo() {
            if (androidText != null) {
                return androidText;
            }

            return "";
        }

        /**
         * Same rule as getUpgradeInfo: a missing URL becomes an empty string.
         */
        public String getUpgradeUrl() {
            if (androidUrl != null) {
                return androidUrl;
            }

            return "";
        }
    }
}
