/*
 * Hosts the attendance screen. Regular users see only their own attendance, while admins get two
 * tabs that switch between their own attendance and everyone's. The admin flag comes from the
 * intent extra written by navHrmAttendanceActivity, and initView uses it to decide whether the
 * tabs and the all-attendance fragment are set up. Fragments are looked up by the tags "self" and
 * "all" so existing instances are reused, and tab changes hide and show them instead of replacing
 * them. On each resume the screen checks whether reminders are pending. The options menu shows a
 * red dot on the alarm item and offers the full table only on the second tab.
 */
package com.pelvara.app.oa.hrm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hrm.fragment.AttendenceAllFragment;
import com.pelvara.app.oa.hrm.fragment.AttendenceSelfFragment;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import org.json.JSONObject;

public class HrmAttendanceActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {


    private static String[] tabTitles = new String[]{"我的出勤", "全部出勤"};
    TabLayout tabLayout;


    AttendenceSelfFragment selfFragment;
    AttendenceAllFragment allFragment;
    Fragment currentFragment;
    /**
     * Read once from the intent, and false when the extra is absent.
     */
    boolean isAdmin;
    /**
     * Set from the "tip" field of the reminder check and drives the red dot in
     * onPrepareOptionsMenu.
     */
    boolean hasRemindTip;
    /**
     * Changed only by switchTab; onPrepareOptionsMenu reads it to show the table item on tab 1.
     */
    int tabPosition = 0;

    /**
     * Reuses a fragment the manager already holds under the tag "all", for example after
     * recreation. Otherwise it creates one without adding it.
     */
    private void initAllFragment() {
        allFragment = (AttendenceAllFragment) getSupportFragmentManager().findFragmentByTag("all");
        if (allFragment == null) {
            allFragment = new AttendenceAllFragment();
        }
    }

    private void initSelfFragment() {
        selfFragment = (AttendenceSelfFragment) getSupportFragmentManager().findFragmentByTag("self");
        if (selfFragment == null) {
            selfFragment = new AttendenceSelfFragment();
        }
    }

    private void readAdminFlag() {
        isAdmin = getIntent().getBooleanExtra("_intent_admin", false);
    }


    /**
     * Invalidates the menu first, so onPrepareOptionsMenu sees the new tabPosition. Choosing the
     * tab that is already current does nothing. The all fragment is added the first time it is
     * shown and only shown afterwards, while initView has already added the self fragment.
     */
    private void switchTab(int index) {
        invalidateOptionsMenu();
        if (index == 0) {
            tabPosition = 0;
            if (currentFragment != selfFragment) {
                currentFragment = selfFragment;
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
                        .hide(allFragment)
                        .show(selfFragment).commit();
            }
        } else if (index == 1) {
            PelvaraAgent.trackEvent("M10524");
            tabPosition = 1;
            if (currentFragment != allFragment) {
                currentFragment = allFragment;
                if (!allFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                            .hide(selfFragment)
                            .add(R.id.container, allFragment, "all")
                            .commit();
                } else {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                            .hide(selfFragment).show(allFragment)
                            .commit();
                }
            }
        }
    }


    /**
     * Asks the server whether reminders are pending and redraws the menu once the flag arrives;
     * only the success callback updates hasRemindTip.
     */
    private void initData() {
        PelvaraRestClient.getWithSuccess(this, "hrm/remind/isRemind", null, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String url, JSONObject obj) {
                super.onSuccessObject(url, obj);
                hasRemindTip = JsonHelp.getBoolean(obj, "tip");
                invalidateOptionsMenu();
            }
        });
    }

    private void initView() {
        initSelfFragment();
        if (isAdmin) {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
            tabLayout = toolbar.findViewById(R.id.tab_layout);
            tabLayout.setVisibility(View.VISIBLE);
            initAllFragment();


            TabLayout.Tab mTab = tabLayout.newTab();
            mTab.setText(tabTitles[0]);
            mTab.select();
            tabLayout.addTab(mTab);

            mTab = tabLayout.newTab();
            mTab.setText(tabTitles[1]);
            tabLayout.addTab(mTab);

            // The listener is attached only after both tabs exist, so building the tabs does not
            // call switchTab.
            tabLayout.addOnTabSelectedListener(this);
        } else {
            setTitle("我的出勤");
            toolbar.findViewById(R.id.tab_layout).setVisibility(View.GONE);
        }
        // The self fragment is added once and starts as current.
        if (!selfFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, selfFragment, "self").commit();
        } else {
            // When the self fragment is already attached, the all fragment may be too, so self is
            // shown and all is hidden to match currentFragment.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction().show(selfFragment);
            if (allFragment != null && allFragment.isAdded()) {
                ft.hide(allFragment);
            }
            ft.commit();
        }
        currentFragment = selfFragment;
        // Posted so the toolbar is laid out and its height is known when the watermark offset is
        // computed.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addActivityWaterMark(HrmAttendanceActivity.this,
                        toolbar.getHeight() + Utils.dp2px(155.0F), 0);
            }
        });
    }

    public static void navHrmAttendanceActivity(Context context, boolean isAdmin) {
        Intent intent = new Intent(context, HrmAttendanceActivity.class);
        intent.putExtra("_intent_admin", isAdmin);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_attendance_activity_layout);

        ButterKnife.bind(this);
        initToolbar();
        // The flag must be read before initView, which branches on it.
        readAdminFlag();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hrm_main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.showall) {
            PelvaraAgent.trackEvent("M10529");
            // This item is visible only on tab 1. That tab is reachable only in admin mode, where
            // initAllFragment has set allFragment.
            HrmTableActivity.navHrmTableActivity(this, allFragment.getSelectedTime(), 1);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (1 == tabPosition) {
            menu.findItem(R.id.showall).setVisible(true);
        } else {
            menu.findItem(R.id.showall).setVisible(false);
        }
        // The click listener and the red dot are rebuilt each time the menu is prepared, including
        // after initData updates hasRemindTip.
        final View actionView = MenuItemCompat.getActionView(menu.findItem(R.id.alerm));
        if (actionView != null) {
            actionView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    PelvaraAgent.trackEvent("M10530");
                    Intent intent = new Intent(HrmAttendanceActivity.this, HrmAlertActivity.class);
                    startActivity(intent);
                    invalidateOptionsMenu();
                }
            });

            ImageView imageView = actionView.findViewById(R.id.right_red_tip);
            imageView.setVisibility(hasRemindTip ? View.VISIBLE : View.INVISIBLE);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the reminder screen checks the tip again.
        initData();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switchTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
