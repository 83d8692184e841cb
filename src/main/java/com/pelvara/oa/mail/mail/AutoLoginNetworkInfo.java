package com.pelvara.oa.mail.mail;

/**
 * A Wi-Fi network (by SSID) on which the mailbox logs in by itself.
 */
public class AutoLoginNetworkInfo {
    public String ssid;
    public boolean isAutoLogin;
}
