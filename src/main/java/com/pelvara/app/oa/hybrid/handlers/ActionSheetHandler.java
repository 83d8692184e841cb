/*
 * Shows a list dialog for a page request and reports the user's choice. The title and item labels
 * come from the parsed parameters. The callback receives the zero-based index of the tapped item,
 * or -1 when the dialog is cancelled.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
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
public class ActionSheetHandler extends BaseHandler<ActionSheetHandler.Params> {

    /**
     * Filled from the call's JSON by the bridge, which parses into this type because it is the
     * handler's generic argument.
     */
    class Params {
        String title;
        List<String> itemLabels;
    }

    public ActionSheetHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    private NativeResponse buildResponse(int itemIndex) {
        JSONObject data = new JSONObject();
        try {
            data.put("itemIndex", itemIndex);
        } catch (JSONException e) {
            PelvaraLog.error(TAG, e.toString());
        }
        return NativeResponse.withData(data);
    }

    @Override
    public void handle(WBGWebView webView, Params params, final JSCallback callback, String tag) {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(mActivity);
        if (!TextUtils.isEmpty(params.title)) {
            dialogBuilder.title(params.title);
        }
        List<String> itemLabels = params.itemLabels;

        // Rows are set only when labels are present, so an empty or absent list shows a dialog
        // with no items to tap.
        if (itemLabels != null && itemLabels.size() > 0) {
            dialogBuilder.items(params.itemLabels);
        }

        dialogBuilder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                callback.invoke(buildResponse(which));
            }
        });

        // A cancel reports -1, which no item index can take, so the page can tell a dismissal from
        // a choice.
        dialogBuilder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.invoke(buildResponse(-1));
            }
        });

        dialogBuilder.build().show();
    }
}
