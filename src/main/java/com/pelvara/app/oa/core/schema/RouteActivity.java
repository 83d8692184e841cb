/*
 * Acts as an invisible trampoline: it reads the command from the last path segment of its data URI
 * and starts the dialer or the SMS app with the phone query parameter. It finishes in onCreate
 * whatever happens; any other command, or no URI at all, starts nothing.
 */
package com.pelvara.app.oa.core.schema;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvara.lib.sdk.log.PelvaraLog;

/**
 * 执行 wbg://command/tel 和 wbg://command/sms：打开拨号或短信界面
 */
public class RouteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (data != null) {
            String phone = data.getQueryParameter("phone");
            String command = data.getLastPathSegment();
            Intent intent = null;
            if ("tel".equals(command)) {
                // A missing phone gives "tel:" with an empty number, so the dialer opens with no
                // number filled in.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone == null ? "" : phone)));
            } else if ("sms".equals(command)) {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
                String content = data.getQueryParameter("content");
                if (!TextUtils.isEmpty(content)) {
                    // sms_body prefills the message text, and only when content is non-empty.
                    intent.putExtra("sms_body", content);
                }
            }
            if (intent != null) {
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    PelvaraLog.logException(e);
                }
            }
        }
        finish();
    }
}
