/*
 * Builds the signed-in user's "me" page: avatar, name, job title, draft-box count badges, and a
 * set of entry rows whose visibility depends on the account's user status, admin or employee role,
 * company count and marketing URL. onCreate sets up the layout, the click wiring and the account
 * fields, and registers with EventBus. onDestroy unregisters it. Each onResume hides the unread
 * badge and fetches the draft-box counts from the server; the callback stores them and posts to
 * refreshHandler, which decides which badge shows. The draftReturning flag, set when the draft box
 * is opened, makes the next refresh show the total instead of the unread count. A RefreshUserEvent
 * reloads the account fields into the header views.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.collection.CollectionActivity;
import com.pelvara.app.oa.core.AppConstants;
import com.pelvara.app.oa.draft.activity.DraftBoxActivity;
import com.pelvara.app.oa.notification.model.UnreadCount;
import com.pelvara.app.oa.webactivity.RegisterActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.app.oa.work.utils.WorkPreferences;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.activity.InviteMembersActivity;
import com.pelvara.lib.account.dialog.ProbationApplyDialog;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.calrovel.wbg.ContextUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles every clickable row itself through onClick, which dispatches on the view id.
 */
public class MeInfoActivity extends BaseActivity implements View.OnClickListener {

    private SimpleDraweeView avatarIcon;
    private TextView userNameView;
    private TextView jobTitleView;
    private TextView unreadCountView;
    private String draftUnreadCount;
    /**
     * Set to 1 only when the draft box is opened, and reset to 0 by the next refreshDraftCount, so
     * only the first refresh after that visit shows the total count first.
     */
    private int draftReturning = 0;
    private Account account;
    private View redTipView;
    private View newFuncTipView;
    private View newActivityTipView;
    private TextView totalCountView;
    private String draftTotalCount;
    private TextView freeRoleView;

    /**
     * Path template passed as the fourth argument of the probation POST; the request URL itself is
     * built separately in applyProbation.
     */
    public final String FREE_PROBATION_APPLY = "/openaccount/experience/purchase/{mobile}";

    @Override
    public void finish() {
        // The exit animation is applied after super.finish(); passing 0 as the enter animation
        // means the revealed screen does not animate.
        super.finish();
        overridePendingTransition(0, ContextUtil.getAnimId("push_up_out"));
    }

    @Override
    public void finishActivity(int requestCode) {
        // Uses the same push-up exit animation as finish(), so both ways of closing look alike.
        super.finishActivity(requestCode);
        overridePendingTransition(0, ContextUtil.getAnimId("push_up_out"));
    }

    @Override
    public void onBackPressed() {
        PelvaraAgent.onEvent("");
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.info_layout) {//账号信息
            Intent intent = new Intent(this, MeDetailAcitvity.class);
            startActivity(intent);
            PelvaraAgent.onEvent("");
        } else if (v.getId() == R.id.btn_setting) {//偏好设置
            Intent intent = new Intent(this, MeSettingActivity.class);
            startActivity(intent);
            PelvaraAgent.onEvent("");
        } else if (v.getId() == R.id.btn_draftbox) {//草稿夹
            // Marks that the draft box was visited, so when this page resumes the total draft
            // count is shown before the unread count.
            draftReturning = 1;
            Intent intent = new Intent(this, DraftBoxActivity.class);
            startActivity(intent);
            PelvaraAgent.onEvent("");
        } else if (v.getId() == R.id.btn_collection) {//我的收藏
            Intent intent = new Intent(this, CollectionActivity.class);
            startActivity(intent);
            PelvaraAgent.onEvent("");
        } else if (v.getId() == R.id.btn_faq) {
            Intent intent = new Intent(this, FaqActivity.class);
            startActivity(intent);
            PelvaraAgent.onEvent("");
        } else if (v.getId() == R.id.btn_activity) {
            WebActivity.navWebActivity(this, AppConstants.getMarketingPageUrl(), getString(R.string.activity_title));
            // Clears the stored new-activity flag and hides its tip dot, so the dot does not come
            // back on later launches.
            WorkPreferences.setNewActivityFlag(false);
            newActivityTipView.setVisibility(View.GONE);
            PelvaraAgent.onEvent("");
        } else if (v.getId() == R.id.btn_invite) {
            Intent intent = new Intent(this, InviteMembersActivity.class);
            startActivity(intent);
            // Same pattern as the activity row: the invite flag is cleared and its tip dot hidden
            // once the user opens the invite page.
            WorkPreferences.setNewInviteFlag(false);
            newFuncTipView.setVisibility(View.GONE);
            PelvaraAgent.onEvent("");
        } else if (v.getId() == R.id.btn_company) {
            // When the call state is anything other than 3, the user must confirm first, because
            // switching company ends the conference call; in state 3 the switch runs at once.
            if (canExchangeCompany()) {
                showExchangeCompanyDialog();
            } else {
                Account.doExchangeCompany(this);
            }
            PelvaraAgent.onEvent("");
        } else if (v.getId() == R.id.btn_chooseversion) {
            PelvaraAgent.onEvent("M10554");
            chooseFreeVersion();
        } else if (v.getId() == R.id.btn_apply) {
            PelvaraAgent.onEvent("M10555");
            applyProbation();
        }
    }

    //企品自选版
    private void chooseFreeVersion() {
        // Clears the need-select-version flag before opening the page, then loads the
        // role-selection H5 page with the account's mobile number as a query parameter.
        SecurePref.getInstance().setNeedSelectVersion(false);
        RegisterActivity.runRegisterActivity(this, Account.getInstance().getSslHttpUrl() + "h5/free/selectRole.html?mobile=" + Account.getInstance().getMobile(), getString(R.string.try_a_version));
    }

    //申请开通
    private void applyProbation() {
        // The request path ends with the login account; the debug log records the full relative
        // URL.
        String url = "openaccount/experience/purchase/" + Account.getInstance().getLoginAccount();
        PelvaraLog.debug("gzb", "MEinfo url:" + url);
        PelvaraRestClient.post(MeInfoActivity.this, url, null, FREE_PROBATION_APPLY, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject res, JSONArray resArray, String rawString) {
                // A null errMsg means success and shows the probation dialog; any error text is
                // shown to the user as a short toast.
                if (errMsg == null) {
                    PelvaraLog.debug("gzb", "MEinfo 申请成功");
                    new ProbationApplyDialog.Builder(MeInfoActivity.this).build().show();
                } else {
                    Toast.makeText(MeInfoActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 状态 3 时不在通话中，无需确认
    private boolean canExchangeCompany() {
        // Reads the shared ChannelManager singleton, so the result reflects the call state at the
        // moment of the click.
        return ChannelManager.getInstance().getCallState() != 3;
    }

    private void showExchangeCompanyDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content("继续此操作将结束电话会议");
        builder.negativeText(R.string.agora_dialog_cancel);
        builder.positiveText("继续");
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Cancel only closes the dialog; the call and the current company stay as they
                // are.
                dialog.dismiss();
            }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Hang up (leaving the channel and resetting the call) before switching company, so
                // the switch never runs with a channel still set.
                dialog.dismiss();
                ChannelManager.getInstance().hangUp(null);
                Account.doExchangeCompany(MeInfoActivity.this);
            }
        });
        builder.show();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * refreshDraftCount runs there; the message's what value and payload are ignored.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshDraftCount();
        }
    };

    private void refreshDraftCount() {
        // Example: with draftReturning 0 and an unread count of "2", the unread badge shows 2 and
        // the total badge is hidden. With null or "0" unread, the total count logic in
        // setdraftTotalCount decides instead.
        if (draftReturning == 0) {// 其他活动返回时未读优先显示
            if (draftUnreadCount != null && StringUtils.toInt(draftUnreadCount) != 0) {
                unreadCountView.setVisibility(View.VISIBLE);
                unreadCountView.setText(draftUnreadCount);
                totalCountView.setVisibility(View.GONE);
            } else {
                setdraftTotalCount();
            }
        } else {// 草稿夹返回时总数优先显示
            // After the draft box, the total wins even if there are unread drafts, and the flag is
            // reset so later refreshes prefer unread again.
            setdraftTotalCount();
            draftReturning = 0;
        }
    }


    private void loadUnreadCount() {
        // Fetches the notification unread counts; errors only show a toast and leave both badges
        // in whatever state onResume left them.
        PelvaraRestClient.get(this, "notifications/unreadcount", null, new WbgResponseCallback<WbgResponse<UnreadCount>>() {
            @Override
            public void onError(String code, String message) {
                Toast.makeText(MeInfoActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<UnreadCount> unreadCountWbgResponse) {
                UnreadCount data = unreadCountWbgResponse.data;
                // A null data payload skips the update, so the counts from the previous fetch stay
                // in the fields.
                if(data!=null){
                    draftUnreadCount = data.draftBoxUnread;
                    // The text is set here but visibility is decided later by refreshDraftCount
                    // through the handler message.
                    unreadCountView.setText(draftUnreadCount);
                    draftTotalCount = data.draftBoxTotal;
                    refreshHandler.sendEmptyMessage(0);
                }
            }
        });
    }


    private void showIndustryAndRole(){
        String versionInfo = null;
        String preName = null;
        String industry = Account.getInstance().getIndustry();
        // With an empty industry code versionInfo stays null, and setText(null) leaves the role
        // view empty.
        if(!TextUtils.isEmpty(industry)){
            //1.教育、2.金融、3.维保、4.物业、5.建材、6其他
            switch (industry){
                case "1":
                    preName = "教育";
                    break;
                case "2":
                    preName = "金融";
                    break;
                case "3":
                    preName = "维保";
                    break;
                case "4":
                    preName = "物业";
                    break;
                case "5":
                    preName = "建材";
                    break;
                case "6":
                    preName = "其他";
                    break;
            }
            // The role suffix is chosen from the employee flag: employees get 员工, everyone else
            // 老板, joined to the industry name with a hyphen.
            if(Account.getInstance().getEmployee()){
                versionInfo = preName + "-" + "员工";
            } else {
                versionInfo = preName + "-" + "老板";
            }
        }

        freeRoleView.setText(versionInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meinfo_layout);
        initToolbar();
        // Registration here is paired with the unregister in onDestroy; it lets onEvent receive
        // RefreshUserEvent while the activity exists.
        EventBus.getDefault().register(this);
        setTitle(R.string.me_tabname);

        unreadCountView = findViewById(R.id.tv_count);

        findViewById(R.id.info_layout).setOnClickListener(this);
        avatarIcon = findViewById(R.id.avatar_icon);
        userNameView = findViewById(R.id.username);
        jobTitleView = findViewById(R.id.jobtitle);

        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_collection).setOnClickListener(this);
        findViewById(R.id.btn_draftbox).setOnClickListener(this);
        findViewById(R.id.btn_faq).setOnClickListener(this);

        redTipView = findViewById(R.id.red_tip);
        /*添加功能*/
        newFuncTipView = findViewById(R.id.new_func_tip);
        /*添加活动*/
        newActivityTipView = findViewById(R.id.new_activity_tip);
        View activityView = findViewById(R.id.btn_activity);
        totalCountView = findViewById(R.id.tv_totalcount);
        // The activity row is made visible and clickable only when the account has a marketing
        // URL; otherwise only its divider is hidden.
        if (!TextUtils.isEmpty(Account.getInstance().getMarketingUrl())) {
            activityView.setVisibility(View.VISIBLE);
            findViewById(R.id.divider_activity).setVisibility(View.VISIBLE);
            activityView.setOnClickListener(this);
            if (WorkPreferences.isNewActivityFlag()) {
                newActivityTipView.setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.divider_activity).setVisibility(View.GONE);
        }

        account = Account.getInstance();
        // Needs avatarIcon, userNameView, jobTitleView and redTipView to be found first, since
        // initData writes into all of them.
        initData();

        // User status true hides the free-version and apply rows and may show invite and company
        // switching; false shows the free-version rows and hides company switching.
        if (SecurePref.getInstance().getUserStatus()) {
            if (Account.getInstance().isAdmin()) {//管理员显示添加功能
                View inviteView = findViewById(R.id.btn_invite);
                inviteView.setVisibility(View.VISIBLE);
                inviteView.setOnClickListener(this);
                if (WorkPreferences.isNewInviteFlag()) {
                    newFuncTipView.setVisibility(View.VISIBLE);
                }
            } else {
                // Non-admins lose the divider, so the activity row gets a 10dp top margin to keep
                // it apart from the row above.
                findViewById(R.id.divider_activity).setVisibility(View.GONE);
                ((ViewGroup.MarginLayoutParams) activityView.getLayoutParams()).setMargins(0, Utils.dp2px(10.0F), 0, 0);
            }

            // Company switching only makes sense with more than one company, so the row stays in
            // its layout state otherwise.
            if (Account.getInstance().getCompanySize() > 1) {
                findViewById(R.id.divider_company).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_company).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_company).setOnClickListener(this);
            }
            findViewById(R.id.btn_chooseversion).setVisibility(View.GONE);
            findViewById(R.id.divider_apply).setVisibility(View.GONE);
            findViewById(R.id.btn_apply).setVisibility(View.GONE);
        } else {
            findViewById(R.id.divider_company).setVisibility(View.GONE);
            findViewById(R.id.btn_company).setVisibility(View.GONE);
            View chooseVersionView = findViewById(R.id.btn_chooseversion);
            chooseVersionView.setVisibility(View.VISIBLE);
            chooseVersionView.setOnClickListener(this);
            View applyView = findViewById(R.id.btn_apply);
            applyView.setVisibility(View.VISIBLE);
            applyView.setOnClickListener(this);
            findViewById(R.id.divider_apply).setVisibility(View.VISIBLE);
            // On this branch the invite row is shown to non-employees, with its new-feature dot
            // when the invite flag is still set.
            if (Account.getInstance().getEmployee()) {
                findViewById(R.id.divider_activity).setVisibility(View.GONE);
                findViewById(R.id.btn_invite).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btn_invite).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_invite).setOnClickListener(this);
                if (WorkPreferences.isNewInviteFlag()) {
                    newFuncTipView.setVisibility(View.VISIBLE);
                }
            }

        }

        /*版本*/
        freeRoleView = findViewById(R.id.freerole);
        // Must run after freeRoleView is found, because it writes the industry and role text into
        // it.
        showIndustryAndRole();

        // Reads the stored new-version string from shared preferences and parses it to an int; the
        // tip shows only when that number exceeds 303.
        int newVersion = StringUtils.toInt(SimplePrefences.getString("com_pelvara_oa_upgrade_data_new_version"));
        if (newVersion > 0 && newVersion > 303) {
            findViewById(R.id.new_version_tip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.new_version_tip).setVisibility(View.GONE);
        }
    }
    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy() so no event is delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(MeDetailAcitvity.RefreshUserEvent refreshUserEvent) {
        String userId = refreshUserEvent.userId;
        // Only a non-empty userId triggers a reload; the account singleton is fetched again before
        // the header is redrawn.
        if (userId != null && !TextUtils.isEmpty(userId)) {
            account = Account.getInstance();
            initData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the unread badge on every resume so a stale count is not shown until the fresh
        // fetch and refreshDraftCount decide again.
        unreadCountView.setVisibility(View.GONE);
        loadUnreadCount();
    }
    private void initData() {

        String avatar = account.getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            avatarIcon.setImageURI(ImageUtil.getImageUrl(avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            avatarIcon.setImageURI(Uri.parse("res:///" + R.drawable.ic_default_avatar));
        }
        /*是否是系统头像*/
        if (account.isDefaultAvatar()) {
            redTipView.setVisibility(View.VISIBLE);
        } else {
            redTipView.setVisibility(View.GONE);
        }
        // Empty names and job titles are written as "" so text from a previous account does not
        // stay on screen after a reload.
        if (!TextUtils.isEmpty(account.getUserName())) {
            userNameView.setText(account.getUserName());
        } else {
            userNameView.setText("");
        }
        if (!TextUtils.isEmpty(account.getJobTitle())) {
            jobTitleView.setText(account.getJobTitle());
        } else {
            jobTitleView.setText("");
        }
    }


    /**
     * Example: draftTotalCount "5" hides the unread badge and shows 5 in the total badge; an
     * empty, "0" or negative count hides both badges.
     */
    public void setdraftTotalCount() {
        if (TextUtils.isEmpty(draftTotalCount)) {
            totalCountView.setVisibility(View.GONE);
            unreadCountView.setVisibility(View.GONE);
        } else {
            if (StringUtils.toInt(draftTotalCount) > 0) {
                unreadCountView.setVisibility(View.GONE);
                totalCountView.setVisibility(View.VISIBLE);
                totalCountView.setText(draftTotalCount);
            } else {
                totalCountView.setVisibility(View.GONE);
                unreadCountView.setVisibility(View.GONE);
            }
        }

    }
}
