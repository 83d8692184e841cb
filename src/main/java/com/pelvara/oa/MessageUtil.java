package com.pelvara.oa;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.oa.sdk.net.http.Response;

/**
 * Short messages of the reimbursement and password screens: a toast with the given text, or with
 * the server's message of a failed reply (a general network error text when there is none).
 */
final class MessageUtil {
    private MessageUtil() {
    }

    static void show(Context context, String text) {
        showToast(context, text);
    }

    static void showMessage(Context context, String text) {
        showToast(context, text);
    }

    static void showToast(Context context, String text) {
        if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    static void showError(Context context, Response.Meta meta) {
        if (context == null) {
            return;
        }
        String text = meta != null ? meta.getMessage() : null;
        showToast(context, TextUtils.isEmpty(text) ? context.getString(R.string.network_connect_error) : text);
    }
}
