/*
 * Shows one contact's profile screen: a header with avatar, name, job title and status badges, a
 * bottom bar for messaging or answering a group request, and two tabs that swap a detail fragment
 * and a work-feed fragment in one container. onCreate reads the user id from the intent and looks
 * the user up in ContactDoc. It then binds the views, fills the header, bar and initial fragment,
 * and asks the server whether the "more" menu item should appear. The static runActivity overloads
 * check the cached user before launching. While the screen exists it listens on EventBus for
 * contact-book changes and refreshes or closes itself.
 */
package com.lanritor.contact;

import com.pelvara.app.oa.R;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.file.config.FileConfig;
import com.pelvara.app.oa.file.model.FileSource;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户详情页，包括个人资料和动态；
 * <p>
 * 多个入口进入该页面，通过传入不同的Extras，显示不同的界面。
 * <p>
 * 通过intent参数"user"启动
 */
public class UserContactDetailActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    /**
     * Intent extra keys: INTENT_USER holds the user id as a String, and the five-argument
     * runActivity also sets INTENT_STATUS, INTENT_GROUP_ID and INTENT_MESSAGE_ID, which drive the
     * group request buttons.
     */
    public static final String INTENT_USER = "user";
    public static final String INTENT_STATUS = "status";
    public static final String INTENT_GROUP_ID = "groupId";
    public static final String INTENT_MESSAGE_ID = "messageId";


    TextView sendBtn;
    TextView groupRefuseBtn;
    TextView groupApplyBtn;
    LinearLayout sendLayout;
    SimpleDraweeView avatarView;
    TextView nameView;
    ImageView adminIcon;
    TextView statusIcon;
    TextView userTitle;
    TabLayout tabLayout;
    /**
     * The fragment most recently switched to; it starts null, so the first switchContent call
     * always proceeds.
     */
    private Fragment currentFragment;
    /**
     * Tab positions, used both as indexes into tabTitles and as the positions compared in
     * onTabSelected.
     */
    public static final int POS_USERDETAIL_FRAGMENT = 0;
    public static final int POS_FEEDLIST_FRAGMENT = 1;
    private static String[] tabTitles = {"个人资料", "工作动态"};
    private UserGuideWindow guideWindow;
    /**
     * Result of the server check in loadGuideStatus; it stays false until that response arrives,
     * so the "more" item stays hidden in the meantime.
     */
    private boolean moreMenuVisible;
    /**
     * Kept from onCreateOptionsMenu so the async callback in loadGuideStatus can toggle the "more"
     * item; it is null if the response arrives before the menu is created.
     */
    private Menu menu;

    private ContactDetailFragment detailFragment;
    private ContactFeedListPagerFragment feedFragment;

    private FragmentManager fragmentManager;

    /**
     * The cached contact, looked up in initData and read again on every contact-book change event.
     */
    private UserObj user;
    /**
     * Group request status from the intent; it stays null on the deep-link path.
     */
    private String status;
    /**
     * Set to false when a deep link asks for the "work" tab; onCreate then selects the feed tab.
     */
    private boolean isUserDetailTab = true;

    /**
     * Request code 17 must match the check in onRequestPermissionsResult, which completes the save
     * once the permission is granted.
     */
    private void saveToContact() {
        if (!checkPermission(Manifest.permission.WRITE_CONTACTS)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, 17);
        } else {
            ContactBookActivity.addToContact(user);
        }
    }

    /**
     * 查询“更多”菜单是否可见，并显示保存到通讯录的引导
     */
    private void loadGuideStatus() {
        // On success the boolean "flag" field is stored. If the menu already exists, "more" is
        // shown and enabled, and a guide built with the string "first_open_user_contact_detail" is
        // pointed at the save item. An error leaves the item hidden.
        PelvaraRestClient.IHttpResult callback = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject response, JSONArray array, String code) {
                if (err == null) {
                    moreMenuVisible = JsonHelp.getBoolean(response, "flag");
                    if (menu != null) {
                        menu.findItem(R.id.more).setVisible(moreMenuVisible);
                        menu.findItem(R.id.more).setEnabled(moreMenuVisible);
                        PelvaraLog.debug("Guide", "----------->new Guide()");
                        UserGuideWindow.Builder builder = new UserGuideWindow.Builder(UserContactDetailActivity.this,
                                "first_open_user_contact_detail");
                        builder.addGuide(toolbar.findViewById(R.id.save), 1, -1 * Utils.dp2px(10.0F),
                                getString(R.string.guide_for_save_to_contact));
                        guideWindow = builder.build();
                        guideWindow.show();
                    }
                }

            }
        };
        // The body holds a one-element userIds array with this user's id, plus roleTemplate 1.
        JSONObject params = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JsonHelp.append(jsonArray, user.getId());
        JsonHelp.put(params, "userIds", jsonArray);
        JsonHelp.put(params, "roleTemplate", 1);
        PelvaraRestClient.post(this, "security/employee/inRange", null, params.toString(), callback);
    }

    /**
     * 显示用户状态图标，包括“头衔“（超级管理、管理员），“停用”，“未激活”
     */
    private void updateStatusIcons() {
        boolean isAdmin = user.isAdmin();

        // Root outranks admin, and either badge appears only for users who are neither blocked nor
        // unactivated. For example, a blocked admin falls to the else branch, where the admin icon
        // is hidden and the status code alone decides.
        if (user.isRoot() && !user.isBlocked() && !user.isUnActivated()) {
            statusIcon.setVisibility(View.GONE);
            adminIcon.setVisibility(View.VISIBLE);
            adminIcon.setImageResource(R.drawable.superadmin_icon);
        } else if (isAdmin && !user.isBlocked() && !user.isUnActivated()) {
            statusIcon.setVisibility(View.GONE);
            adminIcon.setVisibility(View.VISIBLE);
            adminIcon.setImageResource(R.drawable.admin_icon);
        } else {
            adminIcon.setVisibility(View.GONE);
            // 显示非激活和禁用的标签
            int intCode = StringUtils.toInt(user.getStatus());
            // Code 0 shows the no_activation background, 2 shows disable, and -1, 1 and 3 hide the
            // label; any other value leaves the label's visibility as it was.
            switch (intCode) {
                case 0:
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setBackgroundResource(R.drawable.no_activation);
                    break;
                case 2:
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setBackgroundResource(R.drawable.disable);
                    break;
                case -1:
                case 1:
                case 3:
                    statusIcon.setVisibility(View.GONE);
                    break;
            }
        }
        // This check follows the badges on every call, including refreshes from onEventMainThread.
        if (ProductVersionConfig.isImDisable()) {
            sendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定界面控件
     */
    private void initViews() {

        // Must run after setContentView and before initView, which reads these fields.
        avatarView = findViewById(R.id.user_photo);
        nameView = findViewById(R.id.user_name);
        adminIcon = findViewById(R.id.icon_admin);
        statusIcon = findViewById(R.id.status_icon);
        userTitle = findViewById(R.id.user_title);

        sendLayout = findViewById(R.id.send_layout);
        sendBtn = findViewById(R.id.send_btn);
        groupRefuseBtn = findViewById(R.id.group_refuse);
        groupApplyBtn = findViewById(R.id.group_apply);
        tabLayout = findViewById(R.id.tab_layout);

        // Each listener only forwards to the matching public handler; those handlers read the
        // group extras from the intent.
        groupRefuseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupRefuse(view);
            }
        });
        groupApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupApply(view);
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMsg(view);
            }
        });
    }


    /**
     * 请求用户信息，出错时弹出提示框
     */

    public static void checkUserStatus(final Context context, final long id) {
        // A dialog with the server's error text appears only when both an error and a non-empty
        // code come back; a successful lookup shows nothing and opens no screen.
        PelvaraRestClient.IHttpResult callback = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray jsonArray, String code) {
                if (err != null && code != null && code.length() > 0) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                    builder.content(err);
                    builder.negativeText("");
                    builder.positiveText("我知道了");
                    builder.build().show();
                }
            }
        };
        // Requests "contacts/v2/{id}"; for example, id 42 requests "contacts/v2/42".
        PelvaraRestClient.get(context, "contacts/v2/" + id, null, callback);
    }

    private void initData() {
        String userId;
        Intent intent = getIntent();
        // A deep link passes the id under "id" and picks the tab through "type"; any type other
        // than "work", including none, keeps the detail tab.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            // The cast requires the extra to be a String or null.
            userId = (String) intent.getSerializableExtra("id");
            isUserDetailTab = !"work".equals(intent.getStringExtra("type"));
        } else {
            userId = (String) intent.getSerializableExtra(INTENT_USER);
            status = intent.getStringExtra(INTENT_STATUS);
        }

        user = ContactDoc.getInstance().getUser(StringUtils.toLong(userId));
    }

    private void initView() {
        // Both fragments get the same UserObj up front, but the feed fragment is attached only
        // when its tab is first chosen.
        detailFragment = new ContactDetailFragment();
        detailFragment.setUser(user);
        feedFragment = new ContactFeedListPagerFragment();
        feedFragment.setUser(user);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> paths = new ArrayList<>();
                // The preview opens only when the user has a non-empty avatar; otherwise the tap
                // does nothing.
                if (user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar())) {
                    paths.add(user.getAvatar());
                    FileConfig.getInstance().previewImages(UserContactDetailActivity.this, paths, null, 0, 1,
                            null, FileSource.NORMAL, false, false);
                }
            }
        });

        // The listener is attached only after both tabs are added, so building the tabs never
        // calls switchContent; the detail fragment is instead added by the transaction at the end
        // of this method.
        TabLayout.Tab ownTab = tabLayout.newTab();
        ownTab.setText(tabTitles[POS_USERDETAIL_FRAGMENT]);
        ownTab.select();
        tabLayout.addTab(ownTab);
        TabLayout.Tab workTab = tabLayout.newTab();
        workTab.setText(tabTitles[POS_FEEDLIST_FRAGMENT]);
        tabLayout.addTab(workTab);
        tabLayout.setOnTabSelectedListener(this);

        // The header texts are filled only for a non-null user, and the avatar is requested at the
        // small image size.
        if (user != null) {
            if (!TextUtils.isEmpty(user.getAvatar())) {
                avatarView.setImageURI(ImageUtil.getImageUrl(user.getAvatar(),
                        ImageUtil.ImageType.IAMGAE_SMALL));
            }
            nameView.setText(user.getFullName());
            userTitle.setText(user.getJobTitle());
        }

        // An empty or "2" status shows the send button; any other status shows the two group
        // buttons. Status "0" keeps refuse active, while "1" turns it into a disabled "已拒绝" button
        // beside the apply button.
        if (checkSendBtn()) {
            sendLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(status) || "2".equals(status)) {
                sendBtn.setVisibility(View.VISIBLE);
                groupRefuseBtn.setVisibility(View.GONE);
                groupApplyBtn.setVisibility(View.GONE);
            } else {
                sendBtn.setVisibility(View.GONE);
                groupRefuseBtn.setVisibility(View.VISIBLE);
                groupApplyBtn.setVisibility(View.VISIBLE);
                if("0".equals(status)){
                    groupRefuseBtn.setText("拒绝");
                    groupRefuseBtn.setEnabled(true);
                }else if("1".equals(status)){
                    groupRefuseBtn.setText("已拒绝");
                    groupRefuseBtn.setEnabled(false);
                }
            }
        } else {
            // Any CoordinatorLayout behavior is detached before the bar is hidden, so the behavior
            // no longer acts on the hidden view.
            ViewGroup.LayoutParams layoutParams = sendLayout.getLayoutParams();
            if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                ((CoordinatorLayout.LayoutParams) layoutParams).setBehavior(null);
            }
            sendLayout.setVisibility(View.GONE);
        }

        updateStatusIcons();
        // Makes onPrepareOptionsMenu run again and reapply moreMenuVisible.
        invalidateOptionsMenu();
        // The detail fragment is the initial content. The feed fragment is added only the first
        // time its tab is selected. Page fragments restored from saved state are removed first.
        FragmentTransaction initial = fragmentManager.beginTransaction();
        if (fragmentManager.getFragments() != null) {
            for (Fragment restored : fragmentManager.getFragments()) {
                if (restored instanceof ContactDetailFragment || restored instanceof ContactFeedListPagerFragment) {
                    initial.remove(restored);
                }
            }
        }
        // Uses plain commit because this runs during onCreate, before any state has been saved.
        initial.add(R.id.container, detailFragment).commit();

    }

    /**
     * 进入详情页，在详情页执行发送消息操作时，跳转到聊天室，详情页结束生命周期
     *
     * @param context
     * @param id      用户id
     */
    public static void runActivity(final Context context, String id) {
        // There are three outcomes. A cached, deleted user gets a dialog; a cached, valid user
        // opens this screen with only the id extra. An invalid or unknown id goes to
        // checkUserStatus, which can only show an error dialog.
        UserObj userObj = ContactDoc.getInstance().getUser(StringUtils.toLong(id));
        if (UserObj.isValidUser(userObj)) {
            if (userObj.isDeleted()) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                builder.content("用户已删除");
                builder.negativeText("");
                builder.positiveText("我知道了");
                builder.build().show();
            } else {
                Intent intent = new Intent(context, UserContactDetailActivity.class);
                intent.putExtra(INTENT_USER, id);
                context.startActivity(intent);
            }
        } else {
            checkUserStatus(context, StringUtils.toLong(id));
        }
    }

    /**
     * Returns true only when IM is enabled and the user is activated; this decides whether
     * initView shows the bottom bar.
     */
    public boolean checkSendBtn() {
        if (ProductVersionConfig.isImDisable()) {
            return false;
        }
        return user.isActivated();
    }

    public void groupApply(View view) {
        showDialog();
        // The extras come from the five-argument runActivity, and the last path segment is 1 here.
        // For example, group 5, user 8 and message 9 give "group/handle/5/8/9/1".
        String grouId = getIntent().getStringExtra(INTENT_GROUP_ID);
        String messageId = getIntent().getStringExtra(INTENT_MESSAGE_ID);
        String url = String.format("group/handle/%s/%s/%s/%s", grouId, user.getSId(), messageId, 1);
        PelvaraRestClient.post(App.context, url, null, null, new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray array, String code) {
                // The progress dialog is dismissed on every response. Success, or an error with
                // code "30011", switches the bar to the send button, and every error also shows
                // its text as a toast.
                dismissDialog();
                if (TextUtils.isEmpty(err)) {
                    sendBtn.setVisibility(View.VISIBLE);
                    groupRefuseBtn.setVisibility(View.GONE);
                    groupApplyBtn.setVisibility(View.GONE);
                } else {
                    if ("30011".equals(code)) {
                        sendBtn.setVisibility(View.VISIBLE);
                        groupRefuseBtn.setVisibility(View.GONE);
                        groupApplyBtn.setVisibility(View.GONE);
                    }
                    showToast(err);
                }

            }
        });
    }

    public void groupRefuse(View view) {
        showDialog();
        String grouId = getIntent().getStringExtra(INTENT_GROUP_ID);
        String messageId = getIntent().getStringExtra(INTENT_MESSAGE_ID);
        // Same URL shape as groupApply, but with a final segment of 0.
        String url = String.format("group/handle/%s/%s/%s/%s", grouId, user.getSId(), messageId, 0);
        PelvaraRestClient.post(App.context, url, null, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jsonObject, JSONArray array, String code) {
                dismissDialog();
                // Success only marks the refuse button as done and disables it, leaving the apply
                // button visible; code "30011" instead swaps in the send button, as groupApply
                // does.
                if (TextUtils.isEmpty(err)) {
                    groupRefuseBtn.setText("已拒绝");
                    groupRefuseBtn.setEnabled(false);
                } else {
                    if ("30011".equals(code)) {
                        sendBtn.setVisibility(View.VISIBLE);
                        groupRefuseBtn.setVisibility(View.GONE);
                        groupApplyBtn.setVisibility(View.GONE);
                    }
                    showToast(err);
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so that user and status are ready for checkSendBtn and
        // initView.
        initData();
        setContentView(R.layout.usercontactdetail_activity);

        initToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        initViews();
        // Must be set before initView, whose final transaction uses it.
        fragmentManager = getSupportFragmentManager();

        // Registered here and unregistered in onDestroy, so onEventMainThread fires only while the
        // activity exists.
        EventBus.getDefault().register(this);

        //init views
        initView();

        final View appBar = findViewById(R.id.materialupappbar);
        // Posted so the app bar has been laid out and getHeight returns its real height for the
        // watermark.
        appBar.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addActivityWaterMark(UserContactDetailActivity.this, appBar.getHeight(), Utils.dp2px(66.0F));
            }
        });

        // Selecting the second tab fires onTabSelected, which swaps in the feed fragment; this
        // runs after initView so the listener and the detail fragment are already in place.
        if (!isUserDetailTab) {
            TabLayout.Tab tab = tabLayout.getTabAt(1);
            if (tab != null)
                tab.select();
        }

        // Started last; its callback may arrive before or after the menu exists.
        loadGuideStatus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        if (!SecurePref.getInstance().getUserStatus()) {
            menu.findItem(R.id.more).setVisible(moreMenuVisible);
        }
        // Stored for the async callback in loadGuideStatus.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(OnContactBookChanged e) {
        // Re-reads the user by the old id. An invalid or deleted result closes the screen.
        // Otherwise the header and badges are refreshed, and so is the detail fragment when it is
        // attached and not being removed.
        user = ContactDoc.getInstance().getUser(user.getId());
        //处理对应的用户
        if (!UserObj.isValidUser(user) || user.isDeleted()) {
            finish();
            return;
        }
        nameView.setText(user.getFullName());
        userTitle.setText(user.getJobTitle());

        updateStatusIcons();

        if (detailFragment.isAdded() && !detailFragment.isDetached() && !detailFragment.isRemoving()) {
            detailFragment.loadDetail(user);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save goes through saveToContact's permission check, while more opens
        // ContactSettingActivity for this user.
        if (item.getItemId() == R.id.save) {
            saveToContact();
            return true;
        } else if (item.getItemId() == R.id.more) {
            ContactSettingActivity.ActionContactSettingItentForresult(this, user);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Applied on every menu preparation, so the value from loadGuideStatus takes effect after
        // invalidateOptionsMenu.
        menu.findItem(R.id.more).setVisible(moreMenuVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 17) {
            // Only request 17 from saveToContact is handled, and an empty result array counts as a
            // denial and shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ContactBookActivity.addToContact(user);
            } else {
                showToast("权限被禁止，无法保存联系人到手机通讯录");
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Position 0 swaps the feed for the detail fragment; position 1 records event M10507 and
        // then swaps the detail fragment for the feed.
        if (tab.getPosition() == POS_USERDETAIL_FRAGMENT) {
            switchContent(feedFragment, detailFragment);
        } else if (tab.getPosition() == POS_FEEDLIST_FRAGMENT) {
            PelvaraAgent.trackEvent("M10507");
            switchContent(detailFragment, feedFragment);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    public void sendMsg(View view) {
        PelvaraAgent.trackEvent("M10510");
        // Passes "7" when isWeimi and "2" otherwise, along with the user's sId and name.
        Router.openChatRoom(this, user.getSId(), user.getFullName(), user.isWeimi()
                ? "7" : "2");
        finish();
    }

    public void switchContent(Fragment from, Fragment to) {
        // A switch to the fragment already shown is ignored.
        if (currentFragment == to) {
            return;
        }
        currentFragment = to;
        FragmentTransaction transaction;
        // The animation follows the target: push_right for the detail fragment, push_left for the
        // feed.
        if (to instanceof ContactDetailFragment) {
            transaction = fragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.push_right_in, R.anim.push_right_out);
        } else {
            transaction = fragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.push_left_in, R.anim.push_left_out);
        }
        // The target is added on its first switch and only shown after that, while the source is
        // hidden rather than removed. commitAllowingStateLoss avoids an exception if a tap lands
        // after state is saved. For example, the first feed tap runs hide(detail).add(feed), and a
        // later detail tap runs hide(feed).show(detail).
        if (!to.isAdded()) {
            transaction.hide(from).add(R.id.container, to).commitAllowingStateLoss();
        } else {
            transaction.hide(from).show(to).commitAllowingStateLoss();
        }
    }


    /**
     * Makes the same checks as the two-argument overload, but also passes status, group id and
     * message id, which choose the bottom bar and build the group handle URLs.
     */
    public static void runActivity(final Activity activity, String id, String groupId,
                                   String messageId, String status) {
        UserObj userObj = ContactDoc.getInstance().getUser(StringUtils.toLong(id));
        if (UserObj.isValidUser(userObj)) {
            if (userObj.isDeleted()) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                builder.content("用户已删除");
                builder.negativeText("");
                builder.positiveText("我知道了");
                builder.build().show();
            } else {
                Intent intent = new Intent(activity, UserContactDetailActivity.class);
                intent.putExtra(INTENT_USER, id);
                intent.putExtra(INTENT_STATUS, status);
                intent.putExtra(INTENT_GROUP_ID, groupId);
                intent.putExtra(INTENT_MESSAGE_ID, messageId);
                activity.startActivity(intent);
            }
        } else {
            checkUserStatus(activity, StringUtils.toLong(id));
        }
    }
}
