/*
 * Lets the user pick reports to link and sends the picked list out over EventBus. selectedItems is
 * the one shared selection. It is seeded from the launch intent, changed by check callbacks from
 * the list adapter and by delete callbacks from the result fragment, and read back by
 * isReportChecked and submit. In editable mode a category list, a search list and a result list
 * share one container and are swapped by hide, show, add and remove transactions; in read-only
 * mode only the result list is shown. The editable and showingResults flags drive the options menu
 * and the back button.
 */
package com.pelvara.app.oa.report.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.ReportAssociateType;
import com.pelvara.app.oa.report.adapter.ReportSearchFragment;
import com.pelvara.app.oa.report.adapter.ReportSelectAdapter;
import com.pelvara.app.oa.report.data.SelectDataWrapper;
import com.pelvara.app.oa.report.model.ReportListItem;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 选择汇报
 * 关联选择的汇报列表
 */

public class ReportSelectActivity extends BaseActivity implements ReportSelectAdapter.ItemCheckListener, ReportSearchFragment.SearchListener, SelectResultFragment.ItemDeleteListener {
    /**
     * Summary text such as "已选择3个汇报" when three items are selected; updateSummary rewrites it
     * after each check, uncheck or delete.
     */
    @BindView(R.id.sum_select)
    TextView mTextView;

    /**
     * Summary bar; tapping it opens the result list, and it is hidden while that list is shown.
     */
    @BindView(R.id.sum_layout)
    View mSumLayout;

    /**
     * In editable mode this title is the anchor of the category picker; it is hidden while results
     * are shown.
     */
    @BindView(R.id.custom_title)
    TextView mTitleView;

    /**
     * Set only when the menu is inflated, which happens only in editable mode.
     */
    SearchView searchView;

    /**
     * All three are created in setupFragments, but searchFragment only in editable mode, so code
     * that touches it runs only on editable paths.
     */
    ReportSelectFragment selectFragment;
    ReportSearchFragment searchFragment;
    SelectResultFragment resultFragment;

    /**
     * onItemChecked appends to this list without checking whether the id is already present.
     */
    List<AssociateData> selectedItems = new ArrayList<>();
    /**
     * True while the result list is on screen; read by onPrepareOptionsMenu and onBackPressed.
     */
    boolean showingResults;
    /**
     * Read from the launch intent before setupFragments runs; false means read-only.
     */
    boolean editable;

    /**
     * Report list whose rows carry check boxes; the host activity must implement
     * ReportSelectAdapter.ItemCheckListener, or the cast in createAdapter throws
     * ClassCastException.
     */
    public static class ReportSelectFragment extends ReportListFragment {
        ReportSelectAdapter adapter2;

        @Override
        protected RecyclerView.Adapter createAdapter() {
            // Kept in adapter2 so both onDataLoaded and the activity can refresh the same adapter.
            adapter2 = new ReportSelectAdapter(SelectDataWrapper.fromReportList(items));
            adapter2.setItemCheckListener((ReportSelectAdapter.ItemCheckListener) getActivity());
            return adapter2;
        }

        @Override
        protected void onDataLoaded(boolean hasError, List<ReportListItem> data) {
            super.onDataLoaded(hasError, data);
            // Runs after super.onDataLoaded and refills the wrapper list from getWrappers in place
            // from items, so the adapter keeps its list instance.
            adapter2.getWrappers().clear();
            adapter2.getWrappers().addAll(SelectDataWrapper.fromReportList(items));
            adapter2.notifyDataSetChanged();
        }
    }

    /**
     * Read-only mode shows only the result list with a fixed title. Editable mode adds the search
     * and select lists to one container, turns the title into a category picker and lets the
     * summary bar open the results.
     */
    private void setupFragments() {
        FragmentManager manager = getSupportFragmentManager();
        selectFragment = new ReportSelectFragment();
        resultFragment = new SelectResultFragment();
        if (!editable) {
            setTitle("关联汇报");
            showResults();
        } else {
            setTitle("");
            searchFragment = new ReportSearchFragment();
            manager.beginTransaction()
                    .add(R.id.list_container, searchFragment)
                    .add(R.id.list_container, selectFragment)
                    .commit();
            // Expects categories_report to hold at least four entries; the picker position passed
            // back later is mapped to a report type by applyCategory.
            String[] category = getResources().getStringArray(R.array.categories_report);
            ArrayList<CategorySelector.CategoryItem> items = new ArrayList<>(category.length);
            items.add(new CategorySelector.CategoryItem(0, category[0]));
            items.add(new CategorySelector.CategoryItem(1, category[1]));
            items.add(new CategorySelector.CategoryItem(2, category[2]));
            items.add(new CategorySelector.CategoryItem(3, category[3]));
            CategorySelector selector = new CategorySelector(this, mTitleView, items,
                    new CategorySelector.OnTypeChangedListener() {
                        @Override
                        public void onTypeChanged(int position, String name) {
                            // Shows the picked name and reloads the list for that category.
                            mTitleView.setText(name);
                            applyCategory(position);
                        }
                    });
            mTitleView.setVisibility(View.VISIBLE);
            // The first title is whatever name the selector reports as current.
            mTitleView.setText(selector.getCurrentName());

            mSumLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    showResults();
                }
            });
            // Shows the count of items passed in through the intent before any checks are made.
            updateSummary();
        }
    }

    /**
     * Leaves the result list in editable mode. The result fragment is removed rather than hidden,
     * so showResults can give it new arguments and add it again.
     */
    private void exitResults() {
        showingResults = false;
        mSumLayout.setVisibility(View.VISIBLE);
        // Makes onPrepareOptionsMenu show the search item again.
        invalidateOptionsMenu();
        setTitle("");
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction()
                .remove(resultFragment)
                .show(selectFragment)
                .commit();
        // Redraws check states, since items may have been deleted in the result list.
        selectFragment.adapter2.notifyDataSetChanged();
        mTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs when the search action collapses; it redraws the select list so its rows match any
     * selection change made while it was hidden.
     */
    private void showSelectFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .hide(searchFragment)
                .show(selectFragment)
                .commit();
        selectFragment.adapter2.notifyDataSetChanged();
    }

    /**
     * Called only when a search returned rows; the select list is hidden, not removed.
     */
    private void showSearchFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .hide(selectFragment)
                .show(searchFragment)
                .commit();
    }

    /**
     * The result fragment gets the editable flag and the selection in its arguments. It copies
     * that list, and deletions come back through onItemDelete. In read-only mode no other fragment
     * was added, so nothing is hidden.
     */
    private void showResults() {
        setTitle("关联汇报");
        mTitleView.setVisibility(View.GONE);
        showingResults = true;
        mSumLayout.setVisibility(View.GONE);
        invalidateOptionsMenu();
        Bundle args = new Bundle();
        args.putBoolean("argus.flag.editable", editable);
        args.putSerializable("argus.data", (Serializable) selectedItems);
        resultFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (editable) {
            transaction.hide(selectFragment).hide(searchFragment);
        }
        transaction.add(R.id.list_container, resultFragment)
                .commit();
    }

    // 分类下标对应的汇报类型
    private void applyCategory(int position) {
        // Worked mapping: positions 0, 1 and 2 give types 0, 1 and 2, position 3 gives type 4, and
        // any other position falls back to 0.
        int type = 0;
        switch (position) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 4;
                break;
        }

        // The type must be set before loadData so the reload uses it.
        selectFragment.setType(type);
        selectFragment.loadData();
    }

    private void updateSummary() {
        mTextView.setText(String.format(Locale.getDefault(), "已选择%d个汇报", selectedItems.size()));
    }

    /**
     * Pre-selected items travel as the serializable list from type.getData(); onCreate reads them
     * back under the same key.
     */
    public static void runActivity(Context context, AssociateType type, boolean editable) {
        Intent intent = new Intent(context, ReportSelectActivity.class);
        intent.putExtra("intent.chosen", (Serializable) type.getData());
        intent.putExtra("intent.flag.editable", editable);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_report);
        ButterKnife.bind(this);
        initToolbar();

        // A missing extra leaves the selection empty.
        List<AssociateData> chosen = (List<AssociateData>) getIntent().getSerializableExtra("intent.chosen");
        if (chosen != null) {
            selectedItems.addAll(chosen);
        }
        editable = getIntent().getBooleanExtra("intent.flag.editable", false);

        // Must run after editable is read, because the flag picks the mode.
        setupFragments();
    }

    /**
     * Builds an AssociateEvent from the current selection and passes it to EventBus.getDefault().i.
     */
    private void submit() {
        ReportAssociateType type = new ReportAssociateType();
        type.setDataList(selectedItems);
        AssociateEvent event = new AssociateEvent(type);
        EventBus.getDefault().post(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Read-only mode inflates no menu, so neither R.id.ok nor the search item exists.
        if (!editable) return super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.approval_associate_list_menu, menu);
        // save
        menu.findItem(R.id.ok).setIcon(R.drawable.ic_check_black);
        // search
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setIcon(R.drawable.ic_search_black);
        // Collapsing the search view switches back to the category list.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                showSelectFragment();
                return true;
            }
        });
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchView.SearchAutoComplete theTextArea = searchView.findViewById(R.id.search_src_text);
        theTextArea.setHint("搜索...");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Results arrive later through onResultArrived, which decides whether to switch
                // screens.
                searchFragment.loadResults(query, 0);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView's default handling, so nothing is
                // searched on each keystroke.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Guarded because these items exist only when the menu was inflated in editable mode;
        // search is hidden while results are shown.
        if (editable) {
            menu.findItem(R.id.ok).setVisible(true);
            menu.findItem(R.id.action_search).setVisible(!showingResults);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The selection leaves as an EventBus event rather than an activity result, and then the
        // screen closes.
        if (id == R.id.ok) {
            submit();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isReportChecked(String reportId) {
        for (AssociateData data : selectedItems) {
            if (reportId != null && reportId.equals(data.id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemChecked(SelectDataWrapper data, boolean checked) {
        if (checked) {
            selectedItems.add(data.toAssociate());
        } else {
            deleteItem(data.getId());
        }
        updateSummary();
    }

    /**
     * Removes only the first entry with this id. id must not be null, since equals is called on
     * it. Shared by unchecks and by deletions from the result list.
     */
    public void deleteItem(String id) {
        for (Iterator<AssociateData> iterator = selectedItems.iterator(); iterator.hasNext(); ) {
            AssociateData data = iterator.next();
            if (id.equals(data.id)) {
                iterator.remove();
                break;
            }
        }
    }

    @Override
    public void onResultArrived(boolean hasData) {
        if (hasData) {
            showSearchFragment();
        } else {
            showToast("暂无搜索结果");
        }
    }

    @Override
    public void onBackPressed() {
        // In editable mode back first leaves the result list. In read-only mode the result list is
        // the whole screen, so back closes the activity.
        if (editable && showingResults) {
            exitResults();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemDelete(String id) {
        deleteItem(id);
        updateSummary();
    }
}
