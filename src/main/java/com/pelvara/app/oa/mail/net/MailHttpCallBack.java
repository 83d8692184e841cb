package com.pelvara.app.oa.mail.net;

import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理邮箱的登录失效 自动重新获取 只获取3次
 */
public abstract class MailHttpCallBack implements PelvaraRestClient.IHttpResult {

    /**
     * Static, so the counter is shared by every callback instance, not kept per request.
     */
    private static int retryCount = 3;

    @Override
    public final void onResult(String response, JSONObject jsonResponse, JSONArray jsonArray, String errorMsg) {
        onBeforeResult();
        // Starting from 3, the first two consecutive auth errors stop after the EventBus call with
        // "UNAUTH" and skip onMailResult. The third error is passed through.
        if("UNAUTH".equals(errorMsg) || "mberr-101".equals(errorMsg)){
            retryCount--;
            if(retryCount>0){
                EventBus.getDefault().post("UNAUTH");
                return;
            }
        }
        // Any result that reaches here resets the counter, so only consecutive auth errors count.
        retryCount =3;
        onMailResult(response, jsonResponse, jsonArray, errorMsg);
    }

    public void onBeforeResult(){

    }

    public abstract void onMailResult(String response, JSONObject jsonResponse, JSONArray jsonArray, String errorMsg);
}
