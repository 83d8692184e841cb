/*
 * Shows a native dialog when the web page's JavaScript asks for one, and reports which button was
 * tapped. handle builds a MaterialDialog from Params and maps up to three labels onto the dialog's
 * neutral, negative and positive buttons. Each button listener and the cancel listener answer the
 * same JSCallback through buildResponse. The reported index equals the label's position in
 * buttonLabels, and -1 means the dialog was cancelled.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.hybrid.JsHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JsHandler
public class AlertDialogHandler extends BaseHandler<AlertDialogHandler.Params> {

    public AlertDialogHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    /**
     * Wraps the index as {"buttonIndex": n}. A JSONException is only logged, so a response is
     * still sent, holding whatever the object contains.
     */
    private NativeResponse buildResponse(int buttonIndex) {
        JSONObject object = new JSONObject();
        try {
            object.put("buttonIndex", buttonIndex);
        } catch (JSONException e) {
            PelvaraLog.info(TAG, e.toString());
        }
        return NativeResponse.withData(object);
    }

    @Override
    public void handle(WBGWebView view, final Params params, final JSCallback callback, String action) {
        // handle returns right after show, and the result arrives later from one of the listeners
        // set below.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity);
        // An empty or missing title or message is left off rather than shown blank.
        if (!TextUtils.isEmpty(params.title)) {
            builder.title(params.title);
        }
        if (!TextUtils.isEmpty(params.message)) {
            builder.content(params.message);
        }
        List<String> buttonLabels = params.buttonLabels;
        // A null or empty list falls through to the single default button in the else branch.
        if (buttonLabels != null && buttonLabels.size() > 0) {
            if (buttonLabels.size() == 1) {
                builder.positiveText(buttonLabels.get(0));
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        callback.onResult(buildResponse(0));
                    }
                });
            } else if (buttonLabels.size() == 2) {
                // With two labels the first goes to the negative button, so ["No", "Yes"] reports
                // 0 for No and 1 for Yes.
                builder.negativeText(buttonLabels.get(0));
                builder.positiveText(buttonLabels.get(1));
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        callback.onResult(buildResponse(0));
                    }
                });
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        callback.onResult(buildResponse(1));
                    }
                });
            } else if (buttonLabels.size() > 2) {
                // With three or more labels only the first three are used, as neutral, negative
                // and positive; a fourth label is never shown.
                builder.neutralText(buttonLabels.get(0));
                builder.negativeText(buttonLabels.get(1));
                builder.positiveText(buttonLabels.get(2));
                builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        callback.onResult(buildResponse(0));
                    }
                });
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        callback.onResult(buildResponse(1));
                    }
                });
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        callback.onResult(buildResponse(2));
                    }
                });
            }
        } else {
            // With no labels, a single button shows the app's localized okay text and reports
            // index 0.
            builder.positiveText(R.string.okay_action);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    callback.onResult(buildResponse(0));
                }
            });
        }
        // A cancel reports -1, so the page can tell it apart from every button index.
        builder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onResult(buildResponse(-1));
            }
        });
        builder.build().show();
    }

    /**
     * Filled from the page's request, and any field may be absent.
     */
    class Params {
        String message;
        String title;
        List<String> buttonLabels;
    }
}
