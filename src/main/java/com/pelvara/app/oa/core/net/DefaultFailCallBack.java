/*
 * Handles each failed request by logging its fail code, HTTP code and message under NET_LOG, then
 * showing the message as a short toast.
 */
package com.pelvara.app.oa.core.net;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

/**
 * 请求失败的全局回调：记录错误并提示服务器返回的信息
 */
public class DefaultFailCallBack implements PelvaraRestClient.FailCallBack {
    @Override
    public void onFail(Context context, int failCode, String http_code, String fail_msg) {
        PelvaraLog.debug("NET_LOG", "[fail code = %d,http code = %s,fail msg = %s]", failCode, http_code, fail_msg);
        // No toast is shown without a context or when the server gave no message, but the log line
        // is still written.
        if (context != null && !TextUtils.isEmpty(fail_msg)) {
            Toast.makeText(context, fail_msg, Toast.LENGTH_SHORT).show();
        }
    }
}
