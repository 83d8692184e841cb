/*
 * Builds the settings screen: a profile header with avatar, name and job title, a push switch, and
 * rows whose visibility depends on app settings, admin rights, the number of companies and whether
 * an email is bound. Every row click goes through onClick, which opens another screen or runs an
 * AccountCleaner action. The profile header is redrawn by refreshUserInfo at creation and again
 * whenever a ProfileUpdateEvent arrives on the EventBus. The activity registers with the EventBus
 * in onCreate and unregisters in onDestroy. Unbinding the email returns through onActivityResult,
 * which clears the local email and sends the change to the server.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.model.CompanyModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.ProFileModifyApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.AccountCleaner;
import com.pelvara.oa.util.JsonUtils;
import com.pelvara.oa.util.PhotoEditorView;
import com.pelvara.uicomp.widget.switchbutton.view.SwitchButton;

import java.util.ArrayList;

public class YXSettingActivity extends YXActivity implements View.OnClickListener {

    private PhotoEditorView avatarView;
    private TextView nameText;
    private TextView jobTitleText;
    private TextView emailText;
    /**
     * Row views; exitRow through emailRow get this activity as click listener unconditionally,
     * while inviteRow and helpRow get it only when they are shown.
     */
    private View exitRow, secretRow, feedbackRow, aboutRow, switchCompanyRow, emailRow;

    private View inviteRow;
    private View helpRow;
    private View inviteBadge;
    private View helpBadge;

    /**
     * Reloaded from YXUser.currentUser on each ProfileUpdateEvent, so refreshUserInfo and the
     * email handlers always read the latest copy.
     */
    YXUser currentUser;
    private SwitchButton pushSwitch;

    /**
     * Built once in onCreate and reused by every refreshUserInfo call, so the circular avatar and
     * its fallback image stay the same across redraws.
     */
    private DisplayImageOptions avatarOptions;
    private BitmapDisplayerImpl avatarDisplayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        initBackButton();
        setRightVisibility(View.GONE);

        setTitleRes(R.string.setting);
        // The right-side text is set even though the button was hidden on the line before.
        setRightTextRes(2131231361);

        // Must stay paired with the unregister in onDestroy; otherwise the bus keeps a reference
        // to a finished activity and keeps delivering onEvent to it.
        EventBus.getDefault().register(this);

        exitRow = this.findViewById(R.id.setting_item_exit);
        secretRow = this.findViewById(R.id.setting_item_secret);
        feedbackRow = this.findViewById(R.id.setting_item_feedback);
        aboutRow = this.findViewById(R.id.setting_item_about);
        switchCompanyRow = this.findViewById(R.id.setting_item_switch_company);
        emailRow = this.findViewById(R.id.setting_item_email);
        inviteRow = this.findViewById(R.id.setting_item_invite);
        inviteBadge = this.findViewById(R.id.setting_item_invite_badge);
        helpRow = this.findViewById(R.id.setting_item_help);
        helpBadge = this.findViewById(R.id.setting_item_help_badge);

        pushSwitch = this.findViewById(R.id.setting_item_push_switch);
        pushSwitch.setChecked(AppSettings.isPushEnabled(this));
        // The switch starts from the stored push preference, and later toggles are handled by
        // NotifySwitchListener.
        pushSwitch.setOnCheckedChangeListener(new NotifySwitchListener(this));

        avatarDisplayer = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE, 500);
        avatarDisplayer.setRoundPixels(10);
        avatarOptions = new DisplayImageOptions.Builder()
                .displayer(avatarDisplayer)
                .showImageForEmptyUri(R.drawable.icons_user_standard)
                .showImageOnFail(R.drawable.icons_user_standard)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        avatarView = this.findViewById(R.id.iv_photo);
        nameText = this.findViewById(R.id.tv_fullname);
        jobTitleText = this.findViewById(R.id.tv_department);
        emailText = this.findViewById(R.id.account_email);

        // The help row is shown and clickable only when a help configuration string exists;
        // otherwise it keeps its layout default.
        if(!TextUtils.isEmpty(AppSettings.getHelpConfig(this))) {
        	helpRow.setVisibility(View.VISIBLE);
        	helpRow.setOnClickListener(this);
            if(AppSettings.shouldShowHelpBadge(this)) {
            	helpBadge.setVisibility(View.VISIBLE);
            }
        }
        // Only admins get the invite row; its badge appears when AppSettings says it is still
        // pending.
        if (YXUser.isAdmin(this)) {
            inviteRow.setVisibility(View.VISIBLE);
            inviteRow.setOnClickListener(this);
            if(AppSettings.shouldShowInviteBadge(this)) {
            	inviteBadge.setVisibility(View.VISIBLE);
            }
        }
        
        findViewById(R.id.rl_me).setOnClickListener(this);

        currentUser = YXUser.currentUser(this);
        // The email label is either the binding prompt or empty; onClick tells the two states
        // apart by comparing the label text with that prompt.
        if (TextUtils.isEmpty(currentUser.getEmail())) {
            emailText.setText(R.string.email_binding);
        } else {
            emailText.setText("");
        }
        // The switch row is shown only for more than one company; for example, 2 companies show
        // it, and 1 company or a null list hide it.
        ArrayList<CompanyModel> companyList = CompanyModel.builderList(JsonUtils.parseArray(currentUser.companyList));
        if (companyList != null && companyList.size() > 1) {
            switchCompanyRow.setVisibility(View.VISIBLE);
        } else {
            switchCompanyRow.setVisibility(View.GONE);
        }
        switchCompanyRow.setOnClickListener(this);
        exitRow.setOnClickListener(this);
        secretRow.setOnClickListener(this);
        feedbackRow.setOnClickListener(this);
        aboutRow.setOnClickListener(this);
        emailRow.setOnClickListener(this);
        
        // Runs after the listener is attached, so a hidden email row simply keeps an inactive
        // listener.
        if(!AppSettings.isEmailEnabled(this)){
        	emailRow.setVisibility(View.GONE);
        }

        refreshUserInfo();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Events with a null or empty payload are ignored; any other payload triggers a reload of the
     * stored user and a redraw of the header.
     */
    public void onEvent(ProfileUpdateEvent event) {
        if (event.payload == null || TextUtils.isEmpty(event.payload)) {
            return;
        }
        currentUser = YXUser.currentUser(this);
        refreshUserInfo();
    }

    /**
     * Each empty field falls back to a default: the standard user icon for the avatar and an empty
     * string for the name or job title. The avatar URL gets "/small" appended, so a stored avatar
     * "u/abc" is loaded from "u/abc/small".
     */
    private void refreshUserInfo() {
        if (!TextUtils.isEmpty(currentUser.getAvatar())) {
            ImageLoader.getInstance().displayImage(currentUser.getAvatar() + "/small", avatarView,
                    avatarOptions);
        } else {
            avatarView.setImageResource(R.drawable.icons_user_standard);

        }
        if (!TextUtils.isEmpty(currentUser.getFullname())) {
            nameText.setText(currentUser.getFullname());
        } else {
            nameText.setText("");
        }
        if (!TextUtils.isEmpty(currentUser.getJobTitle())) {
            jobTitleText.setText(currentUser.getJobTitle());
        } else {
            jobTitleText.setText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.setting_item_help:
        		// The help badge flag is cleared before the web page opens, so it is not shown
        		// again the next time onCreate runs.
        		AppSettings.clearHelpBadge(this);
        		intent = new Intent(this, WebActivity.class);
        		intent.putExtra("wap_url", AppEnvironment.getHelpUrl());
        		intent.putExtra("wap_title", getResources().getString(R.string.item_help));
                startActivity(intent);
            	break;
            case R.id.setting_item_invite:
            	startActivity(new Intent(this, InviteMembersActivity_new.class));
                AppSettings.clearInviteBadge(this);
                inviteBadge.setVisibility(View.GONE);
            	break;
            case R.id.rl_me:
                intent = new Intent(this, MeDetailAcitvity.class);
                startActivity(intent);
                break;
            case R.id.setting_item_exit:
                // Result code 20 is set before logout so that the calling screen receives it when
                // this activity finishes.
                setResult(20, new Intent());
                AccountCleaner.logout(this);
                break;
            case R.id.setting_item_switch_company:
                AccountCleaner.switchCompany(this);
                break;
            case R.id.setting_item_secret:
                SecretActivity.launch(this);
                break;
            case R.id.setting_item_feedback:
                intent = new Intent(this, YXEditTextActivity.class);
                intent.putExtra("title", "意见反馈");
                startActivity(intent);
                break;
            case R.id.setting_item_about:
                intent = new Intent(this, YXAboutActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_item_email:
                // When the label still shows the binding prompt, no email is bound and the tap
                // does nothing; otherwise the unbind screen opens with request code 1001, which
                // onActivityResult handles.
                String emailAddress = emailText.getText().toString();
                if (!getString(R.string.email_binding).equals(emailAddress)) {
                    intent = new Intent(this, EmailUnbundlingActivity.class);
                    intent.putExtra(EmailUnbundlingActivity.EXTRA_EMAIL_ADDRESS, currentUser.getEmail());
                    startActivityForResult(intent, 1001);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Both finish paths use the same exit animation, sliding out to the right with no enter
        // animation for the screen underneath.
        overridePendingTransition(0, R.anim.push_right_out);
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        overridePendingTransition(0, R.anim.push_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from request 1001 does anything. The local email is cleared, the label
        // goes back to the binding prompt and the app-wide bind state becomes "0" before the
        // server request is built from the updated user.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    currentUser.setEmail("");
                    emailText.setText(R.string.email_binding);
                    PelvaraOAApplication.getInstance().emailBindState = "0";
                    //解绑后台通知修改本地数据
                    ProFileModifyApi request = new ProFileModifyApi(currentUser, null);
                    // The response handler is built around the request before execute runs;
                    // ProfileUpdateCallback receives the outcome.
                    new PelvaraHttpResponseHandler(this, request, new ProfileUpdateCallback(this));
                    PelvaraRestClient.execute(request);
                    break;
                default:
                    break;
            }

        }
    }
}
