/*
 * A reply screen for one approval: the type and id from the intent form the comment URL, and the
 * text field is capped at 5000 characters. "Send" hides the keyboard and rejects a reply that has
 * no text, no image and no file; otherwise it calls `delegateHelper.uploadAttachments()`. `getApi`
 * builds the POST body from the text, the delegate's images and files, and any mentioned contacts.
 * `getApi` also sets the submitting flag and shows the dialog, and `onFinish` clears both. On
 * success it toasts, posts a `CommentAndLikeActionEvent` and closes. Two static helpers split the
 * mentioned ids into users and groups or departments.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.CommentAndLikeActionEvent;
import com.pelvara.app.oa.core.MaxLengthInputFilter;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserObj;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ApprovalCommentActivity extends BaseCreateActivity {
    /**
     * Set by `initData` from the intent and used as path segments of the comment URL; null if the
     * extra is absent.
     */
    protected String approvalType;

    protected String approvalId;
    public static final String INTENT_COMMENT = "comment";
    public static final String INTENT_LIST_POSITION = ".position";
    public static final String INTENT_FLAG = "flag";
    public static final String INTENT_APPROVAL_ID = "approval_id";
    public static final String INTENT_APPROVAL_TYPE = "approval_type";
    protected EditText contentEdit;

    private void initData() {
        Intent intent = getIntent();
        approvalType = intent.getStringExtra(INTENT_APPROVAL_TYPE);
        approvalId = intent.getStringExtra(INTENT_APPROVAL_ID);
    }

    /**
     * Starts this screen; for example type "t" and id "42" later post to "api/t/42/comment".
     */
    public static void toApprovalComment(Context context, String type, String id) {
        Intent intent = new Intent(context, ApprovalCommentActivity.class);
        intent.putExtra(INTENT_APPROVAL_TYPE, type);
        intent.putExtra(INTENT_APPROVAL_ID, id);
        context.startActivity(intent);
    }

    @Override
    protected EditText getEditText() {
        return contentEdit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so the `findViewById` calls in `initViews` resolve.
        setContentView(R.layout.comment_layout);
        initBaseViews();
        initToolbar();
        initData();
        initViews();
    }

    protected void initViews() {
        contentEdit = findViewById(R.id.report_content);
        // Input beyond 5000 characters is filtered out, and the too-long message is formatted with
        // the same limit.
        contentEdit.setFilters(new InputFilter[]{new MaxLengthInputFilter(5000, getString(R.string.comment_content_too_long, 5000))});
        bottomBar.showFeature(135);
        bindInputView(contentEdit);
        setTitle(R.string.comment);
        contentEdit.setHint(getResources().getString(R.string.input_comment1));
        ((ViewGroup) findViewById(R.id.attachment_container)).addView(delegate.getFileListView());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        // Replaces the title of the base menu's next-step item with a send label.
        menu.findItem(R.id.next_step).setTitle("发送");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            Utils.hideSoftInput(this);
            // Blocked only when all three are empty: whitespace-only text counts as empty, but "
            // " plus one image still passes.
            if (TextUtils.isEmpty(contentEdit.getText().toString().trim())
                    && delegate.getImageList().isEmpty()
                    && delegate.getSelectedFiles().isEmpty()) {
                Toast.makeText(this, getResources().getString(R.string.please_input_comment), Toast.LENGTH_SHORT).show();
            } else {
                delegateHelper.uploadAttachments();
            }
            // Consumes the click, so super is skipped for this item.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.hideSoftInput(this);
    }

    @Override
    protected RequestBuilder getApi() {
        setSubmitting(true);
        // Called with the current text before the selected contact ids are read below.
        delegate.pruneContacts(contentEdit.getText().toString());
        showDialog();
        JsonObject json = new JsonObject();
        // "input" is always sent, even when it is empty and only attachments are posted.
        json.addProperty("input", contentEdit.getText().toString());
        // The "images" and "attachments" keys appear only when their lists are non-empty.
        if (!delegate.getImageList().isEmpty()) {
            JsonArray imageArray = new JsonArray();
            for (CommonFileModel imageFile : delegate.getImageList()) {
                JsonObject res = new JsonObject();
                res.addProperty("id", imageFile.id);
                res.addProperty("name", imageFile.name);
                res.addProperty("type", imageFile.type);
                res.addProperty("length", imageFile.length);
                res.addProperty("imageUrl", imageFile.url);
                imageArray.add(res);
            }
            json.add("images", imageArray);
        }
        if (!delegate.getSelectedFiles().isEmpty()) {
            JsonArray attachArray = new JsonArray();
            for (CommonFileModel attach : delegate.getSelectedFiles()) {
                JsonObject res = new JsonObject();
                res.addProperty("id", attach.id);
                // Every attachment is sent with a fixed version of "1".
                res.addProperty("version", "1");
                res.addProperty("name", attach.name);
                res.addProperty("type", attach.type);
                res.addProperty("length", attach.length);
                res.addProperty("createdAt", attach.createdAt);
                res.addProperty("url", attach.url);
                attachArray.add(res);
            }
            json.add("attachments", attachArray);
        }
        if (!delegate.getSelectedContactIds().isEmpty()) {
            // Both builders get the same id list, and each keeps only the ids of its own kind.
            json.add("remindUser", buildUserJsonIds(delegate.getSelectedContactIds()));
            json.add("remindGroup", buildOrgJsonIds(delegate.getSelectedContactIds()));
        }

        RequestBuilder builder = new RequestBuilder();
        builder.setTag(this);
        builder.setMethod(2);
        // Type and id go straight into the path, as in "api/<type>/<id>/comment".
        builder.setUrl(String.format("api/%s/%s/comment", approvalType, approvalId));

        builder.setBody(json.toString());
        builder.setCallback(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                Toast.makeText(ApprovalCommentActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
                CommentAndLikeActionEvent event = new CommentAndLikeActionEvent(0);
                EventBus.getDefault().post(event);
                ApprovalCommentActivity.this.finish();
            }

            @Override
            public void onError(String errCode, String errMsg) {
                Toast.makeText(ApprovalCommentActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }

            // Runs after success or error alike, so the dialog and the submitting flag are always
            // reset.
            @Override
            public void onFinish() {
                ApprovalCommentActivity.this.dismissDialog();
                ApprovalCommentActivity.this.setSubmitting(false);
            }
        });
        return builder;
    }

    /**
     * Null input gives an empty array. Ids whose contact fails `isValidUser` are dropped, and the
     * rest are added as strings, e.g. [5, 7] with 7 invalid gives ["5"].
     */
    public static JsonArray buildUserJsonIds(List<Long> ids) {
        JsonArray array = new JsonArray();
        if (ids == null) {
            return array;
        }
        for (long id : ids) {
            Contact contact = Contact.fromId(id);
            if (!UserObj.isValidUser(contact)) {
                continue;
            }
            array.add(String.valueOf(id));
        }
        return array;
    }

    /**
     * Keeps only ids whose contact is a group or a department, again as strings; null input gives
     * an empty array.
     */
    public static JsonArray buildOrgJsonIds(List<Long> ids) {
        JsonArray array = new JsonArray();
        if (ids == null) {
            return array;
        }
        for (long id : ids) {
            Contact contact = Contact.fromId(id);
            if (!contact.isGroup() && !contact.isDepart()) {
                continue;
            }
            array.add(String.valueOf(id));
        }
        return array;
    }

    @Override
    protected boolean needsBlacklistCheck() {
        return true;
    }

}
