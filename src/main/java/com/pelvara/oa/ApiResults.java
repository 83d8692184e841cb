package com.pelvara.oa;

import android.content.Context;
import android.widget.Toast;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Small checks shared by the screens' server callbacks: success is status 0; a failure is told
 * with the server's message, or the given fallback text.
 */
final class ApiResults {
    private ApiResults() {
    }

    static boolean ok(BasicResponse response) {
        return response != null && response.status == 0;
    }

    static String message(BasicResponse response, String fallback) {
        return response != null && response.msg != null && response.msg.length() > 0 ? response.msg : fallback;
    }

    static void toastFailure(Context context, BasicResponse response) {
        if (context != null) {
            Toast.makeText(context, message(response, context.getString(R.string.network_connect_error)),
                    Toast.LENGTH_SHORT).show();
        }
    }

    static void toast(Context context, String text) {
        if (context != null && text != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
