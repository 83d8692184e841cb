/*
 * Carries one login outcome as an int status, meant to match one of the three constants.
 */
package com.pelvara.app.oa.account.model;

import com.facebook.common.internal.DoNotStrip;

@DoNotStrip
public class LoginEvent {
    public static final int LOGIN_SUCCEED = 1, LOGIN_CANCLED = 2, LOGIN_FAILED = 3;
    public final int loginStatus;

    public LoginEvent(int loginStatus) {
        this.loginStatus = loginStatus;
    }
}
