/*
 * Shows a contract list by hosting a list fragment in fragment_container and feeding it maps of
 * request parameters through onFiltersReset. The tab sort toggles, the grade filter pop-up, and
 * the toolbar search and its collapse all send maps this way. onCreate binds the views, registers
 * with the event bus and calls initView. initView wires the add button, installs the fragment,
 * builds the filter pop-up and then applies project mode. That order matters because the pop-up
 * listeners and project mode both use the gradeSearchPop that initFilterPop creates. Subclasses
 * can override the protected hooks to change the add button, menu, fragment and filter pop-up.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.dialog.ContractGradeSearchPop;
import com.pelvara.app.oa.projects.contract.dialog.ContractTotalPop;
import com.pelvara.app.oa.projects.contract.fragment.ContractBaseListFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractListFragment;
import com.pelvara.app.oa.projects.contract.model.ContractTotal;
import com.pelvara.app.oa.projects.contract.view.ContractTabOptionView;
import com.pelvara.app.oa.projects.event.OnContractTotalEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ContractListActivity extends ContractBaseActivity {
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.tab_bar)
    public ContractTabOptionView mContractTabOptionView;

    /**
     * Assigned in initFilterPop and still null before initView runs, which is why onActivityResult
     * checks it before forwarding.
     */
    ContractGradeSearchPop gradeSearchPop;

    /**
     * Assigned by createListFragment; every filter, sort and search callback below calls into it,
     * so they depend on initView having installed it.
     */
    protected ContractBaseListFragment listFragment;

    /**
     * Passed unchanged to ContractTotalPop when the totals bar is tapped.
     */
    private ContractTotal contractTotal;

    /**
     * Anchors the totals pop-up to the window's decor view at the bottom of the screen, with no
     * offset.
     */
    private void showTotalPop() {
        ContractTotalPop pop = new ContractTotalPop(this, contractTotal);
        pop.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }

    private void showListFragment() {
        // createListFragment must run before the transaction, because replace uses the
        // listFragment it assigns; replace also removes whatever fragment was already in the
        // container.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        createListFragment();
        supportFragmentManager.beginTransaction().replace(
                R.id.fragment_container, listFragment).commit();
    }

    /**
     * initFilterPop has to run first, since both listeners are set on the gradeSearchPop it
     * creates. A grade selection forwards its map with code 2. Dismissing the pop-up hides the
     * cover that onSearchClick shows.
     */
    private void initPopListeners() {
        initFilterPop();
        gradeSearchPop.setOnPopSelectedClickListener(new ContractGradeSearchPop.OnPopSelectedClickListener() {
            @Override
            public void onSelected(Map<String, String> map) {
                listFragment.onFiltersReset(2, map);
            }
        });
        gradeSearchPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                findViewById(R.id.cover_layout).setVisibility(View.GONE);
            }
        });
    }

    private void initView() {
        // The extra is null when the screen is opened through startAction, which adds no extras;
        // it is captured as final so the click listener can pass it to the contract type screen.
        final String projectId = getIntent().getStringExtra("projectId");
        fab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ContractTypeActivity.toContractTypeFromProject(ContractListActivity.this, projectId);
            }
        });
        fab.setVisibility(isFabVisible() ? View.VISIBLE : View.GONE);
        // The fragment must exist before any pop-up callback calls it, and applyProjectMode needs
        // the gradeSearchPop built inside initPopListeners.
        showListFragment();
        initPopListeners();
        applyProjectMode();
    }

    public static void startAction(Context context) {
        context.startActivity(new Intent(context, ContractListActivity.class));
    }

    /**
     * Protected so a subclass can supply its own pop-up, but any override must assign
     * gradeSearchPop because initPopListeners and applyProjectMode use it right after. Each sort
     * change builds a new map holding only its own key, sent with code 1. For example, an amount
     * sort of 1 sends just amountSort=1.
     */
    protected void initFilterPop() {
        gradeSearchPop = new ContractGradeSearchPop(8, -1, this);

        mContractTabOptionView.setOnTabItemListener(new ContractTabOptionView.OnTabItemListener() {
            @Override
            public void onSearchClick() {
                gradeSearchPop.showAsDropDown(findViewById(R.id.tab_bar));
                findViewById(R.id.cover_layout).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAmountSortChanged(int sort) {
                Map<String, String> map = new HashMap<>();
                map.put("amountSort", String.valueOf(sort));
                listFragment.onFiltersReset(1, map);
            }

            @Override
            public void onSignDateSortChanged(int sort) {
                Map<String, String> map = new HashMap<>();
                map.put("signTimeSort", String.valueOf(sort));
                listFragment.onFiltersReset(1, map);
            }
        });
    }

    /**
     * With a non-empty projectId extra, the project choice is hidden in the filter pop-up and the
     * add button is raised; with a null or empty id, nothing changes.
     */
    protected void applyProjectMode() {
        String projectId = getIntent().getStringExtra("projectId");

        if (!TextUtils.isEmpty(projectId)) {
            gradeSearchPop.setProjectVisible(false);
            setFabMarginBottom();
        }
    }

    protected boolean isFabVisible() {
        return true;
    }

    protected void createListFragment() {
        listFragment = new ContractListFragment();
        listFragment.setArguments(getIntent().getExtras());
    }

    /**
     * The grade pop-up sees the result first, and only once it has been built; the superclass runs
     * afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (gradeSearchPop != null) {
            gradeSearchPop.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_list_activity);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy; the bus delivers OnContractTotalEvent to the
        // onEvent method below.
        EventBus.getDefault().register(this);
        initToolbar();
        setSelfTitle();
        initView();
        // The totals bar starts hidden on this screen; its listener still opens the totals pop-up
        // whenever the bar becomes visible.
        findViewById(R.id.linear_total).setVisibility(View.GONE);
        findViewById(R.id.linear_total).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTotalPop();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isMenuEnabled()) {
            getMenuInflater().inflate(R.menu.menu_contract, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(OnContractTotalEvent event) {
    }

    /**
     * The search item's listeners are installed again each time the menu is prepared. When the
     * search item is missing, the method returns false, and Android then does not show the menu.
     * When isMenuEnabled is false, the menu is left untouched and true is returned.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isMenuEnabled()) {
            MenuItem itemSearch = menu.findItem(R.id.action_search);
            if (itemSearch == null) return false;
            itemSearch.setVisible(true);

            // Expanding the search hides the right tab and the add button and shows the backdrop.
            // Collapsing undoes this, restores the add button only when isFabVisible allows it,
            // and reloads with an empty map under code 2.
            MenuItemCompat.OnActionExpandListener onActionExpandListener = new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    mContractTabOptionView.isHideRightTab(false);
                    findViewById(R.id.bg_layout).setVisibility(View.GONE);
                    if (isFabVisible()) {
                        fab.setVisibility(View.VISIBLE);
                    }
                    Map<String, String> requestParams = new HashMap<>();
                    listFragment.onFiltersReset(2, requestParams);
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    mContractTabOptionView.isHideRightTab(true);
                    findViewById(R.id.bg_layout).setVisibility(View.VISIBLE);
                    fab.setVisibility(View.GONE);
                    return true;
                }
            };
            MenuItemCompat.setOnActionExpandListener(itemSearch, onActionExpandListener);

            SearchView searchView = (SearchView) MenuItemCompat.getActionView(itemSearch);
            SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);

            searchAutoComplete.setHint("搜索...");

            hideSearchPlateBackground(searchView);

            // A submitted query is sent as the only entry, under "name", with code 2. Returning
            // false leaves the SearchView's default submit handling in place.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String name) {
                    Map<String, String> requestParams = new HashMap<>();
                    requestParams.put("name", name);

                    listFragment.onFiltersReset(2, requestParams);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
        }
        return true;
    }

    /**
     * Writes 64 dp, converted to pixels, into the add button's existing CoordinatorLayout params.
     */
    public void setFabMarginBottom() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        params.bottomMargin = Utils.dp2px(64.0F);
    }

    /**
     * Hides the search backdrop; any exception from the lookup is printed and not rethrown.
     */
    public void setSearchBgGone() {
        try {
            findViewById(R.id.bg_layout).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean isMenuEnabled() {
        return true;
    }

    public void setSelfTitle() {
        setTitle(getString(R.string.contract_list_title));
    }
}
