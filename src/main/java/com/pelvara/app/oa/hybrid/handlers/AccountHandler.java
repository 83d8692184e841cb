/*
 * Answers a page request for the current account's profile. The incoming parameters are ignored,
 * and the callback immediately receives the id, avatar, name and job read from the Account
 * singleton.
 */
package com.pelvara.app.oa.hybrid.handlers;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.hybrid.JsHandler;

import org.json.JSONException;
import org.json.JSONObject;

@JsHandler
public class AccountHandler extends BaseHandler<JSONObject> {

    public AccountHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    private NativeResponse buildResponse() {
        Account account = Account.getInstance();
        JSONObject data = new JSONObject();
        // If a put fails, the error is logged and the fields added so far are still returned as a
        // success.
        try {
            data.put("id", account.getUserId());
            data.put("avatar", account.getAvatar());
            data.put("name", account.getUserName());
            data.put("job", account.getJobTitle());
        } catch (JSONException e) {
            PelvaraLog.error(TAG, e.toString());
        }
        return NativeResponse.withData(data);
    }

    @Override
    public void handle(WBGWebView webView, JSONObject jsonObject, JSCallback callback, String tag) {
        callback.invoke(buildResponse());
    }
}
