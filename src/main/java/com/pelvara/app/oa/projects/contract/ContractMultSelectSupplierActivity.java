/*
 * Shows a list of supplier and customer records that the user can check or uncheck, and posts the
 * final selection over EventBus when the user confirms. onCreate binds the views and fetches a
 * configuration flag. When that succeeds, setupViews builds the category selector and the adapter,
 * and initData seeds the selection from the intent and loads the first category. Each loader ends
 * in onListLoaded, which replaces allCustomers and rebuilds displayItems, the list the adapter
 * reads. selectedCustomers and selectedById hold the same selection and are changed together. A
 * separate delete mode lists only the selected records and applies their removal when the user
 * confirms.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.recyclerview.animator.SlideInOutLeftItemAnimator;
import com.pelvara.app.oa.projects.contract.model.SupplierCustomer;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.event.OnSelectContractSupplierEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContractMultSelectSupplierActivity extends BaseActivity {
    /**
     * These constants serve two purposes. They are the values of mode, and they are compared
     * against selectType, which holds category ids. Category ids 1, 2 and 3 therefore reuse these
     * constants, while id 0 does not.
     */
    public static final int ACTIVITY_TYPE_SELECT = 1;
    public static final int ACTIVITY_TYPE_DELETE = 2;
    public static final int ACTIVITY_TYPE_DETAIL = 3;

    public static final String INTENT_SELECTED_DATA_LIST = "contract_intent_selected_data_list";

    /**
     * Set to this in onCreate; used to load animations.
     */
    protected Context context;
    protected LayoutInflater inflater;

    protected SearchView searchView;
    @BindView(R.id.pull_refresh_list)
    protected RecyclerView mListView;
    @BindView(R.id.swipe_layout)
    protected CustomSwipeRefreshView swipeRefreshView;
    @BindView(R.id.empty_view)
    protected RelativeLayout emptyView;

    @BindView(R.id.empty_image)
    protected ImageView emptyImage;
    @BindView(R.id.tv_empty_title)
    protected TextView emptyTitle;
    @BindView(R.id.tv_empty_hint)
    protected TextView emptyHint;

    @BindView(R.id.sum_layout)
    protected RelativeLayout sumLayout;
    @BindView(R.id.sum_select)
    protected TextView sumSelect;

    @BindView(R.id.custom_title)
    TextView mTitleView;

    /**
     * Holds the id of the category currently shown. It starts at 1, so the first load in initData
     * calls fetchSuppliers(1).
     */
    private int selectType = ACTIVITY_TYPE_SELECT;

    /**
     * Backs AssociateListAdapter. updateDisplayItems, search, showNormalList and enterDeleteMode
     * each clear and rebuild it before notifying the adapter.
     */
    private List<AssociateItemWrapper> displayItems = new ArrayList<>();

    private List<SupplierCustomer> allCustomers = new ArrayList<>();
    private List<SupplierCustomer> selectedCustomers = new ArrayList<>();
    /**
     * Indexes selectedCustomers by id. A freshly loaded record whose id matches a selected one is
     * then shown checked, even when it is not the same object.
     */
    private Map<String, SupplierCustomer> selectedById = new HashMap<>();
    /**
     * Only SELECT and DELETE are assigned in this class. It decides how rows bind and which menu
     * items are visible.
     */
    protected int mode = ACTIVITY_TYPE_SELECT;
    protected SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Only a non-empty submitted query filters the list. Typing alone does nothing,
            // because onQueryTextChange returns false and leaves the event to the SearchView.
            if (!TextUtils.isEmpty(s))
                search(s);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };
    /**
     * Customers removed in delete mode. They leave selectedCustomers only when the user confirms
     * with the ok item; Back discards them.
     */
    private List<SupplierCustomer> removedCustomers = new ArrayList<>();

    /**
     * Rebuilds the rows from the given records. Each record whose id is in selectedById is marked
     * checked and takes isFromControl and isCanDelete from the selected copy. This keeps those
     * flags stable across reloads.
     */
    private void updateDisplayItems(List<SupplierCustomer> allItems) {
        displayItems.clear();
        for (SupplierCustomer item : allItems) {
            boolean isChecked = false;
            SupplierCustomer selected = selectedById.get(item.id);
            if (selected != null) {
                isChecked = true;
                item.isFromControl = selected.isFromControl;
                item.isCanDelete = selected.isCanDelete;
            }
            displayItems.add(new AssociateItemWrapper(item, isChecked));
        }

        // An empty result hides the list and shows the empty view. The adapter is only notified
        // when there are rows.
        if (displayItems == null || displayItems.isEmpty()) {
            swipeRefreshView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            mListView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Loads the configuration before anything else. setupViews must run before initData, because
     * the data path calls mListView.getAdapter(), which setupViews installs. On error only the
     * dialog is dismissed. On success the dialog stays up until the list loader dismisses it.
     */
    private void loadOpenCrmFlag() {
        showDialog();
        ContractsNetController.fetchContractConfig(new IResponseData<SupplierCustomer>() {
            @Override
            public void onError(String error, String simpleName) {
                super.onError(error, simpleName);
                dismissDialog();
            }

            @Override
            public void onSuccess(SupplierCustomer customer) {
                boolean openCrm = false;
                if (customer != null) {
                    openCrm = customer.openCrm;
                }
                setupViews(openCrm);
                initData();
            }
        });
    }

    /**
     * The ids given to the category items are the values changeType stores in selectType and
     * loadDataForType dispatches on. For example, picking the item with id 3 selects
     * loadMineCustomers. The last two items exist only when openCrm is true.
     */
    private void setupViews(boolean openCrm) {
        setTitle("");
        ArrayList<CategorySelector.CategoryItem> list = new ArrayList<>();
        list.add(new CategorySelector.CategoryItem(ACTIVITY_TYPE_SELECT, getString(R.string.project_custom)));
        list.add(new CategorySelector.CategoryItem(0, getString(R.string.contract_supplier)));
        if (openCrm) {
            list.add(new CategorySelector.CategoryItem(2, getString(R.string.contract_my_custom)));
            list.add(new CategorySelector.CategoryItem(3, "我下属的客户"));
        }
        CategorySelector selector = new CategorySelector(this, mTitleView, list,
                new CategorySelector.OnTypeChangedListener() {
                    @Override
                    public void onTypeChanged(int type, String title) {
                        mTitleView.setText(title);
                        changeType(type);
                    }
                });
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(selector.getSelectedName());
        mListView.setLayoutManager(new LinearLayoutManager(this));
        // Pull-to-refresh is switched off, so lists load only on start-up and when the category
        // changes.
        swipeRefreshView.setIsRefresh(false);
        swipeRefreshView.setEnabled(false);
        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));
        // Tapping the selection summary switches to delete mode. The summary lists the current
        // selection so entries can be removed.
        sumLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                emptyView.setVisibility(View.GONE);
                enterDeleteMode();
            }
        });
        emptyImage.setImageResource(R.drawable.empty_project);
        emptyTitle.setText("暂无数据");
        emptyHint.setVisibility(View.INVISIBLE);
    }

    /**
     * Used for category 2 (ACTIVITY_TYPE_DELETE). The dialog is dismissed both in onFinish and in
     * onListLoaded.
     */
    private void loadSuppliers() {
        showDialog();
        ContractsNetController.listMyCustomers(new IResponseData<List<SupplierCustomer>>() {
            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(List<SupplierCustomer> customers) {
                onListLoaded(customers);
            }
        });
    }

    /**
     * Used for any category other than 2 and 3, here 0 and 1. The category id is passed to the
     * request.
     */
    private void loadSuppliersByType(int type) {
        showDialog();
        ContractsNetController.fetchSuppliers(type, new IResponseData<List<SupplierCustomer>>() {
            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(List<SupplierCustomer> customers) {
                onListLoaded(customers);
            }
        });

    }

    /**
     * Used for category 3 (ACTIVITY_TYPE_DETAIL).
     */
    private void loadMineCustomers() {
        showDialog();
        ContractsNetController.fetchCustomers(new IResponseData<List<SupplierCustomer>>() {
            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(List<SupplierCustomer> customers) {
                onListLoaded(customers);
            }
        });
    }

    private void showLoadedList(List<SupplierCustomer> list) {
        updateDisplayItems(list);
        // The refresh view gets one state for an empty list and another for a non-empty one.
        if (CollectionUtils.isEmpty(list))
            swipeRefreshView.setState(2);
        else
            swipeRefreshView.setState(1);
        updateSumText();
    }

    private void updateSumText() {
        // enterDeleteMode hides the summary, so this brings it back whenever the count is
        // refreshed.
        if (sumLayout.getVisibility() == View.GONE)
            sumLayout.setVisibility(View.VISIBLE);
        sumSelect.setText(String.format(Locale.getDefault(), "已经选择%d个对象", selectedCustomers.size()));
    }

    private void loadDataForType() {
        if (selectType == ACTIVITY_TYPE_DELETE) {
            loadSuppliers();
        } else if (selectType == ACTIVITY_TYPE_DETAIL) {
            loadMineCustomers();
        } else {
            loadSuppliersByType(selectType);
        }
    }

    /**
     * Only adds entries; it never removes them. A caller that needs the map to match the list
     * exactly must clear it first, as the ok handler does. If two records share an id, the later
     * one wins.
     */
    private void syncSelectedMap() {
        for (SupplierCustomer customer : selectedCustomers) {
            selectedById.put(customer.id, customer);
        }
    }

    /**
     * The extra is the list written by runActivity. Its elements are added without a type check,
     * so they must be SupplierCustomer objects. The map is synced before loading so the first list
     * already shows them checked.
     */
    private void initData() {
        Intent intnet = getIntent();
        if (intnet.hasExtra(INTENT_SELECTED_DATA_LIST)) {
            Serializable serializable = intnet.getSerializableExtra(INTENT_SELECTED_DATA_LIST);
            if (serializable instanceof List) {
                List selectedData = (List) serializable;
                selectedCustomers.addAll(selectedData);
                syncSelectedMap();
            }
        }
        loadDataForType();
    }

    /**
     * allCustomers keeps the unfiltered result, which search and showNormalList later rebuild
     * from.
     */
    private void onListLoaded(List<SupplierCustomer> list) {
        dismissDialog();
        allCustomers.clear();
        allCustomers.addAll(list);
        showLoadedList(list);
    }

    private void changeType(int type) {
        // Choosing the category already shown does nothing, which avoids a second request.
        if (selectType == type)
            return;
        this.selectType = type;
        loadDataForType();
    }

    /**
     * A null list adds no extra, so the screen starts with nothing selected. The cast requires the
     * list to be Serializable at runtime, otherwise it throws ClassCastException.
     */
    public static void runActivity(Context context, List<SupplierCustomer> selectedData) {
        Intent intent = new Intent(context, ContractMultSelectSupplierActivity.class);
        if (selectedData != null)
            intent.putExtra(INTENT_SELECTED_DATA_LIST, (Serializable) selectedData);
        context.startActivity(intent);
    }

    /**
     * Filters allCustomers by a case-sensitive substring match on name, so "Co" matches "Acme Co"
     * but not "acme co". allCustomers is left unchanged, so collapsing the search can restore the
     * full list.
     */
    protected void search(String queryKey) {
        displayItems.clear();

        for (SupplierCustomer customer : allCustomers) {
            if (customer == null)
                continue;
            if (customer.name.contains(queryKey)) {
                boolean isChecked = false;
                SupplierCustomer selected = selectedById.get(customer.id);
                if (selected != null) {
                    isChecked = true;
                    customer.isFromControl = selected.isFromControl;
                    customer.isCanDelete = selected.isCanDelete;
                }
                displayItems.add(new AssociateItemWrapper(customer, isChecked));
            }
        }

        if (displayItems.isEmpty()) {
            swipeRefreshView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            App.showToast("暂无搜索结果");
        } else {
            swipeRefreshView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            mListView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the full list from allCustomers with the current selection marked checked. It is
     * used after the search closes and when delete mode ends. A new adapter is installed so rows
     * rebind under the current mode. With animation, the refresh is triggered when the animation
     * starts.
     */
    protected void showNormalList(boolean showAnimation) {
        emptyView.setVisibility(View.GONE);
        swipeRefreshView.setVisibility(View.VISIBLE);
        displayItems.clear();
        for (SupplierCustomer customer : allCustomers) {
            boolean isChecked = false;
            SupplierCustomer selected = selectedById.get(customer.id);
            if (selected != null) {
                isChecked = true;
                customer.isFromControl = selected.isFromControl;
                customer.isCanDelete = selected.isCanDelete;
            }
            displayItems.add(new AssociateItemWrapper(customer, isChecked));
        }
        if (displayItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));
        if (showAnimation) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.associate_select);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mListView.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mListView.startAnimation(anim);
        } else {
            mListView.getAdapter().notifyDataSetChanged();
        }
        updateSumText();
    }

    /**
     * Shows only selectedCustomers, each as a checked row. invalidateOptionsMenu makes
     * onPrepareOptionsMenu hide search. The slide animator animates the removals triggered by each
     * row's remove button. removedCustomers starts empty for each session.
     */
    protected void enterDeleteMode() {
        mode = ACTIVITY_TYPE_DELETE;
        invalidateOptionsMenu();
        mListView.setItemAnimator(new SlideInOutLeftItemAnimator(mListView));
        sumLayout.setVisibility(View.GONE);
        displayItems.clear();
        removedCustomers.clear();

        for (SupplierCustomer customer : selectedCustomers) {
            displayItems.add(new AssociateItemWrapper(customer, true));
        }
        if (displayItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.associate_delete);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mListView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mListView.startAnimation(anim);
    }

    @Override
    public void onBackPressed() {
        // From delete mode, Back returns to the full list without applying removals. Rows were
        // only taken out of displayItems, so selectedCustomers is unchanged.
        if (ACTIVITY_TYPE_SELECT == mode) {
            finish();
        } else if (ACTIVITY_TYPE_DELETE == mode) {
            mode = ACTIVITY_TYPE_SELECT;
            showNormalList(true);
            invalidateOptionsMenu();
        } else if (ACTIVITY_TYPE_DETAIL == mode) {
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_select_layout);
        initToolbar();
        context = this;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Views must be bound before loadOpenCrmFlag, because its callbacks use them.
        ButterKnife.bind(this);
        loadOpenCrmFlag();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_associate_list_menu, menu);
        menu.findItem(R.id.ok).setIcon(R.drawable.ic_check_black);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setIcon(R.drawable.ic_search_black);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            // Closing the search rebuilds the unfiltered list from allCustomers.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                showNormalList(false);
                return true;
            }
        });
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchView.SearchAutoComplete searchTextView = searchView.findViewById(R.id.search_src_text);
        searchTextView.setHint("搜索...");
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            // Confirming in delete mode subtracts the removed customers and then rebuilds
            // selectedById from scratch. This stops removed ids from still showing as checked.
            if (ACTIVITY_TYPE_DELETE == mode) {
                mode = ACTIVITY_TYPE_SELECT;
                //减选
                selectedCustomers.removeAll(removedCustomers);
                selectedById.clear();
                syncSelectedMap();
                showNormalList(true);
                invalidateOptionsMenu();
            } else if (ACTIVITY_TYPE_SELECT == mode) {
                // In select mode the selection list is posted as it stands and the screen closes.
                EventBus.getDefault().post(new OnSelectContractSupplierEvent(selectedCustomers, 0));
                PelvaraLog.debug(getClass(), String.format(Locale.getDefault(), "select %d data", selectedCustomers.size()));
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Search is hidden in delete mode and ok stays visible in both modes.
        if (ACTIVITY_TYPE_SELECT == mode) {
            menu.findItem(R.id.action_search).setVisible(true);
            menu.findItem(R.id.ok).setVisible(true);
        } else if (ACTIVITY_TYPE_DELETE == mode) {
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.ok).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Binds rows according to mode. It reads displayItems directly, so every change to that list
     * must be followed by a notify call.
     */
    protected class AssociateListAdapter extends BaseRecyclerAdapter<ContractAssociateViewHolder> {

        @Override
        public void onBindViewHolder(final ContractAssociateViewHolder holder, final int position) {
            final AssociateItemWrapper wrapper = displayItems.get(position);
            final SupplierCustomer customer = wrapper.customer;
            holder.headerView.setVisibility(View.GONE);
            holder.descView.setVisibility(TextUtils.isEmpty(customer.supplierType) ? View.GONE : View.VISIBLE);
            holder.titleView.setText(Html.fromHtml(StringUtils.toHtmlText(customer.name)));
            holder.descView.setText(customer.supplierType);

            // In delete mode, checkView works as the row's remove button. It is hidden for
            // isFromControl records, so those cannot be removed here.
            if (ACTIVITY_TYPE_DELETE == mode) {
                holder.checkBox.setVisibility(View.GONE);
                holder.headerView.setVisibility(View.GONE);
                holder.checkView.setVisibility(View.VISIBLE);
                if (customer.isFromControl) {
                    holder.checkView.setVisibility(View.GONE);
                }
                holder.checkView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Removes the row only from the display list and records the customer for
                        // the ok handler. The adapter position is read when the click happens,
                        // because earlier removals shift positions.
                        displayItems.remove(wrapper);
                        removedCustomers.add(customer);
                        if (displayItems.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        mListView.getAdapter().notifyItemRemoved(holder.getAdapterPosition());
                        mListView.getAdapter().notifyItemRangeChanged(holder.getAdapterPosition(), getItemCount());
                    }
                });
            } else if (ACTIVITY_TYPE_SELECT == mode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // recycled views must be re-enabled for selectable items
                holder.itemView.setEnabled(!customer.isFromControl);
                holder.checkView.setVisibility(View.GONE);
                holder.checkBox.setChecked(wrapper.selected);
            } else if (ACTIVITY_TYPE_DETAIL == mode) {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkView.setVisibility(View.GONE);
            }
            // isFromControl rows get no click listener, so their selection cannot be toggled.
            if (customer.isFromControl)
                return;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ACTIVITY_TYPE_SELECT == mode) {
                        // Toggles the selection and keeps four things in step: the list, the map,
                        // the wrapper flag and the checkbox. The wrapper flag preserves the state
                        // when the row is rebound.
                        if (selectedCustomers.contains(customer)) {
                            wrapper.selected = false;
                            holder.checkBox.setChecked(false);
                            selectedCustomers.remove(customer);
                            selectedById.remove(customer.id);
                        } else {
                            holder.checkBox.setChecked(true);
                            wrapper.selected = true;
                            selectedCustomers.add(customer);
                            selectedById.put(customer.id, customer);
                        }
                        updateSumText();
                    }
                }
            });
        }

        @Override
        public ContractAssociateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContractAssociateViewHolder(inflater.inflate(R.layout.associate_project_item_layout, parent, false));
        }

        @Override
        public int getItemCount() {
            return displayItems.size();
        }
    }

    /**
     * Looks up the row's child views once, so binding does not repeat findViewById.
     */
    static class ContractAssociateViewHolder extends RecyclerView.ViewHolder {
        public View checkView;
        public CheckBox checkBox;
        public TextView titleView;
        public TextView descView;
        public TextView headerView;

        public ContractAssociateViewHolder(View itemView) {
            super(itemView);
            checkView = itemView.findViewById(R.id.check);
            titleView = itemView.findViewById(R.id.title);
            descView = itemView.findViewById(R.id.desc);
            headerView = itemView.findViewById(R.id.project_header);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * Pairs a record with its checked state for the rows currently on screen.
     */
    protected class AssociateItemWrapper {
        public SupplierCustomer customer;
        public boolean selected;

        public AssociateItemWrapper(SupplierCustomer customer, boolean selected) {
            this.customer = customer;
            this.selected = selected;
        }
    }
}
