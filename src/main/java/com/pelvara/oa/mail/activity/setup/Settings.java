/*
 * Integer codes for the outcome of an account settings check: 0 is success, and 1 to 3 name the
 * kind of failure.
 */
package com.pelvara.oa.mail.activity.setup;

/**
 * Results of checking a new account's settings.
 */
final class Settings {
    static final int EMAIL_SETTING_CHECK_SUCCESS = 0;
    static final int EMAIL_SETTING_CHECK_NETWORK_ERROR = 1;
    static final int EMAIL_SETTING_CHECK_LOGON_ERROR = 2;
    static final int EMAIL_SETTING_CHECK_UNKNOWN_ERROR = 3;

    private Settings() {
    }
}
