/*
 * Shows one contact's profile: the user passed in the intent is reloaded from UserModel by id, the
 * header gets avatar, name and job title, and a detail fragment and a feed-list fragment sit in a
 * ViewPager driven by a tab strip inside a ScrollableLayout. updateStatusView turns the user's
 * roles JSON and numeric status string into a badge icon, a status text and the action button's
 * visibility. It runs in onCreate and again when a result with request code 1001 arrives, after
 * the record is reloaded. A refresh broadcast receiver lives from onCreate to onDestroy, and the
 * header scroll offset survives recreation through the saved instance state.
 */
package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.fragment.BaseFragment;
import com.pelvara.oa.fragment.ContactDetailFragment;
import com.pelvara.oa.fragment.ContactFeedListFragment;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.image.display.BitmapDisplayer;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.uicomp.widget.SrollableLinearLayout.ScrollableLayout;
import com.pelvara.uicomp.widget.SrollableLinearLayout.ScrollableTabView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 成员信息
 */
public class UserContactDetailActivity extends BaseActivity implements View.OnClickListener{
    android.support.v4.view.ViewPager  viewPager;
    ContactPagerAdapter pagerAdapter;

    private FragmentManager fragmentManager;
    ScrollableTabView tabView;
    ScrollableLayout scrollableLayout;
    Context context;
    User user;
    ContactDetailFragment f1;
    private ContactFeedListFragment f2;
    private YXUser currentUser;
    private DisplayImageOptions displayOptions3;
    private BitmapDisplayer displayer;
    /**
     * Order matters: index 0 is the detail page and index 1 the feed page, and the pager adapter
     * and tab strip follow this order.
     */
    final List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private ImageView avatarView;
    private Handler handler;
    TextView nameView;
    TextView jobTitleView;
    Button actionButton;
    private View backButton;
    private ImageView settingButton;
    TextView titleText;
    RelativeLayout titleLayout;
    private ImageView statusIcon;
    private TextView statusText;
    /**
     * Built at field init with this activity so it exists before onCreate registers it.
     */
    private BroadcastReceiver refreshReceiver = new ContactRefreshReceiver(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_contact_detail1);

        IntentFilter filter = new IntentFilter();
        // Registered before the user lookup and its early return, so the unregister in onDestroy
        // always finds a registered receiver even when the activity finishes at once.
        filter.addAction("com.pelvara.oa.action.refreshcontactsLOCAL");
        registerReceiver(refreshReceiver, filter);


        handler =new Handler();
        fragmentManager = getSupportFragmentManager();
        context = this;
        user = (User)getIntent().getSerializableExtra("user");
        // The intent object only supplies the id; the stored row replaces it so the screen shows
        // local data. With no row the activity finishes and the rest of setup is skipped.
        user = UserModel.getInstance(this).queryUserByUserId(user.getUserId());
        if (user == null) {
            finish();
            return;
        }
        currentUser = YXUser.currentUser(context);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        settingButton = findViewById(R.id.title_right_button);
        settingButton.setVisibility(View.VISIBLE);
        settingButton.setOnClickListener(this);
        titleText = findViewById(R.id.title);
        titleText.setText(R.string.title_user_info);
        titleLayout =findViewById(R.id.title_layout);
        statusIcon = findViewById(R.id.status_icon);
        statusText =findViewById(R.id.status_text);

        viewPager = findViewById(R.id.viewpager);
        scrollableLayout = findViewById(R.id.scrollable_layout);
        // When ChatDataManager.getCount() is above 11 the layout's friction is lowered to 0.2f;
        // otherwise its default stays.
        if(com.pelvara.oa.chat.ChatDataManager.getCount()>11){
            scrollableLayout.setFriction(0.2f);
        }
        tabView = findViewById(R.id.scrollable_tab);
        // The tab strip acts as the drag handle for the collapsing header.
        scrollableLayout.setDraggableView(tabView);
        f1 = new ContactDetailFragment();
        f1.setUser(user);
        f2 = new ContactFeedListFragment();
        f2.setUser(user);
        fragments.add(f1);
        fragments.add(f2);
        pagerAdapter = new ContactPagerAdapter(this,fragmentManager,fragments);
        viewPager.setAdapter(pagerAdapter);
        tabView.setViewPager(viewPager);
        tabView.setOnPageChangeListener(new TabPageChangeListener(this));
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate(this));

        scrollableLayout.setOnScrollChangedListener(new ScrollChangedListener(this));


        // Restoring is posted so it runs after layout, when the scroll range exists; the key
        // matches the one written in onSaveInstanceState.
        if(savedInstanceState!=null){
            int scrollTo = savedInstanceState.getInt("arg.LastScrollY");
            scrollableLayout.post(new ScrollRestoreTask(this, scrollTo));
        }



        avatarView = findViewById(R.id.avatar);
        avatarView.setOnClickListener(new AvatarClickListener(this));
        nameView = findViewById(R.id.name);
        jobTitleView = findViewById(R.id.jobtitle);
        actionButton = findViewById(R.id.action_button);
        // Initial visibility from isActiveContact; updateStatusView below may show or hide the
        // button again.
        if(f1!=null && isActiveContact() ){
            actionButton.setVisibility(View.VISIBLE);
        }
        // Circular avatar with no fade; RGB_565 drops alpha and uses two bytes per pixel, and an
        // empty URI falls back to the default avatar drawable.
        displayer = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE);
        displayOptions3 = new DisplayImageOptions.Builder()
                .displayer(displayer)
                .showImageForEmptyUri(R.drawable.ic_avatar_default)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        if (user != null) {
            if (!TextUtils.isEmpty(user.getAvatar())) {
                // The "/small" suffix asks for the small variant; with no avatar URL nothing is
                // loaded and the layout's image stays.
                ImageLoader.getInstance().displayImage(user.getAvatar() + "/small", avatarView, displayOptions3);
            }
            nameView.setText(user.getFullname());
            jobTitleView.setText(user.getJobTitle());
        }
        actionButton.setOnClickListener(new ActionClickListener(this));
        updateStatusView();

        // Decides the setting button last, overriding the VISIBLE set earlier: admins see it with
        // the admin icon, everyone else has it removed from layout.
        if(YXUser.isAdmin(context)){
            settingButton.setVisibility(View.VISIBLE);
            settingButton.setImageResource(R.drawable.contact_admin_setting);
            settingButton.setOnClickListener(this);
        }else{
            settingButton.setVisibility(View.GONE);
        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved before super so the value is in the bundle onCreate reads back.
        outState.putInt("arg.LastScrollY", scrollableLayout.getScrollY());
        super.onSaveInstanceState(outState);
    }

    /**
     * Works in two steps: first scans the roles JSON array for an entry "1" (malformed JSON is
     * logged and leaves isadmin false), then picks the view state. Root users and users with role
     * "1" whose status is neither 0 nor 2 get a badge icon; all others go through the status
     * switch. Example: root "false", roles ["3","1"], status "1" gives the super-admin icon and a
     * visible action button. Root "true" with status "0" skips the badge and shows the auditing
     * text.
     */
    final void updateStatusView() {
        boolean isadmin = false;
        if(!TextUtils.isEmpty(user.getRoles())) {
            try {
                JSONArray data = new JSONArray(user.getRoles());
                for(int i=0;i<data.length();i++) {
                    if(data.getString(i).equals("1")){
                        isadmin = true;
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty status is written back into the user object as "0", so later parseInt calls and
        // isActiveContact see a number.
        if (TextUtils.isEmpty(user.getStatus())) {
            user.setStatus("0");
        }
        // Status must be an integer string here, or parseInt throws NumberFormatException.
        if ("true".equals(user.getRoot()) && Integer.parseInt(user.getStatus()) != 2 && Integer.parseInt(user.getStatus()) != 0) {
            statusText.setVisibility(View.GONE);
            statusIcon = findViewById(R.id.status_icon);
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.admin_icon);
        } else if (isadmin && Integer.parseInt(user.getStatus()) != 2 && Integer.parseInt(user.getStatus()) != 0) {
            statusText.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.ic_super_admin);
            actionButton.setVisibility(View.VISIBLE);
        } else {
            statusIcon.setVisibility(View.GONE);

            // Any status not listed, such as 4, leaves the text and button as they were.
            switch (Integer.parseInt(user.getStatus())) {
                case -1:
                    statusText.setVisibility(View.GONE);
                    break;
                case 1:
                    actionButton.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                    break;
                case 0:
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.msg_contact_auditing);
                    actionButton.setVisibility(View.GONE);
                    break;
                case 2:
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.account_not_actived);
                    actionButton.setVisibility(View.GONE);
                    break;
                case 3:
                    statusText.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 判断该成员的状态是否为已激活（"1"）
     *
     * **/
    public final boolean isActiveContact(){
        // Status is compared as a string, so only the exact value "1" counts as active; "01" or "
        // 1" does not.
        boolean active = true;
        if(currentUser!=null && (currentUser.getRole()!=null&&currentUser.getRole().equals("1"))){
            active = (!user.getStatus().equals("0") &&
                    user.getStatus().equals("1"));
        }else{
            active = user.getStatus().equals("1");
        }
        return active;
    }

    @Override
    public void onClick(View v) {
        // Back finishes; the title-right button opens ContactSettingActivity for this user.
        switch(v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.title_right_button:
                ContactSettingActivity.start(UserContactDetailActivity.this,user);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the row, since the settings screen may have changed it; a deleted row finishes
        // the activity.
        if(requestCode == 1001){
            user = UserModel.getInstance(this).queryUserByUserId(user.getUserId());
            if (user == null) {
                finish();
                return;
            }
            updateStatusView();

            // Status 3 closes the profile after the views are refreshed.
            switch (Integer.parseInt(user.getStatus())){
                case 3:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the start of onCreate.
        unregisterReceiver(refreshReceiver);
    }
}
