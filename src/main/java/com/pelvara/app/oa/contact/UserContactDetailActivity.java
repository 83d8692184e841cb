/*
 * Shows one colleague's contact profile. A header holds the avatar, name, job title and an admin
 * or status badge. Two tabs switch between a detail fragment and a work-feed fragment, and a
 * bottom bar either starts a chat or lets the viewer accept or refuse a group application. The
 * static runActivity entry points check the cached contact and open the screen only for a valid,
 * non-deleted user. onCreate runs parseIntent, view binding and initViews, then registers with
 * EventBus so contact changes refresh the header until onDestroy unregisters.
 */
package com.pelvara.app.oa.contact;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.util.AccountLayoutHelper;
import com.pelvara.app.oa.account.util.AccountStateManager;
import com.pelvara.app.oa.account.model.Account;
import com.pelvara.app.oa.account.model.ProductVersionConfig;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.chat.model.ChatContent;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.photo.activity.ScanImagesActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.HttpClient;
import com.pelvara.lib.sdk.utils.AppContext;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.IdParser;
import com.pelvara.lib.sdk.utils.ScreenUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@DeepLink({"wbg://contact/detail?id={id}&type={}"})
public class UserContactDetailActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    // 用户详情
    public static final String INTENT_USER = "user";
    // Extra carrying a group-application status string; parseIntent replaces it with the status
    // from a passed chat message when one is present.
    public static final String INTENT_STATUS = "status";
    // Extra carrying a serialized ChatMessage; when present, its applicant becomes the user shown
    // and its status drives the accept/refuse buttons.
    public static final String INTENT_MESSAGE = "message";

    // Tab positions compared in onTabSelected. initViews adds the tabs in this order using
    // tabTitles, so the two must stay aligned.
    public static final int POS_USERDETAIL_FRAGMENT = 0;
    public static final int POS_FEEDLIST_FRAGMENT = 1;
    private static String[] tabTitles = new String[]{"个人资料", "工作动态"};

    @Bind(R.id.user_photo)
    SimpleDraweeView mUserAvatar;
    @Bind(R.id.user_name)
    TextView mUserName;
    @Bind(R.id.icon_admin)
    ImageView mAdminIcon;
    @Bind(R.id.status_icon)
    TextView mStatusIcon;
    @Bind(R.id.user_title)
    TextView mUserTitle;
    @Bind(R.id.send_layout)
    LinearLayout mSendLayout;
    @Bind(R.id.send_btn)
    TextView mSendBtn;
    @Bind(R.id.group_refuse)
    TextView mGroupRefuse;
    @Bind(R.id.group_apply)
    TextView mGroupApply;

    private Context context;
    // Set only when the screen is launched with INTENT_MESSAGE; groupRefuse and groupApply read
    // the group id, applicant id and message id from it.
    private ChatMessage chatMessage;

    @Bind(R.id.tab_layout)
    TabLayout titleTab;

    private UserObj user;
    // An empty value or "2" shows the send button, while "0" and "1" show the apply/refuse pair;
    // see initViews.
    private String status;


    private ContactDetailFragment detailFragment;
    private ContactFeedListPagerFragment feedFragment;

    // Last fragment passed as the target of switchContent. It starts null, so the first switch
    // always runs its transaction.
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    // Computed in initViews and read by onPrepareOptionsMenu each time the menu is refreshed.
    private boolean showMoreMenu = false;
    // Only a deep link whose type is work sets this to false, which makes onCreate select the feed
    // tab.
    private boolean defaultToDetailTab = true;
    // The tags let a recreated activity find the fragments restored by the FragmentManager and
    // remove them before adding fresh ones.
    private static final String TAG_DETAIL_FRAGMENT = "detail_fragment";
    private static final String TAG_FEED_FRAGMENT = "feed_fragment";

    // EventBus calls this on the main thread for each ContactChangeEvent. It re-reads the user by
    // the previous id and closes the screen if that user is no longer valid or is deleted.
    // Otherwise it refreshes the header and badge, and passes the user to the detail fragment only
    // while that fragment is added and neither detached nor being removed.
    public void onEventMainThread(ContactChangeEvent event) {
        user = ContactManager.getInstance().getUserById(user.getId());
        if (!UserObj.isValidUser(user) || user.isDeleted()) {
            finish();
        } else {
            mUserName.setText(user.getFullName());
            mUserTitle.setText(user.getJobTitle());
            updateStatusIcon();
            if (detailFragment.isAdded() && !detailFragment.isDetached() && !detailFragment.isRemoving()) {
                detailFragment.showUser(user);
            }
        }
    }

    // A null user is ignored; otherwise the call delegates through the string id.
    public static void runActivity(Context context, UserObj user) {
        if (user != null) {
            runActivity(context, user.getSId());
        }
    }

    // Works from the locally cached contact. An invalid lookup falls back to a server check, and a
    // deleted user gets a dialog instead of navigation. Only a valid, non-deleted user opens the
    // screen, with the id passed as the INTENT_USER extra.
    public static void runActivity(Context context, String userId) {
        UserObj user = ContactManager.getInstance().getUserById(IdParser.parseLong(userId));
        if (!UserObj.isValidUser(user)) {
            checkUserStatus(context, IdParser.parseLong(userId));
        } else {
            if (user.isDeleted()) {
                new MaterialDialog.Builder(context).b("用户已删除").e("").c("我知道了").b().show();
            } else {
                Intent intent = new Intent(context, UserContactDetailActivity.class);
                intent.putExtra(INTENT_USER, userId);
                context.startActivity(intent);
            }
        }

    }

    // Makes the same checks as the id variant, keyed on the message's applicant id. It passes the
    // whole message, so the screen opens with the accept/refuse buttons.
    public static void runActivity(Activity activity, ChatMessage messageObj) {
        long id = IdParser.parseLong(messageObj.chatContent.applicantId);
        UserObj user = ContactManager.getInstance().getUserById(id);
        if (!UserObj.isValidUser(user)) {
            checkUserStatus(activity, id);
        } else {
            if (user.isDeleted()) {
                new MaterialDialog.Builder(activity).b("用户已删除").e("").c("我知道了").b().show();
            } else {
                Intent intent = new Intent(activity, UserContactDetailActivity.class);
                intent.putExtra(INTENT_MESSAGE, messageObj);
                activity.startActivity(intent);
            }
        }

    }

    // Fetches the contact from the server. The callback shows a dialog with the response text only
    // when a non-empty error code comes back; it never opens the screen.
    public static void checkUserStatus(final Context context, long userId) {
        HttpClient.Callback listener = new HttpClient.Callback() {
            @Override
            public void onResult(String jsonstring, JSONObject jsonobj, JSONArray jsonarr, String errcode) {
                if (jsonstring != null) {
                    if (errcode != null && errcode.length() > 0) {
                        new MaterialDialog.Builder(context).b(jsonstring).e("").c("我知道了").b().show();
                    }
                }
            }
        };
        HttpClient.get(context, "contacts/" + userId, null, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseIntent must run first because it fills user, status, chatMessage and
        // defaultToDetailTab. When no user is found, the activity ends before any layout is set.
        parseIntent();
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.usercontactdetail_activity);
        setupToolbar();
        // Binding has to follow setContentView, because the binder looks the ids up in the
        // inflated layout.
        ButterKnife.bind(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelvara.oa.action.refreshcontactsLOCAL");

        // fragmentManager and context are assigned before initViews, which commits the first
        // fragment transaction through the manager.
        fragmentManager = getSupportFragmentManager();
        context = this;
        EventBus.getDefault().register(this);
        initViews(savedInstanceState);

        final View appBar = findViewById(R.id.materialupappbar);
        // Posting defers the read until after layout, so the app bar reports its measured height
        // instead of 0.
        appBar.post(new Runnable() {
            @Override
            public void run() {
                int titleTabHeight = appBar.getHeight();
                AccountLayoutHelper.adjustLayout(UserContactDetailActivity.this, titleTabHeight, ScreenUtils.dpToPx(66f));
            }
        });

        // initViews already selected the detail tab. Selecting tab 1 here fires onTabSelected,
        // which switches to the feed fragment.
        if (!defaultToDetailTab) {
            // 默认设定在工作动态
            TabLayout.Tab tab = titleTab.getTabAt(1);
            if (tab != null) {
                tab.select();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        // The more item is hidden at once when contact management is off. onPrepareOptionsMenu
        // decides its visibility again on every refresh.
        if (!AccountStateManager.getInstance().isContactManageEnabled()) {
            menu.findItem(R.id.more).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // More is visible only when showMoreMenu is true and contact management is enabled; for
        // example, an admin viewer with management disabled still sees no item.
        if (showMoreMenu) {
            menu.findItem(R.id.more).setVisible(true);
            if (!AccountStateManager.getInstance().isContactManageEnabled()) {
                menu.findItem(R.id.more).setVisible(false);
            }
        } else {
            menu.findItem(R.id.more).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            saveToContacts();
            return true;
        } else if (item.getItemId() == R.id.more) {
            // Opens the contact settings screen for the current user.
            ContactSettingActivity.ActionContactSettingItentForresult(this, this.user);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Without WRITE_CONTACTS this only requests the permission. The save then happens in
    // onRequestPermissionsResult, which matches the same request code 0x1001.
    private void saveToContacts() {
        if (!hasPermission(Manifest.permission.WRITE_CONTACTS)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, 0x1001);
        } else {
            ContactBookActivity.addToContact(user);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the code used by saveToContacts is handled. A denial shows a toast instead of
        // saving the contact.
        if (requestCode == 0x1001) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ContactBookActivity.addToContact(user);
            } else {
                showToast("权限被禁止，无法保存联系人到手机通讯录");
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Position 0 shows the detail fragment and hides the feed, while position 1 logs a
        // statistic event and does the reverse. switchContent ignores a switch to the fragment
        // that is already current.
        if (tab.getPosition() == POS_USERDETAIL_FRAGMENT) {
            switchContent(feedFragment, detailFragment);
        } else if (tab.getPosition() == POS_FEEDLIST_FRAGMENT) {
            com.pelvara.lib.statistic.StatisticAgent.onEvent("M10507");
            switchContent(detailFragment, feedFragment);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void parseIntent() {
        Intent intent = getIntent();
        // Deep links are marked by is_deep_link_flag and carry id and type extras. A type of work
        // picks the feed tab; any other type, including none, keeps the detail tab.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            String id = (String) intent.getSerializableExtra("id");
            String type = intent.getStringExtra("type");

            if (!"work".equals(type)) {
                defaultToDetailTab = true;
            } else {
                defaultToDetailTab = false;
            }

            user = ContactManager.getInstance().getUserById(IdParser.parseLong(id));
        } else {
            String id = (String) getIntent().getSerializableExtra(INTENT_USER);
            status = getIntent().getStringExtra(INTENT_STATUS);
            // For normal launches, a message, when present, supplies both the id and the status,
            // overriding the INTENT_USER and INTENT_STATUS extras.
            chatMessage = (ChatMessage) getIntent().getSerializableExtra(INTENT_MESSAGE);
            if (chatMessage != null) {
                status = chatMessage.chatContent.status;
                id = chatMessage.chatContent.applicantId;
            }
            user = ContactManager.getInstance().getUserById(IdParser.parseLong(id));
        }
    }

    private void initViews(Bundle savedInstanceState) {
        // Both fragments are created with the current user on every create, but only the detail
        // fragment is added here. switchContent adds the feed fragment the first time its tab is
        // chosen.
        detailFragment = new ContactDetailFragment();
        detailFragment.setUser(user);

        feedFragment = new ContactFeedListPagerFragment();
        feedFragment.setUser(user);

        mUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the avatar previews it only when the user has a non-empty avatar;
                // otherwise the tap does nothing.
                ArrayList<String> imageList = new ArrayList<>();
                if (user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar())) {
                    imageList.add(user.getAvatar());
                    // 预览图片
                    ScanImagesActivity.ActionForPreview(UserContactDetailActivity.this, imageList);
                }

            }
        });

        // The detail tab is added first and the feed tab second, so their positions match the POS
        // constants. The listener is attached after both tabs exist, so adding them triggers no
        // switchContent call.
        TabLayout.Tab tab = titleTab.newTab();
        tab.setText(tabTitles[0]);
        tab.select();
        titleTab.addTab(tab);

        TabLayout.Tab tab2 = titleTab.newTab();
        tab2.setText(tabTitles[1]);
        titleTab.addTab(tab2);
        titleTab.setOnTabSelectedListener(this);
        if (user != null) {
            if (!TextUtils.isEmpty(user.getAvatar())) {
                mUserAvatar.setImageURI(ImageUtil.getImageUrl(user.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            }
            mUserName.setText(user.getFullName());
            mUserTitle.setText(user.getJobTitle());
        }

        // The bar appears only when chat is enabled and the user is activated. Status empty or "2"
        // shows just the send button. Status "0" shows an enabled refuse button beside apply, and
        // "1" shows a disabled refuse button with the refused label. Any other status shows both
        // buttons with the layout's own refuse text.
        if (checkSendBtn()) {
            mSendLayout.setVisibility(View.VISIBLE);
            // 多种状态
            if (TextUtils.isEmpty(status) || "2".equals(status)) {
                mSendBtn.setVisibility(View.VISIBLE);
                mGroupRefuse.setVisibility(View.GONE);
                mGroupApply.setVisibility(View.GONE);
            } else {
                mSendBtn.setVisibility(View.GONE);
                mGroupRefuse.setVisibility(View.VISIBLE);
                mGroupApply.setVisibility(View.VISIBLE);
                if ("0".equals(status)) {
                    mGroupRefuse.setText("拒绝");
                    mGroupRefuse.setEnabled(true);
                } else if ("1".equals(status)) {
                    mGroupRefuse.setText("已拒绝");
                    mGroupRefuse.setEnabled(false);
                }
            }
        } else {
            ViewGroup.LayoutParams layoutParams = mSendLayout.getLayoutParams();
            // The coordinator behavior is dropped only when the bar's parent is a
            // CoordinatorLayout; the bar is hidden either way.
            if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                ((CoordinatorLayout.LayoutParams) layoutParams).setBehavior(null);
            }
            mSendLayout.setVisibility(View.GONE);
        }

        // This runs after the bar has been set up, because updateStatusIcon hides the bar again
        // whenever IM is disabled.
        updateStatusIcon();

        // For example, an admin viewer sees more for an ordinary user, and for another admin only
        // if the viewer is root. A user for whom isWeimi is true never gets the item.
        showMoreMenu = Account.getInstance().isAdmin() && !user.isWeimi() && (!user.isAdmin() || Account.getInstance().isRoot());
        // Invalidating makes onPrepareOptionsMenu read the new showMoreMenu value.
        invalidateOptionsMenu();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // After recreation, the FragmentManager restores the old fragments under these tags.
        // Removing them in the same transaction that adds the new detail fragment leaves a single
        // fragment in the container.
        if (savedInstanceState != null) {
            Fragment restored = fragmentManager.findFragmentByTag(TAG_DETAIL_FRAGMENT);
            if (restored != null) {
                transaction.remove(restored);
            }
            restored = fragmentManager.findFragmentByTag(TAG_FEED_FRAGMENT);
            if (restored != null) {
                transaction.remove(restored);
            }
        }
        transaction.add(R.id.container, detailFragment, TAG_DETAIL_FRAGMENT).commit();
    }


    @OnClick({R.id.group_refuse})
    public void groupRefuse(View v) {
        showDialog();
        ChatContent chat = chatMessage.chatContent;
        String url = String.format("group/handle/%s/%s/%s/%s", chat.groupId, chat.applicantId, chatMessage.id, 0);
        HttpClient.post(AppContext.context, url, null, null, new HttpClient.Callback() {
            @Override
            public void onResult(String jsonstring, JSONObject jsonobj, JSONArray jsonarr, String errcode) {
                dismissDialog();
                if (TextUtils.isEmpty(jsonstring)) {
                    mGroupRefuse.setText("已拒绝");
                    mGroupRefuse.setEnabled(false);
                } else {
                    if ("30011".equals(errcode)) {
                        mSendBtn.setVisibility(View.VISIBLE);
                        mGroupRefuse.setVisibility(View.GONE);
                        mGroupApply.setVisibility(View.GONE);
                    }
                    showToast(jsonstring);
                }
            }
        });
    }

    @OnClick(R.id.group_apply)
    public void groupApply(View v) {
        showDialog();
        ChatContent chat = chatMessage.chatContent;
        String url = String.format("group/handle/%s/%s/%s/%s", chat.groupId, chat.applicantId, chatMessage.id, 1);
        HttpClient.post(AppContext.context, url, null, null, new HttpClient.Callback() {
            @Override
            public void onResult(String jsonstring, JSONObject jsonobj, JSONArray jsonarr, String errcode) {
                dismissDialog();
                if (TextUtils.isEmpty(jsonstring)) {
                    mSendBtn.setVisibility(View.VISIBLE);
                    mGroupRefuse.setVisibility(View.GONE);
                    mGroupApply.setVisibility(View.GONE);
                } else {
                    if ("30011".equals(errcode)) {
                        mSendBtn.setVisibility(View.VISIBLE);
                        mGroupRefuse.setVisibility(View.GONE);
                        mGroupApply.setVisibility(View.GONE);
                    }
                    showToast(jsonstring);
                }
            }
        });
    }

    @OnClick(R.id.send_btn)
    public void sendMsg(View v) {
        com.pelvara.lib.statistic.StatisticAgent.onEvent("M10510");
        Intent intent = new Intent(context, ChatMessageActivity.class);
        intent.putExtra("to_id", user.getSId());
        String fullname = user.getFullName();
        intent.putExtra("chat_title", fullname);
        intent.putExtra("type", user.isWeimi() ? "7" : "2");
        intent.putExtra("new_chat", true);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    // Root ranks above admin: a root user who is neither blocked nor unactivated gets the
    // super-admin badge, and such an admin gets the admin badge. Otherwise the admin badge is
    // hidden and the parsed status picks the text badge. Statuses 0 and 2 show different
    // backgrounds, 1, -1 and 3 hide the badge, and any other value leaves it as it was.
    private void updateStatusIcon() {
        boolean isAdmin = user.isAdmin();
        if (user.isRoot() && !user.isBlocked() && !user.isUnActivated()) {
            mStatusIcon.setVisibility(View.GONE);
            mAdminIcon.setVisibility(View.VISIBLE);
            mAdminIcon.setImageResource(R.drawable.superadmin_icon);
        } else if (isAdmin && !user.isBlocked() && !user.isUnActivated()) {
            mStatusIcon.setVisibility(View.GONE);
            mAdminIcon.setVisibility(View.VISIBLE);
            mAdminIcon.setImageResource(R.drawable.admin_icon);
        } else {
            mAdminIcon.setVisibility(View.GONE);
            // 用户状态
            switch (IdParser.parseInt(user.getStatus())) {
                case 0:
                    mStatusIcon.setVisibility(View.VISIBLE);
                    mStatusIcon.setBackgroundResource(R.drawable.no_activation);
                    break;
                case 1:
                    mStatusIcon.setVisibility(View.GONE);
                    break;
                case 2:
                    mStatusIcon.setVisibility(View.VISIBLE);
                    mStatusIcon.setBackgroundResource(R.drawable.disable);
                    break;
                case -1:
                    mStatusIcon.setVisibility(View.GONE);
                    break;
                case 3:
                    mStatusIcon.setVisibility(View.GONE);
                    break;
            }
        }
        // Whatever the role, a disabled IM hides the send bar.
        if (ProductVersionConfig.isImDisable()) {
            mSendLayout.setVisibility(View.GONE);
        }
    }

    // Does nothing when to is already current. The detail fragment slides in from the right and
    // the feed from the left. to is added under its tag the first time and only shown afterwards,
    // while from is hidden rather than removed, so both keep their state. commitAllowingStateLoss
    // lets a switch after state saving go through instead of throwing.
    public void switchContent(Fragment from, Fragment to) {

        if (currentFragment != to) {
            currentFragment = to;
            FragmentTransaction transaction;
            if (to instanceof ContactDetailFragment) {
                transaction = fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);

            } else {
                transaction = fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);

            }
            if (!to.isAdded()) {    // 先判断是否被add过
                transaction.hide(from).add(R.id.container, to, to == detailFragment ? TAG_DETAIL_FRAGMENT : TAG_FEED_FRAGMENT).commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
            }
        }
    }


    // True only when IM is enabled in the product config and the user is activated.
    public boolean checkSendBtn() {
        boolean isEnableIm = !ProductVersionConfig.isImDisable();
        boolean flag = isEnableIm && user.isActivated();
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
