/*
 * Reacts to an unauthorized response from the REST client by logging the user out from the current
 * activity. The server's message is shown unless the current time is within ten seconds of
 * WbgApplicationLike.showMultiTime. With no current activity, it only sets
 * WbgApplicationLike.doLogout.
 */
package com.pelvara.app.oa.core.net;

import android.app.Activity;
import android.widget.Toast;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;

/**
 * 未授权时回调：提示错误信息并退出登录
 */
public class BaseUnauthorizedCallBack implements PelvaraRestClient.UnauthorizedCallBack {

    @Override
    public void onUnauthorized(int httpCode, String statusCode, String errorMsg) {
        Activity activity = App.getCurrentActivity();
        if (activity != null) {
            // The difference is checked in both directions, so the timestamp can be up to 10 s in
            // the past or future. For example, 4000 ms gives no toast and 12000 ms shows one.
            long fromLogoutTime = System.currentTimeMillis() - WbgApplicationLike.showMultiTime;
            if (fromLogoutTime < -10 * 1000 || fromLogoutTime > 10 * 1000) {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
            }
            Account.doLogout(activity);
        } else {
            WbgApplicationLike.doLogout = true;
        }
    }
}
