/*
 * Helpers for the draft box: a delete call that closes the calling screen, builders for create and
 * update requests, a refresh event, and two option dialogs that pass the chosen item to a
 * DraftOptionInterface. A successful delete posts the refresh event, and subscribers such as
 * DraftBoxActivity answer it by reloading their list. The request builders only assemble a
 * RequestBuilder and send nothing, so the caller must execute it.
 */
package com.pelvara.app.oa.draft;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.app.oa.draft.model.RefreshDraftList;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import de.greenrobot.event.EventBus;

public class DraftUtil {
    //删除草稿
    public static void deleteDraft(final Activity activity, String draftId) {
        // The activity finishes on both outcomes. Only success also posts the refresh event, so a
        // failed delete shows the server description and leaves any list unchanged.
        PelvaraRestClient.delete(activity, "draftBox/delete/" + draftId, null, null, new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String errorCode, String description) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
                activity.finish();
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                activity.finish();
                postRefreshEvent();
            }
        });
    }

    //创建草稿
    public static RequestBuilder createDraftRequest(Context context, DraftModel model) {
        // The context becomes the request tag and the model is serialized to JSON as the body. The
        // caller is expected to send the returned builder.
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setMethod(2);
        requestBuilder.setUrl("draftBox/create");
        requestBuilder.setTag(context);
        requestBuilder.setBody(Convert.toJson(model));
        return requestBuilder;
    }

    //修改草稿
    public static RequestBuilder updateDraftRequest(Context context, DraftModel model) {
        // Same shape as createDraftRequest but with method code 3 and the update path. Unlike
        // delete, the URL carries no draft id, so whatever identifies the draft must come from the
        // serialized model.
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setMethod(3);
        requestBuilder.setTag(context);
        requestBuilder.setUrl("draftBox/update");
        requestBuilder.setBody(Convert.toJson(model));
        return requestBuilder;
    }

    /**
     * Each call posts a new RefreshDraftList on the default EventBus. Subscribers such as
     * DraftBoxActivity.onEventMainThread reload when they receive it.
     */
    public static void postRefreshEvent() {
        RefreshDraftList eventInstance = new RefreshDraftList();
        EventBus.getDefault().post(eventInstance);
    }

    /**
     * Offers two choices. Index 0 calls onDiscard and index 1 calls onSaveDraft, so the order of
     * the strings passed to items must stay in step with these checks.
     */
    public static void showUnsavedDraftDialog(Context context, final DraftOptionInterface option) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.items(context.getString(R.string.draft_not_save), context.getString(R.string.draft_save_to_draftbox));
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                if (which == 0) {
                    option.onDiscard();
                } else if (which == 1) {
                    option.onSaveDraft();
                }
            }
        });
        MaterialDialog materialDialog = builder.build();
        materialDialog.show();
    }

    /**
     * Offers three choices mapped by position: 0 calls onDeleteDraft, 1 calls onUpdateDraft and 2
     * calls onDiscard. Reordering the strings without changing the switch would run the wrong
     * action.
     */
    public static void showDraftChangeDialog(Context context, final DraftOptionInterface option) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.items(context.getString(R.string.draft_delete_draft), context.getString(R.string.draft_save_change), context.getString(R.string.draft_abandon_change));
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                switch (which) {
                    case 0:
                        option.onDeleteDraft();
                        break;
                    case 1:
                        option.onUpdateDraft();
                        break;
                    case 2:
                        option.onDiscard();
                        break;
                }
            }
        });
        MaterialDialog materialDialog = builder.build();
        materialDialog.show();
    }
}
