/*
 * Holds one hot-fix status report: user and tenant ids, stored patch version, platform, device and
 * app version, a State code and a message. HotFix.reportStatus assembles it through Builder, while
 * the public no-arg constructor lets HotFixStatisticTypeAdapter create an instance and fill fields
 * directly when reading JSON.
 */
package com.pelvara.app.oa.hotfix;

import com.lanritor.gson.JsonSerializable;

@JsonSerializable
public class HotFixStatistic {
    long   userId;
    long   tenantId;
    String version;
    String platform   = "Android";
    String deviceName;
    String appVersion;
    int    status;
    String message;

    private HotFixStatistic(Builder builder) {
        userId = builder.userId;
        tenantId = builder.tenantId;
        version = builder.version;
        // The "Android" initializer is overwritten here with Builder.platform, which stays null
        // unless platform() was called; only no-arg instances keep the default.
        platform = builder.platform;
        deviceName = builder.deviceName;
        appVersion = builder.appVersion;
        status = builder.status;
        message = builder.message;
    }


    public HotFixStatistic() {
    }


    static Builder builder() {
        return new Builder();
    }

    /**
     * Codes for the status field: 0 and 1 come from the download step in HotFix, 2 from
     * WbgPatchListener and 3 from both WbgPatchListener and WbgLoadReporter. These are public
     * static non-final fields, so assigning one anywhere changes what every later report sends.
     */
    public static class State {
        public static int downloadSuccess = 0;
        public static int downloadFailure = 1;
        public static int patchSuccess = 2;
        public static int patchFailure = 3;
        public static int other = 4;
    }


    /**
     * Each setter returns this for chaining; fields never set keep Java defaults (0 or null), and
     * build copies them all into a new statistic.
     */
    public static final class Builder {
        private long userId;
        private long tenantId;
        private String version;
        private String platform;
        private String deviceName;
        private String appVersion;
        private int status;
        private String message;

        private Builder() {
        }


        public Builder userId(long val) {
            userId = val;
            return this;
        }


        public Builder tenantId(long val) {
            tenantId = val;
            return this;
        }


        public Builder version(String val) {
            version = val;
            return this;
        }


        public Builder platform(String val) {
            platform = val;
            return this;
        }


        public Builder deviceName(String val) {
            deviceName = val;
            return this;
        }


        public Builder appVersion(String val) {
            appVersion = val;
            return this;
        }


        public Builder status(int val) {
            status = val;
            return this;
        }


        public Builder message(String val) {
            message = val;
            return this;
        }


        public HotFixStatistic build() {
            return new HotFixStatistic(this);
        }
    }
}
