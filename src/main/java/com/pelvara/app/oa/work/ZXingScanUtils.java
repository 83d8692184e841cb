/*
 * Dispatches a scanned QR result to the matching screen. Chat group links are checked first, so a
 * group link on an http address never reaches the general router. Next, a fixed debugger page
 * opens in the hybrid view titled "调试". Any other http, https or wbg address goes to RoutePath.
 * Remaining text is shown as plain text. Empty results are ignored.
 */
package com.pelvara.app.oa.work;

import android.app.Activity;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.ChatApplyGroupActivity;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.core.schema.RoutePath;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.work.activity.ZXingScanTextActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.GroupObj;
import com.lanritor.libzxing.OnZxingResultListener;

import okhttp3.HttpUrl;

/**
 * 扫描二维码工具类
 */

public class ZXingScanUtils implements OnZxingResultListener {
    @Override
    public void onScanQRCodeSuccess(Activity context, String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        if (result.contains("/chat-QRCode/")) {
            joinGroup(context, result);
        } else if (isDebuggerUrl(result)) {
            HybridActivity.runActivity(context, "调试", result);
        } else {
            if (result.startsWith("http://")
                    || result.startsWith("https://")
                    || result.startsWith("wbg://")) {
                RoutePath.route(result);
            } else {
                ZXingScanTextActivity.runActivity(context, result);
            }
        }
    }

    /**
     * Requires an exact host and encoded path and ignores the query. HttpUrl.parse returns null
     * for non-http(s) input, so wbg links and plain text never match.
     */
    private static boolean isDebuggerUrl(String result) {
        HttpUrl httpUrl = HttpUrl.parse(result);
        return httpUrl != null
                && "developer.oa-app.example".equals(httpUrl.host())
                && "/debugger.html".equals(httpUrl.encodedPath());
    }

    /**
     * 加入群聊
     */
    private static void joinGroup(Activity context, String result) {
        // Returns silently when the scanned text is not a parseable http(s) URL.
        HttpUrl httpUrl = HttpUrl.parse(result);
        if (httpUrl == null) {
            return;
        }
        String groupId = httpUrl.queryParameter("groupId");
        String account = Account.getInstance().getUserId();
        if (GroupObj.isInGroup(groupId, account)) {
            ChatMessageActivity.openChatPanel(context, Contact.fromId(groupId).getFullName(), groupId, "1", 2);
            context.finish();
            App.showToast(R.string.already_in_group);
        } else {
            ChatApplyGroupActivity.runActivity(context, groupId, "", StringUtils.nullToEmpty(result.split("\\?")[0]));
        }
    }
}
