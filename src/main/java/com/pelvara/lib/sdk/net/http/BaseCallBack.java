/*
 * Turns OkHttp's asynchronous results into calls on the client's success, fail, unauthorized and
 * unsupported-version callbacks, delivered on the main thread. onFailure and onResponse run on
 * OkHttp's thread. They reduce each outcome to a kind, HTTP code, status, message and data, then
 * post a ResponseRunnable to a main-looper Handler. The runnable drops delivery when
 * TagUtils.isContextValid rejects the context, and otherwise picks callbacks from the status and
 * kind. Kind 1 means a transport failure, kind 2 an empty or unparsable body, and any other kind
 * is the HTTP code.
 */
package com.pelvara.lib.sdk.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.TagUtils;
import com.pelvara.lib.sdk.net.callback.AbsCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseCallBack implements okhttp3.Callback, AbsCallback {

    private Context context;

    private Handler handler;

    public PelvaraRestClient.SuccessCallBack successCallBack;

    public PelvaraRestClient.FailCallBack failCallBack;

    public PelvaraRestClient.UnauthorizedCallBack unauthorizedCallBack;

    public PelvaraRestClient.UnsupportedVersionCallback unsupportedVersionCallback;

    public BaseCallBack(Context context, PelvaraRestClient.SuccessCallBack successCallBack,
                        PelvaraRestClient.FailCallBack failCallBack, PelvaraRestClient.UnauthorizedCallBack unauthorizedCallBack,
                        PelvaraRestClient.UnsupportedVersionCallback unsupportedVersionCallback) {
        // Binding the Handler to the main looper makes every callback run on the UI thread,
        // whichever thread OkHttp reports from.
        handler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.successCallBack = successCallBack;
        this.failCallBack = failCallBack;
        this.unauthorizedCallBack = unauthorizedCallBack;
        this.unsupportedVersionCallback = unsupportedVersionCallback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        String msg = e.getMessage();
        // A failure whose message is "Canceled" posts nothing, so cancelled calls reach no
        // callback at all. A null message is still delivered, since equals is called on the
        // literal.
        if (!"Canceled".equals(e.getMessage())) {
            if (PelvaraRestClient.debug) {
                PelvaraLog.error("NET_LOG", String.format("url[%s]:msg[%s]:Exception[%s]", call.request().url().toString(),
                        "\u8bf7\u6c42\u5931\u8d25\uff01", msg));
            }
            // Uses the short constructor, so status stays null, the "-1" check in run fails and
            // the switch takes case 1.
            handler.post(new ResponseRunnable(1, msg));
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The whole body is read as a string on OkHttp's thread before anything is dispatched.
        String msg = response.body().string();
        if (PelvaraRestClient.debug) {
            PelvaraLog.info("NET_LOG", String.format("url[%s]:code[%d]\n%s", call.request().url().toString(), response.code(), msg));
        }
        dispatchResponse(msg, response.code());
        response.body().close();
    }

    // Parses the body; kind 2 marks an empty or unparsable body, otherwise kind is the HTTP code.
    private void dispatchResponse(String msg, int code) {
        int id;
        String status;
        String message;
        // Starts as a plain Object rather than null, so a success callback still gets a non-null
        // data value when the JSON has no "data" key.
        Object data = new Object();
        if (msg == null || TextUtils.isEmpty(msg)) {
            id = 2;
            status = "-3";
            message = "\u8bf7\u6c42\u9519\u8bef";
        } else {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                id = code;
                // A missing status becomes "-2". getString also converts a number, so {"status":0}
                // gives "0".
                status = jsonObject.has("status") ? jsonObject.getString("status") : "-2";
                message = jsonObject.has("message") ? jsonObject.getString("message") : "\u672a\u77e5\u7684\u9519\u8bef";
                if (jsonObject.has("data")) {
                    data = jsonObject.get("data");
                }
            } catch (JSONException e) {
                // A body that is not a JSON object is reported as kind 2, whatever the HTTP code
                // was.
                id = 2;
                status = "-6";
                message = "\u7f51\u7edc\u670d\u52a1\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
            }
        }
        handler.post(new ResponseRunnable(id, code, status, message, data));
    }

    private class ResponseRunnable implements Runnable {
        private int kind;
        private int httpCode;
        private String status;
        private String message;
        private Object data;

        public ResponseRunnable(int kind, int httpCode, String status, String message, Object data) {
            this.kind = kind;
            this.httpCode = httpCode;
            this.status = status;
            this.message = message;
            this.data = data;
        }

        /**
         * Leaves httpCode at 0 and status and data at null. This is used only for transport
         * failures.
         */
        public ResponseRunnable(int kind, String message) {
            this.kind = kind;
            this.message = message;
        }

        @Override
        public void run() {
            PelvaraLog.traceBegin("HttpProcess::run");
            // The trace is ended before the early return so begin and end calls stay paired.
            if (!TagUtils.isContextValid(context)) {
                PelvaraLog.traceEnd("HttpProcess::run");
                return;
            }
            // Status "-1" signals an unsupported client version.
            if ("-1".equals(status)) {
                // A 200 or 401 response with status "-1" both fires this callback and reports a
                // failure, and it never reaches the switch.
                unsupportedVersionCallback.onUnsupportedVersion(httpCode, status, message);
                failCallBack.onFail(context, httpCode, status, message);
            } else {
                switch (kind) {
                    case 1:
                        failCallBack.onFail(context, 1, "-5", "\u60a8\u5f53\u524d\u7684\u7f51\u7edc\u72b6\u51b5\u4e0d\u4f73\u6216\u8005\u4e0d\u53ef\u7528");
                        break;
                    case 200:
                    case 201:
                        // A 200 or 201 response counts as success only with status "0". For
                        // example, 200 with status "3" goes to onFail with code 200.
                        if ("0".equals(status)) {
                            successCallBack.dispatchResult(status, data);
                        } else {
                            failCallBack.onFail(context, httpCode, status, message);
                        }
                        break;
                    case 401:
                        // Only the unauthorized callback runs here; failCallBack is not called.
                        unauthorizedCallBack.onUnauthorized(401, status, message);
                        break;
                    case 2:
                        // The parsed status and message are replaced by "-6" and a fixed text, but
                        // the real HTTP code is kept.
                        failCallBack.onFail(context, httpCode, "-6", "\u7f51\u7edc\u670d\u52a1\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                        break;
                    default:
                        // Any other code, such as 500, passes the server's own status and message
                        // through.
                        failCallBack.onFail(context, httpCode, status, message);
                        break;
                }
            }
            PelvaraLog.traceEnd("HttpProcess::run");
        }
    }
}
