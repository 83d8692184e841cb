/*
 * Lets the user switch a collaborative document between a public and a private link, and copy or
 * forward that link. onCreate reads the model from the "data" extra that start puts there, binds
 * the views and calls initView. initView selects a card from editorModel.shareType and writes the
 * URL into tvLink. Tapping a card sends the new shareType to the server; only on success are the
 * model and view updated and infoChanged set, so onBackPressed then broadcasts an
 * EventGraphiteUpdateInfo. The activity also listens for that event and rebuilds its view from the
 * model it carries.
 */
package com.pelvara.app.oa.graphite.ui;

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
import com.pelvara.app.oa.graphite.model.EventGraphiteUpdateInfo;
import com.pelvara.app.oa.graphite.model.GraphiteEditorCreateRequestBody;
import com.pelvara.app.oa.graphite.model.GraphiteEditorModel;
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

public class GraphiteEditorLinkPublicSettingsActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.view_public_link)
    CardView viewPublicLink;
    @BindView(R.id.view_private_link)
    CardView viewPrivateLink;
    @BindView(R.id.tv_description_public_link)
    TextView tvDescriptionPublicLink;
    @BindView(R.id.tv_description_private_link)
    TextView tvDescriptionPrivateLink;
    @BindView(R.id.tv_link)
    FillLineTextView tvLink;
    @BindView(R.id.btn_plate)
    Button btnPlate;
    @BindView(R.id.btn_send)
    Button btnSend;
    @BindView(R.id.btn_send_)
    Button btnSendPrivate;
    @BindView(R.id.btn_view_participant)
    Button btnViewParticipant;
    @BindView(R.id.view_private_content)
    CardView viewPrivateContent;
    @BindView(R.id.view_public_content)
    CardView viewPublicLinkContent;

    @BindView(R.id.tv_bad_link)
    TextView tvBadLink;

    Unbinder unbinder;
    /**
     * Set once in onCreate from the intent and replaced by onEvent; updateShareType changes its
     * shareType after a successful request.
     */
    private GraphiteEditorModel editorModel;
    /**
     * The four builders are created lazily by the two show methods and cached, so later toggles
     * reuse them instead of restyling the strings.
     */
    private SpannableStringBuilder privateDescriptionMuted;
    private SpannableStringBuilder privateDescriptionHighlighted;
    private SpannableStringBuilder publicDescriptionMuted;
    private SpannableStringBuilder publicDescriptionHighlighted;

    // 标记已经有信息修改了
    private boolean infoChanged;

    // shareType 0: public link, otherwise private link
    private void updateShareType(final int shareType) {
        showDialog(300L);
        // The update request carries the document's whole current state plus the new shareType.
        // The name is sent with its extension stripped, and null collaborator or reader lists are
        // sent as empty lists.
        GraphiteEditorCreateRequestBody body = GraphiteEditorCreateRequestBody.newBuilder()
                .name(NetDiskFileUtils.stripExtension(editorModel.name))
                .collators(editorModel.collators == null ? Collections.emptyList() : editorModel.collators)
                .readableUsers(editorModel.readableUsers == null ? Collections.emptyList() : editorModel.readableUsers)
                .type(editorModel.type)
                .shareType(shareType)
                .build();
        // fileId fills the path segment as it is, e.g. fileId "abc" gives
        // "api/v2/editor/update/abc".
        BaseRequest request = PelvaraRestClient.post(String.format("api/v2/editor/update/%s", editorModel.fileId));
        request.tag(this);
        ((PostRequest) request).body(Convert.toJson(body));
        ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<GraphiteEditorModel>>() {
            @Override
            public void onError(String errCode, String errMsg) {
                // The model and view are left untouched, so the card that was selected before the
                // tap stays selected.
                showToast(String.format("修改失败: %s", errMsg));
            }

            @Override
            public void onFinish() {
                // Closes the dialog opened before the request was built.
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<GraphiteEditorModel> response) {
                // The response body is not read; the model takes the shareType that was requested,
                // and infoChanged makes onBackPressed broadcast the change.
                infoChanged = true;
                editorModel.shareType = shareType;
                if (shareType == 0) showPublicLinkView();
                else showPrivateLinkView();
            }
        });
    }

    /**
     * Marks the private card as selected. Its description gets the highlight colour and the public
     * one is greyed, the private content card is shown and the public one hidden, and the select
     * icons and card borders are swapped.
     */
    private void showPrivateLinkView() {
        if (privateDescriptionHighlighted == null) {
            String privateDescription = getString(R.string.editor_private_link_description);
            // Text before the first newline is styled as a 16dp title and the rest as 12dp body
            // text. For "Private\nOnly members" the index is 7, so the title spans 0–7 and the
            // body spans 8–20. With no newline, indexOf gives -1, which is clamped to 0; the title
            // span is then empty and the body span starts at 1, so the first character keeps the
            // default size.
            int separatorIndex = Math.max(privateDescription.indexOf("\n"), 0);
            privateDescriptionHighlighted = new SpannableStringBuilder(privateDescription);
            // The colour span covers the whole text; only the size spans differ between title and
            // body.
            privateDescriptionHighlighted.setSpan(new ForegroundColorSpan(Color.argb(255, 0x28, 0x9b, 0xf0)), 0, privateDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privateDescriptionHighlighted.setSpan(new AbsoluteSizeSpan(16, true), 0, separatorIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privateDescriptionHighlighted.setSpan(new AbsoluteSizeSpan(12, true), separatorIndex + 1, privateDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (publicDescriptionMuted == null) {
            String publicDescription = getString(R.string.editor_public_link_description);
            int separatorIndex = Math.max(publicDescription.indexOf("\n"), 0);
            publicDescriptionMuted = new SpannableStringBuilder(publicDescription);
            publicDescriptionMuted.setSpan(new ForegroundColorSpan(Color.argb(255, 0x99, 0x99, 0x99)), 0, publicDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            publicDescriptionMuted.setSpan(new AbsoluteSizeSpan(16, true), 0, separatorIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            publicDescriptionMuted.setSpan(new AbsoluteSizeSpan(12, true), separatorIndex + 1, publicDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvDescriptionPrivateLink.setText(privateDescriptionHighlighted);
        tvDescriptionPublicLink.setText(publicDescriptionMuted);
        viewPublicLinkContent.setVisibility(View.GONE);
        viewPrivateContent.setVisibility(View.VISIBLE);
        ViewUtils.setCompoundDrawable(tvDescriptionPrivateLink, R.drawable.contacts_icon_select_pressed);
        ViewUtils.setCompoundDrawable(tvDescriptionPublicLink, R.drawable.contacts_icon_select_normal);
        viewPrivateLink.setBackgroundResource(R.drawable.blue_border_item_selector);
        viewPublicLink.setBackgroundResource(R.drawable.editor_public_link_setting_card_background_unchecked_selector);
    }

    /**
     * Mirror image of showPrivateLinkView. The two methods share the four cached builders, and
     * each builds only the highlighted/muted pair it needs.
     */
    private void showPublicLinkView() {
        if (privateDescriptionMuted == null) {
            String privateDescription = getString(R.string.editor_private_link_description);
            int separatorIndex = Math.max(privateDescription.indexOf("\n"), 0);
            privateDescriptionMuted = new SpannableStringBuilder(privateDescription);
            privateDescriptionMuted.setSpan(new ForegroundColorSpan(Color.argb(255, 0x99, 0x99, 0x99)), 0, privateDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privateDescriptionMuted.setSpan(new AbsoluteSizeSpan(16, true), 0, separatorIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privateDescriptionMuted.setSpan(new AbsoluteSizeSpan(12, true), separatorIndex + 1, privateDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (publicDescriptionHighlighted == null) {
            String publicDescription = getString(R.string.editor_public_link_description);
            int separatorIndex = Math.max(publicDescription.indexOf("\n"), 0);
            publicDescriptionHighlighted = new SpannableStringBuilder(publicDescription);
            publicDescriptionHighlighted.setSpan(new ForegroundColorSpan(Color.argb(255, 0x28, 0x9b, 0xf0)), 0, publicDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            publicDescriptionHighlighted.setSpan(new AbsoluteSizeSpan(16, true), 0, separatorIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            publicDescriptionHighlighted.setSpan(new AbsoluteSizeSpan(12, true), separatorIndex + 1, publicDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvDescriptionPrivateLink.setText(privateDescriptionMuted);
        tvDescriptionPublicLink.setText(publicDescriptionHighlighted);
        viewPublicLinkContent.setVisibility(View.VISIBLE);
        viewPrivateContent.setVisibility(View.GONE);
        ViewUtils.setCompoundDrawable(tvDescriptionPrivateLink, R.drawable.contacts_icon_select_normal);
        ViewUtils.setCompoundDrawable(tvDescriptionPublicLink, R.drawable.contacts_icon_select_pressed);
        viewPrivateLink.setBackgroundResource(R.drawable.editor_public_link_setting_card_background_unchecked_selector);
        viewPublicLink.setBackgroundResource(R.drawable.blue_border_item_selector);
    }

    /**
     * Can run more than once, since onEvent calls it again with a new model. Each call reapplies
     * the selection, listeners, visibility and link text, so repeating it does no harm.
     */
    private void initView() {
        // Any shareType other than 0 is shown as a private link.
        if (editorModel.shareType == 0) showPublicLinkView();
        else showPrivateLinkView();
        viewPrivateLink.setOnClickListener(this);
        viewPublicLink.setOnClickListener(this);
        viewPublicLinkContent.setBackgroundResource(R.drawable.editor_public_link_settings_card_default_bg);
        btnPlate.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnSendPrivate.setOnClickListener(this);
        btnViewParticipant.setOnClickListener(this);

        // Resets the bad-link state so that the link text and the copy and send buttons are always
        // usable after setup.
        tvBadLink.setVisibility(View.GONE);
        tvLink.setVisibility(View.VISIBLE);

        btnPlate.setEnabled(true);
        btnSend.setEnabled(true);

        // Copy and send both read the link back from tvLink, so this text is the one place the
        // shared URL is defined. fileId is inserted as it is; name is URL-encoded.
        String link = Account.getInstance().getSslHttpUrl() +
                String.format("web-static/module/shimoFile.html?id=%s&doc=%s", editorModel.fileId, Uri.encode(editorModel.name));
        tvLink.setText(link);
    }

    /**
     * The model travels as a Serializable extra under "data", the key onCreate reads. No new-task
     * flag is added, so context should be an Activity.
     */
    static void start(Context context, GraphiteEditorModel model) {
        Intent intent = new Intent(context, GraphiteEditorLinkPublicSettingsActivity.class);
        intent.putExtra("data", model);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The broadcast happens only after at least one successful share-type change, so listeners
        // are not asked to refresh for nothing.
        if (infoChanged) {
            EventBus.getDefault().post(new EventGraphiteUpdateInfo(editorModel));
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Tapping the card that is already selected still sends an update request with the same
        // shareType.
        if (view.getId() == R.id.view_public_link) {
            updateShareType(0);
        } else if (view.getId() == R.id.view_private_link) {
            updateShareType(1);
        } else if (view.getId() == R.id.btn_plate) {
            try {
                // Any exception while reaching the clipboard or showing the message is caught,
                // shown as a failure toast and logged.
                ClipboardManager clipboardManager = (ClipboardManager) App.context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is the trimmed link that initView wrote into tvLink.
                ClipData myClip = ClipData.newPlainText("复制成功", tvLink.getText().toString().trim());
                clipboardManager.setPrimaryClip(myClip);

                AppMsg appMsg = AppMsg.makeText(this, "复制成功", new AppMsg.Style(3000, R.color.editor_msg_bg), R.layout.editor_msg);
                appMsg.setParent(R.id.app_msg);
                appMsg.show();
            } catch (Exception ex) {
                showToast("复制失败！");
                PelvaraLog.logException(ex);
            }
        } else if (view.getId() == R.id.btn_send || view.getId() == R.id.btn_send_) {
            String editorName = editorModel.name;
            // A type of "yxls" picks the spreadsheet label; every other type gets the document
            // label.
            String type = TextUtils.equals("yxls", editorModel.type) ? "协作表格" : "协作文档";
            String url = tvLink.getText().toString().trim();
            String image = "res:///" + FileTools.getFileIcon(editorModel.name);
            // The forward type and the prepared URL card are stored on the shared MessageAction
            // instance before the contact picker opens.
            MessageAction.getInstance().forwardType = 8;
            MessageAction.getInstance().forwardMessage = MessageAction.getInstance().buildUrlCardMessage(editorName, url, image,
                    "res:///" + R.drawable.ic_app_web_page_70, type, url);
            // The picker is single-select and receives the visible chat ids from ChatListManager.
            ContactBookParam contactBookParam = ContactBookParam.buildSingleSelectForForword("选择联系人",
                    ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
            // Launched from the application's top activity rather than from this instance.
            ContactBookActivity.runActivity(WbgApplicationLike.topActivity, contactBookParam, false);
        } else if (view.getId() == R.id.btn_view_participant) {
            GraphiteParticipantSettingsActivity.start(this, editorModel);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the null check so that onDestroy, which unregisters unconditionally,
        // always has a matching registration.
        EventBus.getDefault().register(this);
        editorModel = (GraphiteEditorModel) getIntent().getSerializableExtra("data");
        // On a missing model the activity finishes before setContentView and ButterKnife.bind, so
        // unbinder stays null; onDestroy checks for that.
        if (editorModel == null) {
            showToast("参数错误");finish();
            return;
        }
        PelvaraAgent.trackEvent("M00125");
        setContentView(R.layout.editor_document_link_public_settings_activity);
        unbinder = ButterKnife.bind(this);
        initToolbar();
        setTitle("公开链接设置");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Takes any model posted on the bus, including the one this activity posts from onBackPressed,
     * and redraws from it.
     */
    public void onEvent(EventGraphiteUpdateInfo eventGraphiteUpdateInfo) {
        if (eventGraphiteUpdateInfo != null && eventGraphiteUpdateInfo.getModel() != null) {
            this.editorModel = eventGraphiteUpdateInfo.getModel();
            initView();
        }
    }
}
