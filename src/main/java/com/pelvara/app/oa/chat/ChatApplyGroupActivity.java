/*
 * Shows a group's details to someone who scanned its QR code, and lets them ask to join.
 * runActivity passes the group id, an optional inviter id and the scanned token as intent extras.
 * onCreate resolves the group and inviter to contacts and fills the views only when the group
 * contact is valid. Until then the screen waits for an OnContactBookChanged event over EventBus to
 * try again. Tapping apply sends the token to "chat-QRCode/<token>" and disables the button once
 * the request succeeds.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.OnContactBookChanged;

import de.greenrobot.event.EventBus;

/**
 * 扫码后加群
 * 可以选择是否有邀请人
 */
public class ChatApplyGroupActivity extends BaseActivity {

    /**
     * Extra keys shared by runActivity and onCreate; a caller that skips runActivity must put the
     * same keys for the screen to find its data.
     */
    public static final String GROUP_ID = "groupId";
    public static final String INVITE_ID = "inviteId";
    public static final String TOKEN_ID = "token";
    @BindView(R.id.iv_group_icon)
    SimpleDraweeView iv_group_icon;
    @BindView(R.id.tv_group_name)
    TextView tv_group_name;
    @BindView(R.id.tv_recommend_name)
    TextView tv_recommend_name;
    @BindView(R.id.tv_apply_group)
    TextView tv_apply_group;
    @BindView(R.id.layout_invite)
    View layout_invite;

    /**
     * Resolved from groupId in onCreate and again on each OnContactBookChanged; applyGroup and
     * initView both need it to be a valid contact.
     */
    private Contact groupContact;
    /**
     * Stays null when no inviter id was passed, and initView then hides the inviter row.
     */
    private Contact inviteContact;
    private String groupId;
    private String token;

    /**
     * 申请加群
     */
    @OnClick(R.id.btn_apply)
    public void applyGroup(final View view) {
        // Without a resolved group or a token there is nothing to apply to, so the click is
        // silently ignored.
        if(!Contact.isValidContact(groupContact)){
            return;
        }

        if(TextUtils.isEmpty(token)){
            return;
        }

        showDialog();
        // The token from the scanned code is the only thing sent; the group id does not appear in
        // the request.
        BaseRequest request = PelvaraRestClient.post("chat-QRCode/"+token);
        request.tag(this);
        ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String errCode, String msg) {
                dismissDialog();
                showToast(msg);
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                dismissDialog();
                // On success the label changes and the clicked button is disabled, so the same
                // application cannot be resent from this screen.
                tv_apply_group.setText("已发送入群申请");
                view.setEnabled(false);
            }
        });
    }

    private void initView() {
        setTitle(groupContact.getFullName());
        tv_group_name.setText(groupContact.getFullName());
        if (inviteContact != null ) {
            layout_invite.setVisibility(View.VISIBLE);
            tv_recommend_name.setText(inviteContact.getFullName());
        } else {
            layout_invite.setVisibility(View.GONE);
        }
        iv_group_icon.setImageURI(ImageUtil.getImageUrl(groupContact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
    }

    public static void runActivity(Context context, String groupId, String inviteId, String token) {
        Intent intent = new Intent(context, ChatApplyGroupActivity.class);
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(INVITE_ID, inviteId);
        intent.putExtra(TOKEN_ID, token);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_apply_group_activity);
        initToolbar();
        ButterKnife.bind(this);
        // Registered before the group is resolved, so a later contact book update still reaches
        // onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        groupId = intent.getStringExtra(GROUP_ID);
        String inviteId = intent.getStringExtra(INVITE_ID);
        token = intent.getStringExtra(TOKEN_ID);
        groupContact = Contact.fromId(groupId);
        // TextUtils.isEmpty is true for both null and "", so a scan without an inviter leaves
        // inviteContact null.
        if(!TextUtils.isEmpty(inviteId)){
            inviteContact = Contact.fromId(inviteId);
        }
        // initView dereferences groupContact, so it runs only once the id resolves to a valid
        // contact.
        if(Contact.isValidContact(groupContact)) {
            initView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread when the contact book changes. It re-resolves only
     * the group, not the inviter, and redraws once the group is valid.
     */
    public void onEventMainThread(OnContactBookChanged event) {
        groupContact = Contact.fromId(groupId);
        if(Contact.isValidContact(groupContact)) {
            initView();
        }
    }

}
