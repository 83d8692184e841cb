/*
 * Lets the user switch a collaborative document between a public and a non-public link, copy that
 * link, forward it as a chat card, or open participant settings. The EditorModel arrives as the
 * "data" extra from start, and initView draws the mode that matches its shareType. Tapping a card
 * calls setShareType, which posts the whole update body to the server. On success it stores the
 * new shareType, redraws through showPublicLinkMode or showPrivateLinkMode, and sets modified.
 * onBackPressed reads modified to decide whether to broadcast an EventUpdateInfo, and onEvent
 * takes the same event type to replace the model and redraw.
 */
package com.pelvara.app.oa.editor.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.editor.model.EditorCreateRequestBody;
import com.pelvara.app.oa.editor.model.EditorModel;
import com.pelvara.app.oa.editor.model.EventUpdateInfo;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.design.ViewUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.FillLineTextView;
import com.pelvara.design.widget.appmsg.AppMsg;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

public class EditorDocumentLinkPublicSettingsActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.btn_send)
    Button btnSend;
    @BindView(R.id.btn_send_)
    Button btnSendPrivate;
    @BindView(R.id.tv_bad_link)
    TextView tvBadLink;
    @BindView(R.id.tv_description_private_link)
    TextView tvDescriptionPrivateLink;
    @BindView(R.id.tv_description_public_link)
    TextView tvDescriptionPublicLink;
    @BindView(R.id.tv_link)
    FillLineTextView tvLink;
    @BindView(R.id.btn_plate)
    Button btnPlate;
    @BindView(R.id.view_private_link)
    CardView viewPrivateLink;
    @BindView(R.id.view_public_link)
    CardView viewPublicLink;
    @BindView(R.id.btn_view_participant)
    Button btnViewParticipant;
    @BindView(R.id.view_public_content)
    CardView viewPublicLinkContent;
    @BindView(R.id.view_private_content)
    CardView viewPrivateContent;

    /**
     * Description texts cached after their first build, so each of the four is made once per
     * activity and reused on later mode switches. Highlighted ones are blue and dimmed ones grey;
     * the selected mode shows its own description highlighted and the other one dimmed.
     */
    private SpannableStringBuilder privateDescriptionHighlighted;
    private SpannableStringBuilder privateDescriptionDimmed;
    private SpannableStringBuilder publicDescriptionHighlighted;
    private SpannableStringBuilder publicDescriptionDimmed;

    /**
     * Set after any successful share-type update; onBackPressed broadcasts EventUpdateInfo only
     * when it is true.
     */
    private boolean modified;
    private EditorModel editorModel;
    Unbinder unbinder;

    /**
     * The model is passed under the "data" key, which onCreate reads back with
     * getSerializableExtra.
     */
    static void start(Context context, EditorModel model) {
        Intent intent = new Intent(context, EditorDocumentLinkPublicSettingsActivity.class);
        intent.putExtra("data", model);
        context.startActivity(intent);
    }

    /**
     * shareType 0 means public link and any other value means non-public, matching the branch in
     * onSuccess and the check in initView.
     */
    private void setShareType(final int shareType) {
        // The dialog opened here is closed only in onFinish.
        showDialog(300L);

        // set collators, readers
        final EditorCreateRequestBody body = EditorCreateRequestBody.newBuilder()
                .name(NetDiskFileUtils.stripExtension(editorModel.name))
                .collators(editorModel.collators == null ? Collections.<String>emptyList() : editorModel.collators)
                .readableUsers(editorModel.readableUsers == null ? Collections.<String>emptyList() : editorModel.readableUsers)
                .type(editorModel.type)
                .shareType(shareType)
                .build();


        // The update endpoint receives the whole body, so name, collators, readers and type are
        // resent from the current model with only shareType changed. Null collator or reader lists
        // go out as empty lists, and the name loses its extension.
        BaseRequest request = PelvaraRestClient.post(String.format("editor/update/%s", editorModel.fileId));
        request.tag(this);
        // PelvaraRestClient.post returns a BaseRequest, so the cast is needed to reach jsonBody.
        PostRequest postRequest = (PostRequest) request;
        postRequest.body(Convert.toJson(body));
        postRequest.execute(new WbgResponseCallback<WbgResponse<EditorModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<EditorModel> response) {
                        // The model changes only after the server accepts, so a failed request
                        // leaves shareType and the on-screen mode as they were.
                        modified = true;
                        editorModel.shareType = shareType;
                        if (shareType == 0) {
                            showPublicLinkMode();
                        } else {
                            showPrivateLinkMode();
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        showToast(String.format("修改失败: %s", msg));
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    /**
     * Non-public mode: the private description is highlighted with the pressed select icon and a
     * blue border, the public one is dimmed, and only the private content card is visible.
     */
    private void showPrivateLinkMode() {
        if (privateDescriptionHighlighted == null) {
            String api = getString(R.string.editor_private_link_description);
            // Each description is split at its first newline, with 16dp for the first line and
            // 12dp for the rest. For "Title\nDetail", pos is 5, so [0,5) is 16dp and [6,11) is
            // 12dp. Without a newline, indexOf gives -1 and pos becomes 0, so the 16dp span is
            // empty and the 12dp span starts at index 1.
            int pos = Math.max(api.indexOf("\n"), 0);
            privateDescriptionHighlighted = new SpannableStringBuilder(api);
            privateDescriptionHighlighted.setSpan(new ForegroundColorSpan(Color.argb(255, 0x28, 0x9b, 0xf0)), 0, api.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privateDescriptionHighlighted.setSpan(new AbsoluteSizeSpan(16, true), 0, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privateDescriptionHighlighted.setSpan(new AbsoluteSizeSpan(12, true), pos + 1, api.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (publicDescriptionDimmed == null) {
            String api = getString(R.string.editor_public_link_description);
            int pos = Math.max(api.indexOf("\n"), 0);
            publicDescriptionDimmed = new SpannableStringBuilder(api);
            publicDescriptionDimmed.setSpan(new ForegroundColorSpan(Color.argb(255, 0x99, 0x99, 0x99)), 0, api.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            publicDescriptionDimmed.setSpan(new AbsoluteSizeSpan(16, true), 0, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            publicDescriptionDimmed.setSpan(new AbsoluteSizeSpan(12, true), pos + 1, api.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvDescriptionPrivateLink.setText(privateDescriptionHighlighted);
        tvDescriptionPublicLink.setText(publicDescriptionDimmed);
        viewPublicLinkContent.setVisibility(View.GONE);
        viewPrivateContent.setVisibility(View.VISIBLE);
        ViewUtils.setCompoundDrawable(tvDescriptionPrivateLink, R.drawable.contacts_icon_select_pressed);
        ViewUtils.setCompoundDrawable(tvDescriptionPublicLink, R.drawable.contacts_icon_select_normal);
        viewPrivateLink.setBackgroundResource(R.drawable.blue_border_item_selector);
        viewPublicLink.setBackgroundResource(R.drawable.editor_public_link_setting_card_background_unchecked_selector);

    }

    /**
     * Mirrors showPrivateLinkMode with the roles swapped: public is highlighted and its content
     * card visible, while private is dimmed and hidden. Spans use the same newline split.
     */
    private void showPublicLinkMode() {
        if (privateDescriptionDimmed == null) {
            String api = getString(R.string.editor_private_link_description);
            int pos = Math.max(api.indexOf("\n"), 0);
            privateDescriptionDimmed = new SpannableStringBuilder(api);
            privateDescriptionDimmed.setSpan(new ForegroundColorSpan(Color.argb(255, 0x99, 0x99, 0x99)), 0, api.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privateDescriptionDimmed.setSpan(new AbsoluteSizeSpan(16, true), 0, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privateDescriptionDimmed.setSpan(new AbsoluteSizeSpan(12, true), pos + 1, api.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (publicDescriptionHighlighted == null) {
            String api = getString(R.string.editor_public_link_description);
            int pos = Math.max(api.indexOf("\n"), 0);
            publicDescriptionHighlighted = new SpannableStringBuilder(api);
            publicDescriptionHighlighted.setSpan(new ForegroundColorSpan(Color.argb(255, 0x28, 0x9b, 0xf0)), 0, api.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            publicDescriptionHighlighted.setSpan(new AbsoluteSizeSpan(16, true), 0, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            publicDescriptionHighlighted.setSpan(new AbsoluteSizeSpan(12, true), pos + 1, api.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tvDescriptionPrivateLink.setText(privateDescriptionDimmed);
        tvDescriptionPublicLink.setText(publicDescriptionHighlighted);
        viewPublicLinkContent.setVisibility(View.VISIBLE);
        viewPrivateContent.setVisibility(View.GONE);
        ViewUtils.setCompoundDrawable(tvDescriptionPrivateLink, R.drawable.contacts_icon_select_normal);
        ViewUtils.setCompoundDrawable(tvDescriptionPublicLink, R.drawable.contacts_icon_select_pressed);
        viewPrivateLink.setBackgroundResource(R.drawable.editor_public_link_setting_card_background_unchecked_selector);
        viewPublicLink.setBackgroundResource(R.drawable.blue_border_item_selector);
    }

    /**
     * 初始化页面
     */
    private void initView() {
        // initView runs both at creation and from onEvent, so it redraws the mode and link from
        // whatever editorModel holds then; setting the listeners again just replaces them.
        if (editorModel.shareType == 0) {
            showPublicLinkMode();
        } else {
            showPrivateLinkMode();
        }

        viewPrivateLink.setOnClickListener(this);
        viewPublicLink.setOnClickListener(this);
        viewPublicLinkContent.setBackgroundResource(R.drawable.editor_public_link_settings_card_default_bg);
        btnPlate.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnSendPrivate.setOnClickListener(this);
        btnViewParticipant.setOnClickListener(this);
        // The bad-link text is only ever hidden here, and the link, copy and send controls are
        // enabled; nothing in this class switches them back.
        tvBadLink.setVisibility(View.GONE);
        tvLink.setVisibility(View.VISIBLE);
        btnPlate.setEnabled(true);
        btnSend.setEnabled(true);
        // The link is the base URL from Account.getSslHttpUrl plus the collaborative file page,
        // with the file id and the URI-encoded document name as query values. Copy and send both
        // read it back from tvLink.
        String link = Account.getInstance().getSslHttpUrl()
                + "web-static/module/collaborativeFile.html?id=" + editorModel.fileId + "&doc=" + Uri.encode(editorModel.name);
        tvLink.setText(link);
    }

    @Override
    public void onBackPressed() {
        // Posting before super.onBackPressed means this activity is still registered, so its own
        // onEvent also receives the event. The document list's onEvent uses it to refresh its
        // current tab.
        if (modified) EventBus.getDefault().post(new EventUpdateInfo(editorModel));
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // A card tap only sends the request; the visible mode changes once setShareType's
        // onSuccess runs.
        if (v.getId() == R.id.view_public_link) {
            // 设置公开链接
            setShareType(0);
        } else if (v.getId() == R.id.view_private_link) {
            // 设置非公开链接
            setShareType(1);
        } else if (v.getId() == R.id.btn_plate) {
            try {
                // Copies the trimmed link text. Any failure getting the clipboard service or
                // setting the clip is caught, shown as a failure toast and logged.
                ClipboardManager cm = (ClipboardManager) App.context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("复制成功", tvLink.getText().toString().trim());
                cm.setPrimaryClip(mClipData);

                AppMsg appMsg = AppMsg.makeText(this,
                        "复制成功",
                        new AppMsg.Style(3000, R.color.editor_msg_bg),
                        R.layout.editor_msg);
                appMsg.setParent(R.id.app_msg);
                appMsg.show();
            } catch (Exception e) {
                showToast("复制失败！");
                PelvaraLog.logException(e);
            }
        } else if (v.getId() == R.id.btn_send || v.getId() == R.id.btn_send_) {
            // Both send buttons share one path. The card label comes from editorModel.type, with
            // "yxls" giving the spreadsheet label and any other type the document label. The cover
            // is the file icon for the document name.
            String type;
            String title = editorModel.name;
            if (TextUtils.equals("yxls", editorModel.type)) {
                type = "协作表格";
            } else {
                type = "协作文档";
            }

            String url = tvLink.getText().toString().trim();
            String cover = "res:///" + FileTools.getFileIcon(editorModel.name);

            // The forward type and card message are stored on the MessageAction singleton before
            // the contact picker opens, so they are set by the time a contact is chosen.
            MessageAction.getInstance().forwardType = 8;
            //设置转发消息

            MessageAction.getInstance().forwardMessage = MessageAction.getInstance().buildUrlCardMessage(title, url, cover, "res:///2131231880", type, url);
            //弹出通讯联系人 选择
            ContactBookParam param = ContactBookParam.buildSingleSelectForForword("选择联系人", ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
            // The picker opens from WbgApplicationLike.topActivity in single-select forward mode
            // over the chat ids from getVisibleChatIds.
            ContactBookActivity.runActivity(WbgApplicationLike.topActivity, param, false);
        } else if (v.getId() == R.id.btn_view_participant) {
            EditorParticipantSettingsActivity.start(this, editorModel);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        editorModel = (EditorModel) getIntent().getSerializableExtra("data");
        if (editorModel == null) {
            showToast("参数错误");
            finish();
        }

        PelvaraAgent.trackEvent("M00125");
        setContentView(R.layout.editor_document_link_public_settings_activity);
        // Views must be bound before initView, which touches the bound cards, texts and buttons.
        unbinder = ButterKnife.bind(this);

        initToolbar();
        setTitle("公开链接设置");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    /**
     * Receives every EventUpdateInfo posted while this activity is registered, including its own
     * from onBackPressed. An event with a null model is ignored; otherwise the model is replaced
     * and the whole screen is redrawn via initView.
     */
    public void onEvent(EventUpdateInfo event) {
        if (event != null && event.getModel() != null) {
            editorModel = event.getModel();
            initView();
        }
    }
}
