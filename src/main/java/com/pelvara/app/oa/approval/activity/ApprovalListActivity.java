/*
 * Lists the user's approvals in a two-page pager, ongoing and done, where the list content also
 * depends on a category chosen from the title: submitted by me, to be approved by me, or notifying
 * me. The selected tab sets tabIndex and the category selector sets category. updateListType
 * combines the two into one list type and passes it to the fragment of the current page. onCreate
 * builds both page fragments, reusing any that the FragmentManager restored, and then
 * applyIntentSwitch picks the starting category from the launch intent. A floating button opens
 * the approval picker, and the search menu item opens a search screen.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.guide.UserGuideDialog;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批 - 搜索和筛选所有的
 * 1. 我提交的
 * 2. 我审批的
 * 3. 通知我的
 */
public class ApprovalListActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    private ViewPager viewPager;
    private TextView titleView;

    /**
     * These values match the ids given in getCategoryList and start at 0, while the switch ids
     * read by applyIntentSwitch start at 1.
     */
    public static final int CATEGORY_TAB_MY_SUBMIT = 0;
    public static final int CATEGORY_TAB_TO_ME = 1;
    public static final int CATEGORY_TAB_NOTIFY_ME = 2;

    private CategorySelector categorySelector;
    private ApprovalListFragment currentFragment;
    /**
     * Index 0 holds the ongoing page and index 1 the done page; the pager adapter and
     * onTabSelected both read pages from this list.
     */
    private List<com.pelvara.app.oa.approval.activity.ApprovalListActivity.FragmentWrapper> fragmentWrappers = new ArrayList<>();
    /**
     * 0 for the ongoing tab and 1 for the done tab; together with category it selects the list
     * type.
     */
    private int tabIndex = 0;
    private int category = 0;
    public static final String INTENT_SWITCH_ID = "_intent_switch_id";


    /**
     * A deep link of type tome and switch id 2 both mean to-me, and that deep link wins over any
     * other switch id; without the extra the id defaults to 1. Example: id 3 with no deep link
     * sets the notify-me title and category 2. An id outside 1 to 3 leaves the title and category
     * as they were, so the defaults, tab 0 and category 0, apply.
     */
    private void applyIntentSwitch() {
        boolean toMe = getIntent().getBooleanExtra("is_deep_link_flag", false) &&
                "tome".equals(getIntent().getStringExtra("type"));

        int switchId = getIntent().getIntExtra(INTENT_SWITCH_ID, 1);
        toMe = switchId == 2 ? true : toMe;
        if (toMe) {
            // Each branch opens the ongoing page and sets tabIndex to match it.
            viewPager.setCurrentItem(0);
            titleView.setText("我审批的");
            tabIndex = 0;
            category = CATEGORY_TAB_TO_ME;
        } else if (switchId == 1) {
            viewPager.setCurrentItem(0);
            titleView.setText("我提交的");
            tabIndex = 0;
            category = CATEGORY_TAB_MY_SUBMIT;
        } else if (switchId == 3) {
            viewPager.setCurrentItem(0);
            titleView.setText("通知我的");
            tabIndex = 0;
            category = CATEGORY_TAB_NOTIFY_ME;
        }
        updateListType();
    }


    private class CustomPagerAdapter extends FragmentPagerAdapter {
        public CustomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragmentWrappers == null ? 0 : fragmentWrappers.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A null wrapper yields a null fragment, and an empty title in getPageTitle, instead
            // of throwing.
            return fragmentWrappers == null || fragmentWrappers.get(position) == null ? null : fragmentWrappers.get(position).fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentWrappers == null || fragmentWrappers.get(position) == null ? "" : fragmentWrappers.get(position).title;
        }
    }

    private class FragmentWrapper {
        String title;
        ApprovalListFragment fragment;

        FragmentWrapper(String title, ApprovalListFragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }
    }

    /**
     * id is the switch id that applyIntentSwitch reads: 1 submitted by me, 2 to me, 3 notify me.
     */
    public static void navApprovalList(Context packageContext, int id) {
        Intent target = new Intent(packageContext, ApprovalListActivity.class);
        target.putExtra(INTENT_SWITCH_ID, id);
        packageContext.startActivity(target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_approval_content_frame);
        initToolbar();
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            // The toolbar's own title is hidden because titleView shows the title and anchors the
            // category selector.
            bar.setDisplayShowTitleEnabled(false);
        }
        titleView = findViewById(R.id.title);
        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        categorySelector = new CategorySelector(this, titleView, getCategoryList(), new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int type, String msg) {
                onCategoryChanged(type, msg);
            }
        });
        categorySelector.setSelectable(true);
        FloatingActionButton fab = findViewById(R.id.fab);
        // The layout may lack the button, so the listener is set only when the button is found.
        if (fab != null) {
            fab.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Intent intent = new Intent(ApprovalListActivity.this, ApprovalSelectListActivity.class);
                    startActivity(intent);
                    PelvaraAgent.trackEvent("M10111");
                }
            });
        }

        showGuideIfFirstTime();
        titleView.setText(categorySelector.getSelectedName());
        // viewPager must be assigned before restoredPage runs, because the fragment tag is built
        // from its id.
        viewPager = findViewById(R.id.viewpager);
        CustomPagerAdapter mPagerAdapter = new CustomPagerAdapter(getSupportFragmentManager());
        // After a recreation the FragmentManager already holds the page fragments under the
        // pager's tags; reusing them keeps fragmentWrappers pointing at the instances actually
        // shown, so switchListType reaches the visible list.
        ApprovalListFragment ongoing = restoredPage(0);
        fragmentWrappers.add(new FragmentWrapper("进行中", ongoing != null ? ongoing : new ApprovalListFragment()));
        ApprovalListFragment done = restoredPage(1);
        fragmentWrappers.add(new FragmentWrapper("已完成", done != null ? done : ApprovalListFragment.newInstance(5)));
        // currentFragment must be set before applyIntentSwitch, since updateListType calls it.
        currentFragment = fragmentWrappers.get(0).fragment;
        viewPager.setAdapter(mPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
        PelvaraAgent.onEvent("M00032");

        // Runs last, once the pages and currentFragment exist, and for switch ids 1 to 3 it
        // overrides the title set above.
        applyIntentSwitch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_search_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            // After the search screen is opened, super is still called for every item, search
            // included.
            mBooleanIsSearch = true;
            SearchByTypeActivity.actionByType(ApprovalListActivity.this, 7);
            PelvaraAgent.trackEvent("M10103");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Any position other than 0 counts as the done tab.
        tabIndex = tab.getPosition() == 0 ? 0 : 1;
        // A fresh selector is bound to titleView while category is kept, so only the tab half of
        // the list type changes; for example, the done tab with category 1 gives
        // LIST_TYPE_HISTORY_TO_ME.
        categorySelector = new CategorySelector(this, titleView, getCategoryList(), new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int type, String msg) {
                onCategoryChanged(type, msg);
            }
        });
        // The list type goes to the fragment of the newly selected page, not the previous one.
        currentFragment = fragmentWrappers.get(tab.getPosition()).fragment;
        updateListType();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    private void showGuideIfFirstTime() {
        // Activity-private preferences; the flag defaults to true, so the guide appears only on
        // the first launch.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences.getBoolean("first_time_load_approval", true)) {
            final UserGuideDialog userGuideDialog = new UserGuideDialog(this);
            userGuideDialog.show();
            userGuideDialog.setGuideImage(R.drawable.guide_pic_approval);
            userGuideDialog.setGuideTitle(R.string.guide_str_approval);
            userGuideDialog.setGuideDetail(R.string.guide_str_approbal_detail);

            // Closing the dialog chains a second guide that points at the title view.
            userGuideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    new UserGuideWindow.Builder(ApprovalListActivity.this).addGuide(findViewById(R.id.title), 1, getString(R.string.guide_for_approval_history)).build().show();
                }
            });
            // The flag is cleared as soon as the guide is shown, not on dismiss, so leaving during
            // the guide does not bring it back.
            preferences.edit().putBoolean("first_time_load_approval", false).apply();
        }
    }


    /**
     * type is stored as it is, so only the values 0 to 2 produce a list type in updateListType.
     */
    private void onCategoryChanged(int type, String msg) {
        titleView.setText(msg);
        category = type;
        updateListType();
    }

    // 由标签页(进行中/已完成)和分类组合出列表类型
    private void updateListType() {
        // Any pair outside the six cases keeps -1, and that value is passed to the fragment
        // unchanged.
        int listType = -1;
        if (tabIndex == 0 && category == CATEGORY_TAB_MY_SUBMIT) {
            listType = ApprovalListItem.LIST_TYPE_CURRENT_MY_APPROVAL;
        } else if (tabIndex == 0 && category == CATEGORY_TAB_TO_ME) {
            listType = ApprovalListItem.LIST_TYPE_CURRENT_TO_ME;
        } else if (tabIndex == 0 && category == CATEGORY_TAB_NOTIFY_ME) {
            listType = ApprovalListItem.LIST_TYPE_CURRENT_NOTIFY_ME;
        } else if (tabIndex == 1 && category == CATEGORY_TAB_MY_SUBMIT) {
            listType = ApprovalListItem.LIST_TYPE_HISTORY_MY_APPROVAL;
        } else if (tabIndex == 1 && category == CATEGORY_TAB_TO_ME) {
            listType = ApprovalListItem.LIST_TYPE_HISTORY_TO_ME;
        } else if (tabIndex == 1 && category == CATEGORY_TAB_NOTIFY_ME) {
            listType = ApprovalListItem.LIST_TYPE_HISTORY_NOTIFY_ME;
        }
        currentFragment.switchListType(listType);
    }

    private ApprovalListFragment restoredPage(int position) {
        // The tag format is the one FragmentPagerAdapter uses for its page fragments; if anything
        // else is stored under that tag, null is returned and a new fragment is created.
        Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
        return f instanceof ApprovalListFragment ? (ApprovalListFragment) f : null;
    }

    private List<CategorySelector.CategoryItem> getCategoryList() {
        List<CategorySelector.CategoryItem> list = new ArrayList<>();
        // The ids match the CATEGORY_TAB constants, which updateListType compares category
        // against.
        list.add(new CategorySelector.CategoryItem(0, "我提交的"));
        list.add(new CategorySelector.CategoryItem(1, "我审批的"));
        list.add(new CategorySelector.CategoryItem(2, "通知我的"));
        return list;
    }
}
