/*
 * Serializable bundle of server-supplied addresses, feature switches and a list of disabled
 * feature names, held in public fields. Strings and the array default to null and booleans to
 * false when a value is never set.
 */
package com.pelvara.lib.account.model;

import java.io.Serializable;

/**
 * 登录后服务器下发的应用配置：各服务地址、功能开关与禁用功能列表
 */
public class AppSetting implements Serializable {
    public String sslHttpApi;
    public String fileUri;
    public String qiniuUri;
    public String upMaster;
    public String upBackup;
    public String mqttUri;
    public String sslMqttUri;
    public String mqttTopic;
    public boolean reviewEnabled;
    public boolean crmEnabled;
    public boolean mailEnabled;
    public boolean agoraEnabled;
    public boolean openemail;
    public String marketingUrl;
    public String host;
    public String mobileUrl;
    public String sdkUrl;
    public String[] disabledFeatures;
    public boolean safeWaterMark;
    public String HZUID;
    public String mailBaseUrl;
    public String kaoqinHost;
    public String siriHost;
    public String docViewHost;
    public boolean subAccess;
}
