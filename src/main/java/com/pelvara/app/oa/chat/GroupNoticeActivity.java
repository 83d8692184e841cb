/*
 * Shows and edits a chat group's announcement. A caller starts it through runActivity with an
 * owner flag, a group id and the notice as JSON. onCreate reads these in loadIntentData, which
 * fills the shared groupNotice and the views. From the options menu an owner can switch into edit
 * mode: the text field is enabled and the second menu item is shown, and that item becomes usable
 * once the text changes. Submitting posts the text to the server; on success the notice is cached
 * locally, marked unread and the screen closes. Backing out with text that differs from the stored
 * content asks for confirmation first.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.GroupNotice;
import com.pelvara.app.oa.chat.util.ChatPreferences;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupNoticeActivity extends BaseActivity {

    private EditText noticeEditText;
    private LinearLayout hasNoticeLayout;
    private LinearLayout noNoticeLayout;
    private LinearLayout titleMessageLayout; /// 发表时间和姓名
    /**
     * Notice being shown. Editing replaces it with a blank one authored by the current user when
     * there is no content. Its content is updated only after a successful submit, and
     * onBackPressed compares the editor text against it.
     */
    private GroupNotice groupNotice;

    private long groupId; /// 当前群组id
    /**
     * Kept from onCreateOptionsMenu so the helpers can change items later; it is null until then,
     * and the helpers then do nothing.
     */
    Menu menu;
    private boolean isOwner = false; /// 是否是群主


    /**
     * Switches the screen into editing, creating a fresh notice when none with content exists, so
     * initView always has something to bind.
     */
    private void enterEditMode() {
        // A new notice gets the current user's avatar and name, the current time and this group's
        // id; the author/time line is hidden because nothing has been published yet.
        if (groupNotice == null || "".equals(groupNotice.getContent())) {

            Contact c = ContactDoc.getCurrentUser();
            groupNotice = new GroupNotice();
            groupNotice.setContent("");
            groupNotice.setAvatar(c.getAvatar());
            groupNotice.setUpdateTime(System.currentTimeMillis());
            groupNotice.setFullname(c.getFullName());
            groupNotice.setTargetId(groupId);
            titleMessageLayout.setVisibility(View.GONE);
        } else {
            titleMessageLayout.setVisibility(View.VISIBLE);
        }

        // initView disables the text field, so enabling it must come after this call.
        initView();
        // Hides the item at index 0 and shows index 1 only for owners, disabled until the first
        // text change re-enables it.
        setMenuItemVisible(0, false);
        setMenuItemVisible(1, isOwner);
        setMenuItemEnabled(1, false);
        noticeEditText.setEnabled(true);
        noticeEditText.requestFocus();
        // Puts the caret after the existing text so typing appends.
        noticeEditText.setSelection(noticeEditText.getText().length());
        hasNoticeLayout.setVisibility(View.VISIBLE);
        noNoticeLayout.setVisibility(View.GONE);
        toggleSoftInput();
    }

    /**
     * Looks up views, so it must run after setContentView.
     */
    private void loadIntentData() {
        hasNoticeLayout = findViewById(R.id.hasNotice);
        noNoticeLayout = findViewById(R.id.noNotice);
        titleMessageLayout = findViewById(R.id.titleMessage);
        Intent intent = getIntent();
        isOwner = intent.getBooleanExtra("isOwner", false);
        groupId = intent.getLongExtra("groupId", 0);
        String jsonStr = intent.getStringExtra("groupNotice");
        groupNotice = Convert.fromJson(jsonStr, GroupNotice.class);
        // The notice panel is shown only when the JSON string and the parsed content are both
        // non-empty. Otherwise the placeholder is shown and noticeEditText stays unset until edit
        // mode calls initView.
        if (groupNotice != null && !TextUtils.isEmpty(jsonStr) &&
                !TextUtils.isEmpty(groupNotice.getContent())) {
            hasNoticeLayout.setVisibility(View.VISIBLE);
            noNoticeLayout.setVisibility(View.GONE);
            initView();
        } else {
            hasNoticeLayout.setVisibility(View.GONE);
            noNoticeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Items are picked by their position in menu order, not by id.
     */
    private void setMenuItemEnabled(int index, boolean enabled) {
        if (menu != null) {
            MenuItem menuItem = menu.getItem(index);
            if (menuItem != null) {
                menuItem.setEnabled(enabled);
            }
        }
    }

    private void setMenuItemVisible(int index, boolean visible) {
        if (menu != null) {
            MenuItem menuItem = menu.getItem(index);
            if (menuItem != null) {
                menuItem.setVisible(visible);
            }
        }
    }

    /**
     * Sends the editor text with the current user's id and the notice's target id, which is
     * groupId for a notice created in edit mode or the value from the passed JSON otherwise.
     */
    private void submitNotice() {
        JSONObject object = new JSONObject();
        JsonHelp.put(object, "content", noticeEditText.getText().toString());
        JsonHelp.put(object, "createBy", ContactDoc.getUserIdLong());
        JsonHelp.put(object, "targetId", groupNotice.getTargetId());

        showDialog();
        PelvaraRestClient.postResult(this, "chats-notify", null, object.toString(),
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, JSONObject object, JSONArray array, String responseString) {
                        dismissDialog();
                        if (error != null) {
                            App.showToast(error);
                        } else {
                            // Copying the text into the notice makes its content match the editor,
                            // so the unsaved-change check in onBackPressed no longer applies.
                            groupNotice.setContent(noticeEditText.getText().toString());
                            ChatPreferences.saveNotice(groupNotice);
                            // Marks the notice as not yet read for this group, keyed by the group
                            // id as a string.
                            ChatPreferences.setNoticeReaded(groupId + "", false);
                            App.showToast(R.string.edit_group_notice_success);
                            finish();
                        }
                    }
                });
    }

    /**
     * Binds groupNotice to the avatar, name, time and text views and leaves the text read-only.
     * The time is passed to DateUtils as a millisecond string.
     */
    private void initView() {
        long updateTime = groupNotice.getUpdateTime();
        noticeEditText = findViewById(R.id.etNotice);
        noticeEditText.setText(groupNotice.getContent());

        SimpleDraweeView avatar = findViewById(R.id.avatar);
        avatar.setImageURI(groupNotice.getAvatar());

        TextView tvFullname = findViewById(R.id.tvFullname);
        tvFullname.setText(groupNotice.getFullname());

        TextView tvTime = findViewById(R.id.tvTime);
        tvTime.setText(DateUtils.formatDateTime(updateTime + ""));
        noticeEditText.setEnabled(false);
        // Added after setText, so filling in the stored content does not trigger it; any later
        // edit enables the item at index 1.
        noticeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setMenuItemEnabled(1, true);
            }
        });
    }

    /**
     * @param groupNotice 是json字符串
     */
    public static void runActivity(Context context, boolean isOwner, long groupId, String groupNotice) {
        // groupNotice is passed as a JSON string and parsed again in loadIntentData.
        Intent intent = new Intent(context, GroupNoticeActivity.class);
        intent.putExtra("isOwner", isOwner);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupNotice", groupNotice);
        context.startActivity(intent);
    }


    @Override
    public void finish() {
        // The field is only looked up once a notice is bound or edit mode starts, so it may still
        // be null here.
        if (noticeEditText != null) {
            hideKeyboard(noticeEditText);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // A null stored content counts as empty. For example, stored "" and typed "Hi" differ, so
        // a dialog opens: confirming closes the screen and cancelling keeps editing.
        if (groupNotice != null && noticeEditText != null &&
                !(groupNotice.getContent() == null ? "" : groupNotice.getContent())
                        .equals(noticeEditText.getText().toString())) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.giveup_this_edit);
            builder.positiveText(R.string.confirm_giveup);
            builder.negativeText(R.string.cancel_giveup);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            });
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice);

        // Intent data is read before the toolbar is set up.
        loadIntentData();
        initToolbar();
        setTitle("群公告");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.notice_menu, menu);
        // Before editing, only the item at index 0 is offered, and only to the owner.
        setMenuItemVisible(0, isOwner);
        setMenuItemVisible(1, false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.edit) {
            enterEditMode();
        } else if (id == R.id.submit) {
            submitNotice();
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }
}
