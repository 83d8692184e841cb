/*
 * Hosts the report list screen. A CategorySelector on the title picks one of four tabs, and each
 * tab is a ReportListFragment kept in the fragment manager under its type number as tag.
 * switchType hides the current tab's fragment, then shows or creates the one for the new type;
 * currentType names the visible tag, and EventBus refresh events go to that fragment. onCreate
 * sets currentType to -1, builds the views and the selection, and then hides fragments restored
 * from an earlier instance. A first-run guide is shown on the first window focus change, and the
 * menu offers search and, for report admins, a manager screen.
 */
package com.pelvara.app.oa.report.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.model.DeleteEvent;
import com.pelvara.app.oa.report.templates.SelectTemplateActivity;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.app.oa.work.utils.WorkUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.guide.UserGuideDialog;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.lib.account.model.Account;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ReportListActivity extends BaseActivity {

    @BindView(R.id.custom_title)
    TextView mTitleView;
    @BindView(R.id.fab)
    FloatingActionButton fabAdd;
    /**
     * Tag, as a number, of the visible fragment; -1 until the first tab is chosen.
     */
    int currentType;
    /**
     * One empty-state view shared by every tab's fragment; each fragment sets its visibility from
     * its own list.
     */
    View emptyView;
    /**
     * Cleared by showUserGuide, so the preference check runs at most once per activity instance.
     */
    boolean needsGuide = true;

    /**
     * Runs in onCreate after initView has committed the transaction for the selected tab; every
     * fragment the manager lists at this point (those restored after a recreate) gets a hide,
     * except the selected tab's, which switchType has just shown again.
     */
    private void hideAllFragments() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment fragment : fragments) {
                // Tags are compared as the decimal string of currentType, the same form switchType
                // uses when adding.
                if (!("" + currentType).equals(fragment.getTag()))
                    ft.hide(fragment);
            }
            // Committed only when the manager lists at least one fragment.
            ft.commit();
        }
    }

    private void showUserGuide() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // getPreferences is private to this activity. The key is written false right after the
        // first showing, so the dialog appears only on the first launch.
        if (preferences.getBoolean("first_time_load_report", true)) {
            UserGuideDialog dialog = new UserGuideDialog(this);
            dialog.show();
            dialog.setGuideImage(R.drawable.guide_pic_report);
            dialog.setGuideTitle(R.string.guide_str_report);
            dialog.setGuideContent(R.string.guide_str_report_detail);
            // After the intro dialog is dismissed, a second guide window points at the title view,
            // which is the tab switcher.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    UserGuideWindow.Builder guideBuilder = new UserGuideWindow.Builder(ReportListActivity.this);
                    guideBuilder.addGuideView(mTitleView, 1, getString(R.string.guide_for_switch_report));
                    guideBuilder.build().show();
                }
            });
            preferences.edit().putBoolean("first_time_load_report", false).apply();
        }
        // Set on both paths, so a later focus change never reads the preference again.
        needsGuide = false;
    }

    /**
     * Positions 0 to 2 map to the same type and position 3 maps to 4. For example, going from
     * position 2 to 3 hides tag "2", then adds or shows tag "4". Any other position throws
     * IllegalArgumentException after the old fragment's hide has already been committed.
     */
    private void switchType(int type) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment oldFragment = fm.findFragmentByTag("" + currentType);
        if (oldFragment != null) {
            fm.beginTransaction().hide(oldFragment).commit();
        }

        // currentType 用作tag，增加一个tab时，需要改动这里
        switch (type) {
            case 0:
                currentType = 0;
                break;
            case 1:
                currentType = 1;
                break;
            case 2:
                currentType = 2;
                break;
            case 3:
                currentType = 4;
                break;
            default:
                throw new IllegalArgumentException();
        }
        Fragment fragment = fm.findFragmentByTag("" + currentType);
        // A new fragment gets the type in its arguments and the shared empty view before it is
        // added; an existing one is only handed the empty view again and shown.
        if (fragment == null) {
            ReportListFragment mReportList = ReportListFragment.newInstance(currentType);
            mReportList.setEmptyView(emptyView);
            fm.beginTransaction().add(R.id.fragment_container, mReportList, "" + currentType).commit();
        } else {
            ((ReportListFragment) fragment).setEmptyView(emptyView);
            fm.beginTransaction().show(fragment).commit();
        }
    }

    /**
     * Exactly four entries are read, so the string array must hold at least four.
     */
    private List<CategorySelector.CategoryItem> getCategoryList() {
        String[] strs = getResources().getStringArray(R.array.categories_report);
        List<CategorySelector.CategoryItem> items = new ArrayList<>(strs.length);
        items.add(new CategorySelector.CategoryItem(0, strs[0]));
        items.add(new CategorySelector.CategoryItem(1, strs[1]));
        items.add(new CategorySelector.CategoryItem(2, strs[2]));
        items.add(new CategorySelector.CategoryItem(3, strs[3]));
        return items;
    }

    private void initView() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        mTitleView.setVisibility(View.VISIBLE);

        // Position 0 unless a deep link names another scope.
        int defaultPosition = 0;
        CategorySelector selector = new CategorySelector(this, mTitleView, getCategoryList(), new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int selectedPosition, String selectedTxt) {
                mTitleView.setText(selectedTxt);
                switchType(selectedPosition);
            }
        });
        mTitleView.setText(selector.getSelectedText());

        // Found before the first selection, so the first fragment created receives a non-null
        // empty view.
        emptyView = findViewById(R.id.empty_view);
        setEmptyView();

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectTemplateActivity.runActivity(ReportListActivity.this);
            }
        });

        // parseScopeType results 0 to 3 keep the same position; any other result falls back to 0.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            int type = WorkUtils.parseScopeType(getIntent().getStringExtra("type"));
            switch (type) {
                case 0:
                    defaultPosition = 0;
                    break;
                case 1:
                    defaultPosition = 1;
                    break;
                case 2:
                    defaultPosition = 2;
                    break;
                case 3:
                    defaultPosition = 3;
                    break;
                default:
                    defaultPosition = 0;
                    break;
            }
        }

        selector.select(defaultPosition, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_report_content_frame);
        initToolbar();
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // -1 matches no tag, so the first switchType finds no old fragment to hide.
        currentType = -1;
        initView();
        // Runs after initView so that currentType already names the selected tab and its fragment
        // is left visible.
        hideAllFragments();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report, menu);
        // The manager item is shown only to accounts flagged as report admins; search is always
        // shown.
        menu.findItem(R.id.menu_item_report_manager).setVisible(Account.getInstance().isReportAdmin());
        menu.findItem(R.id.menu_item_report_search).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // This unregister balances the register in onCreate, so the bus drops its reference to
        // this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(DeleteEvent event) {
        // Only events whose type is "101" trigger a reload, and only of the visible tab's
        // fragment; hidden tabs keep their lists until they reload.
        if (event.type.equals(String.valueOf(101))) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("" + currentType);
            if (fragment != null) {
                ((ReportListFragment) fragment).onRefresh();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_report_manager) {
            startActivity(new Intent(this, ReportManagerActivity.class));
        } else if (item.getItemId() == R.id.menu_item_report_search) {
            mBooleanIsSearch = true;
            SearchByTypeActivity.actionByType(this, 1);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on a focus change rather than in onCreate. hasFocus is not checked, so losing focus
        // first also triggers it.
        if (needsGuide) {
            showUserGuide();
        }
    }

    // override to custom your empty view
    protected void setEmptyView() {
        ((ImageView) findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_report);
        ((TextView) findViewById(R.id.tv_empty_title)).setText("暂无汇报");
        ((TextView) findViewById(R.id.tv_empty_hint)).setText("暂时还没有汇报哦，点击右上角发起吧~");
    }

    public void onEvent(String str) {
        // As in the delete case, the string "refresh_list_report" reloads only the visible tab.
        if (str.equals("refresh_list_report")) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("" + currentType);
            if (fragment != null) {
                ((ReportListFragment) fragment).onRefresh();
            }
        }
    }
}
