/*
 * Shows the signed-in user's CRM contracts as a paged list, with a scope selector, filter and sort
 * popups, search, long-press delete and event-driven reloads. onCreate builds the views, then the
 * filter and sort controllers, then asks the server for field rules and custom fields while the
 * first page loads. Every reload goes through refreshData, which resets offset and contractList,
 * and then through loadContracts, which picks searchMyContract or searchSubContract by
 * contractType. Those append pages of 20 rows and advance offset. The showCreateHint and
 * loadingMore flags are shared between the selector, the empty view, the event handlers and the
 * request callbacks.
 */
package com.pelvara.app.oa.crm.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ContractListAdapter;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.controller.CrmCustomFieldController;
import com.pelvara.app.oa.crm.controller.CrmFilterController;
import com.pelvara.app.oa.crm.controller.CrmSortController;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Filter;
import com.pelvara.app.oa.crm.model.Sort;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.app.oa.crm.utils.SortUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own pull-to-refresh, load-more, item-click and item-long-click listener, so the
 * swipe view and adapter call straight back into onRefresh, onLoad, onItemClick and
 * onItemLongClick.
 */
public class ContractListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener, RecyclerViewOnItemClickListener, RecyclerViewOnItemLongClickListener {

    /**
     * Scope values 1 to 4. The selector items carry ids 0 to 3, and onTypeChanged maps each one
     * onto one of these constants.
     */
    public static final int MY_ALL_CONTRACT = 1;
    public static final int MY_OWNED_CONTRACT = 2;
    public static final int MY_JOINT_CONTRACT = 3;
    public static final int SUB_CONTRACT_TYPE = 4;

    /**
     * Rows fetched so far, in page order. It is handed to the adapter, cleared by refreshData, and
     * indexed by adapter position in the click handlers.
     */
    private List<ContractModel> contractList = new ArrayList<>();
    private TextView contractTypeText;
    private View emptyView;
    private CustomSwipeRefreshView swipeRefreshView;
    private int contractType = MY_ALL_CONTRACT;
    private TextView filterButton;
    private TextView sortButton;
    private View divider;
    private View coverLayout;
    private Drawable filterIconOrange;
    private Drawable filterIcon;
    private Drawable sortIcon;
    private Drawable sortIconOrange;
    /**
     * Carries the filter list plus the order field and direction; loadContracts copies the current
     * order into it before every request.
     */
    private CrmFilterCondition filterCondition;
    private CrmFilterController filterController;
    private CrmSortController sortController;
    /**
     * Starts as "createdAt" with "DESC" in initData; the sort popup overwrites both, and they take
     * effect on the next request.
     */
    private String orderField;
    private String orderDirection;
    /**
     * Number of rows already received. It is reset to 0 by refreshData and grows by each page's
     * size, e.g. pages of 20, 20 and 7 leave it at 47, which is the offset for the next load.
     */
    private int offset;
    /**
     * False only in subordinate scope. It drops the create hint from the empty view and stops the
     * update, customer and receivable events from reloading.
     */
    private boolean showCreateHint = true;
    /**
     * Set by pull-to-refresh and load-more so the blocking loading dialog is skipped; both request
     * callbacks clear it on success and on failure.
     */
    private boolean loadingMore = false;

    public static Intent getIntent(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ContractListActivity.class);
        return intent;
    }

    /**
     * Fades the cover out over 300 ms and only sets it GONE once the animation ends, so the fade
     * stays visible before the view leaves the layout.
     */
    private void hideCoverLayout() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(coverLayout, "alpha", 1f, 0f);
        objectAnimator.setDuration(300);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                coverLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();
    }

    /**
     * Must run before loadCustomFields and refreshData, which read filterCondition and
     * sortController. The click handlers set up in initView also use the controllers created here.
     */
    private void initData() {
        orderField = "createdAt";
        orderDirection = "DESC";
        // The filter condition and the sort controller start from the same field and direction, so
        // the first request and the highlighted sort agree.
        filterCondition = new CrmFilterCondition(FilterUtils.createContractFilters(), orderField,
                orderDirection);
        filterController = new CrmFilterController(this, filterCondition.filterList);
        filterController.setOnConfirmListener(new CrmFilterController.OnConfirmListener() {
            @Override
            public void onConfirm(List<Filter> filterList) {
                // Replaces the list reference with the confirmed one, then reloads from offset 0.
                filterCondition.filterList = filterList;
                refreshData();
            }
        });
        filterController.setOnDismissListener(new PopupWindow
                .OnDismissListener() {
            @Override
            public void onDismiss() {
                hideCoverLayout();
                // The filter button stays orange after the popup closes while any filter holds a
                // value, and goes back to grey only when all are empty.
                if (FilterUtils.isAllEmpty(filterCondition.filterList)) {
                    filterButton.setTextColor(getResources().getColor(R.color.color_666666));
                    filterButton.setCompoundDrawables(filterIcon, null, null, null);
                } else {
                    filterButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
                    filterButton.setCompoundDrawables(filterIconOrange, null, null, null);
                }
            }
        });
        sortController = new CrmSortController(this, SortUtils.createContractSorts(), orderField,
                orderDirection);
        sortController.setOnSortListener(new CrmSortController.OnSortListener() {
            @Override
            public void onSortSelected(Sort sort, String assort) {
                // The button label takes the chosen sort's title, and the field and direction are
                // read by loadContracts during the reload.
                sortButton.setText(sort.title);
                orderField = sort.orderType;
                orderDirection = assort;
                refreshData();
            }
        });
        sortController.setDismissListener(new PopupWindow
                .OnDismissListener() {
            @Override
            public void onDismiss() {
                hideCoverLayout();
                // Unlike the filter button, the sort button always returns to grey on dismiss,
                // whatever sort is active.
                sortButton.setTextColor(getResources().getColor(R.color.color_666666));
                sortButton.setCompoundDrawables(sortIcon, null, null, null);
            }
        });
    }

    /**
     * Must run before initData, because the dismiss listeners recolour filterButton and
     * sortButton, which are looked up here.
     */
    private void initView() {
        initToolbar();
        contractTypeText = findViewById(R.id.tv_text_with_icon);
        initContractTypeSelector();
        filterButton = findViewById(R.id.btn_filter);
        sortButton = findViewById(R.id.btn_sort);
        divider = findViewById(R.id.divider);
        coverLayout = findViewById(R.id.cover_layout);
        emptyView = findViewById(R.id.empty_view);
        swipeRefreshView = findViewById(R.id.swipe_layout);
        // setCompoundDrawables draws with the drawable's own bounds, so each icon is given 16 dp
        // bounds here before it is set on a button.
        filterIcon = getResources().getDrawable(R.drawable.icon_filter);
        filterIcon.setBounds(0, 0, Utils.dp2px(16), Utils.dp2px(16));
        filterIconOrange = getResources().getDrawable(R.drawable.icon_filter_orange);
        filterIconOrange.setBounds(0, 0, Utils.dp2px(16), Utils.dp2px(16));
        sortIcon = getResources().getDrawable(R.drawable.icon_sort);
        sortIcon.setBounds(0, 0, Utils.dp2px(16), Utils.dp2px(16));
        sortIconOrange = getResources().getDrawable(R.drawable.icon_sort_orange);
        sortIconOrange.setBounds(0, 0, Utils.dp2px(16), Utils.dp2px(16));
        // At this point showCreateHint is still true, so the empty view starts with image, title
        // and create hint.
        updateEmptyView(false);
        RecyclerView recyclerView = findViewById(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ContractListAdapter adapter = new ContractListAdapter(this, contractList);
        // Clicks are registered on the inner ContractListAdapter while the RecyclerView holds the
        // header/footer wrapper.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        findViewById(R.id.fab).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                CrmPageUtils.openNewContract(ContractListActivity.this);
            }
        });
        filterButton.setCompoundDrawables(filterIcon, null, null, null);
        findViewById(R.id.layout_filter).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The popup receives the result of FilterUtils.copyFilters rather than
                // filterCondition.filterList itself. The confirmed list only reaches
                // filterCondition through onConfirm.
                List<Filter> filters = FilterUtils.copyFilters(filterCondition.filterList);
                filterController.setFilters(filters);
                // The popup, cover fade-in and orange button are undone together by the dismiss
                // listener in initData.
                filterController.showAsDropDown(divider);
                showCoverLayout();
                filterButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
                filterButton.setCompoundDrawables(filterIconOrange, null, null, null);
            }
        });
        findViewById(R.id.layout_sort).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                sortController.showAsDropDown(divider);
                showCoverLayout();
                sortButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
                sortButton.setCompoundDrawables(sortIconOrange, null, null, null);
            }
        });
    }

    /**
     * Shows the loading dialog, then asks the server to delete by contract id. A success result of
     * 0 shows a toast and posts an OnDeleteEvent, which this activity receives in
     * onEvent(OnDeleteEvent) and answers with refreshData. Any other result only dismisses the
     * dialog.
     */
    private void deleteContract(final ContractModel contract) {
        showLoading();
        ContractApiController.deleteContract(this, contract.id, new ContractApiController.ContractApiCallback() {
            @Override
            public void onFail(String reason) {
                dismissLoading();
                Toast.makeText(ContractListActivity.this, reason, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object o) {
                dismissLoading();
                if ((Integer) o == 0) {
                    App.showToast("删除合同成功");
                    // The event is posted from the UI thread, so the onEvent subscriber that calls
                    // refreshData runs on it too.
                    App.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OnDeleteEvent<ContractModel> event = new OnDeleteEvent<>(SUB_CONTRACT_TYPE);
                            EventBus.getDefault().post(event);
                        }
                    });
                }
            }
        });

    }

    /**
     * Fetches create-form info with id 0L and reads two keys from the returned map. "fieldRule" is
     * applied to both the filter list and the sort list. "customFieldView" becomes extra filters
     * and extra date sorts. This runs alongside the first refreshData, so that page is requested
     * with whatever filters exist at that moment.
     */
    private void loadCustomFields() {
        showLoading();
        ContractApiController.loadCreateInfo(this, 0L, new ContractApiController.ContractApiCallback() {
            @Override
            public void onFail(String reason) {
                dismissLoading();
                Toast.makeText(ContractListActivity.this, reason, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object o) {
                dismissLoading();
                HashMap<String, String> map = (HashMap<String, String>) o;
                ArrayList<FieldRule> ruleList = CrmCustomFieldController.parseFieldRules(map.get("fieldRule"));
                FilterUtils.applyFieldRules(filterCondition.filterList, ruleList);
                SortUtils.applyFieldRules(sortController.getSorts(), ruleList);
                ArrayList<CrmCustomFieldModel> customFields = CrmCustomFieldController.parseFields(map.get("customFieldView"), "");
                FilterUtils.appendCustomFields(filterCondition.filterList, customFields);
                List<Sort> dateSorts = CrmCustomFieldController.buildDateSorts(customFields);
                sortController.addSorts(dateSorts);
            }
        });
    }

    /**
     * Builds four scope items with ids 0 to 3. Picking one maps its id to a constant, e.g. id 3
     * becomes SUB_CONTRACT_TYPE, and changeContractType then reloads. The switch has no default,
     * so an unknown id keeps the previous contractType but still reloads.
     */
    private void initContractTypeSelector() {
        contractTypeText.setVisibility(View.VISIBLE);
        List<CategorySelector.CategoryItem> contractTypeList = new ArrayList<>();
        contractTypeList.add(new CategorySelector.CategoryItem(0, "我的合同"));
        contractTypeList.add(new CategorySelector.CategoryItem(1, "我负责的合同"));
        contractTypeList.add(new CategorySelector.CategoryItem(2, "我联合跟进的合同"));
        contractTypeList.add(new CategorySelector.CategoryItem(3, "我下属的合同"));
        CategorySelector contractTypeSelector = new CategorySelector(this, contractTypeText,
                contractTypeList, new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int type, String category) {
                contractTypeText.setText(category);
                switch (type) {
                    case 0:
                        contractType = MY_ALL_CONTRACT;
                        break;
                    case 1:
                        contractType = MY_OWNED_CONTRACT;
                        break;
                    case 2:
                        contractType = MY_JOINT_CONTRACT;
                        break;
                    case 3:
                        contractType = SUB_CONTRACT_TYPE;
                        break;
                }
                changeContractType(contractType);
            }
        });
        contractTypeText.setText(contractTypeSelector.getSelectedTitle());
    }

    /**
     * Only SUB_CONTRACT_TYPE hides the create hint. Call this before updateEmptyView, which reads
     * the flag.
     */
    private void updateHintState(int contractType) {
        // Values other than the four constants leave the flag as it was.
        switch (contractType) {
            case MY_ALL_CONTRACT:
            case MY_OWNED_CONTRACT:
            case MY_JOINT_CONTRACT:
                showCreateHint = true;
                break;
            case SUB_CONTRACT_TYPE:
                showCreateHint = false;
        }
    }

    /**
     * Copies the order into filterCondition first, because the sort listener only updates the
     * fields. The three "my" scopes send "ALL", "OWNED" or "JOINT" to the same request, while
     * subordinate scope uses its own request.
     */
    private void loadContracts() {
        filterCondition.orderDirection = orderDirection;
        filterCondition.orderField = orderField;
        switch (contractType) {
            case MY_ALL_CONTRACT:
                searchMyContract("ALL");
                break;
            case MY_OWNED_CONTRACT:
                searchMyContract("OWNED");
                break;
            case MY_JOINT_CONTRACT:
                searchMyContract("JOINT");
                break;
            case SUB_CONTRACT_TYPE:
                searchSubContract();
                break;
        }
    }

    /**
     * Rewrites the texts and visibilities on every call; whether the empty view itself is shown is
     * decided separately by checkEmptyState. The image and title are always made visible, and the
     * create hint only when showCreateHint is true. isSearched overrides both: it hides the hint
     * and swaps the title.
     */
    private void updateEmptyView(boolean isSearched) {
        if (emptyView != null) {
            ImageView emptyImage = emptyView.findViewById(R.id.empty_image);
            emptyImage.setImageResource(R.drawable.crm_empty_contract);
            TextView emptyTitle = emptyView.findViewById(R.id.tv_empty_title);
            emptyTitle.setText("暂无合同");
            TextView emptyHint = emptyView.findViewById(R.id.tv_empty_hint);
            emptyHint.setText("暂时没有合同哦,点击右下角录入吧~");

            if (showCreateHint) {
                emptyImage.setVisibility(View.VISIBLE);
                emptyTitle.setVisibility(View.VISIBLE);
                emptyHint.setVisibility(View.VISIBLE);
            } else {
                emptyImage.setVisibility(View.VISIBLE);
                emptyTitle.setVisibility(View.VISIBLE);
                emptyHint.setVisibility(View.GONE);
            }

            if (isSearched) {
                emptyImage.setVisibility(View.VISIBLE);
                emptyHint.setVisibility(View.GONE);
                emptyTitle.setText("没有相关搜索结果");
            }
        }
    }

    /**
     * Called after every successful page, so the empty view follows the accumulated list, not the
     * last page alone.
     */
    private void checkEmptyState() {
        if (contractList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Called after every non-empty page in the three "my" scopes. It anchors a guide to view_top
     * at a 60 dp offset under the key "guide_for_contract_list".
     */
    private void showUserGuide() {
        UserGuideWindow.Builder builder = new UserGuideWindow.Builder(this, "guide_for_contract_list");
        builder.addGuide(findViewById(R.id.view_top), 1, Utils.dp2px(60),
                getString(R.string.guide_for_contract_list));
        builder.build().show();
    }

    /**
     * Every reload goes through here: it clears the rows and offset, sets the swipe view to state
     * 1, and requests the first page.
     */
    private void refreshData() {
        offset = 0;
        contractList.clear();
        swipeRefreshView.setState(1);
        loadContracts();
    }

    private void showCoverLayout() {
        coverLayout.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(coverLayout, "alpha", 0f, 1f);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    /**
     * The "scope" filter is shown only in subordinate mode and hidden in the other three. The hint
     * flag and empty-view text are updated before the reload, so an empty first page already shows
     * the right wording.
     */
    public void changeContractType(int type) {
        if (type == ContractListActivity.SUB_CONTRACT_TYPE) {
            PelvaraAgent.trackEvent("M10263");
            FilterUtils.showFilter(filterCondition.filterList, "scope");
        } else {
            FilterUtils.hideFilter(filterCondition.filterList, "scope");
        }
        contractType = type;
        updateHintState(contractType);
        updateEmptyView(false);
        refreshData();
    }

    // Hides the soft keyboard once the finger has moved vertically past a small threshold.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                moveY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = ev.getRawY();
                break;
        }
        // Coordinates are raw pixels; a down resets moveY, so a tap never hides the keyboard.
        if (Math.abs(downY - moveY) > 8.0F) {
            Utils.hideSoftInput(this, toolbar);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Raw Y of the last ACTION_DOWN and the latest ACTION_MOVE. Both start at 0, so nothing is
     * hidden before the first touch.
     */
    private float downY;
    private float moveY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // EventBus registration comes before the first load, so create or delete events posted
        // while the page is loading still trigger a reload.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_list);
        PelvaraAgent.onFragmentCreate(this);
        EventBus.getDefault().register(this);
        initView();
        initData();
        loadCustomFields();
        refreshData();
        // Posted to the toolbar so its height is measured. The watermark starts below the toolbar
        // plus 45 dp.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addActivityWaterMark(ContractListActivity.this, toolbar.getHeight() + Utils.dp2px(45),
                        0);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the shared right-icon menu and turns its single item into the contract search
        // action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem item = menu.findItem(R.id.iv_right);
        item.setIcon(R.drawable.icon_crm_search);
        item.setTitle("搜索合同");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and releases the filter controller's own registration. The
        // null check covers a destroy that comes before initData has run.
        EventBus.getDefault().unregister(this);
        if (filterController != null) {
            filterController.unregister();
        }
        super.onDestroy();
    }

    /**
     * Plain onEvent runs on the posting thread, and refreshData touches views, so such events must
     * be posted from the UI thread.
     */
    public void onEvent(OnUpdateEvent<ContractModel> event) {
        if (showCreateHint) {
            refreshData();
        }
    }

    public void onEventMainThread(OnContractPlanChangedEvent event) {
        if (showCreateHint) {
            refreshData();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = ContractDetailActivity.buildIntent(this);
        // The model is handed over through App.putData under the detail activity's class, and
        // must be stored before startActivity.
        App.putData(ContractDetailActivity.class, contractList.get(position));
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Delete is offered only when the row's operations include "CONTRACT_DELETE". A null model
        // or a null operations list falls through to the no-permission toast.
        final ContractModel model = contractList.get(position);
        if (model != null && model.operations != null) {
            if (model.operations.contains("CONTRACT_DELETE")) {
                PelvaraAgent.trackEvent("M10262");
                final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(model.name);
                builder.items("确定删除该合同");
                builder.itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView,
                                            int which, CharSequence text) {
                        // The dialog has a single item, so index 0 is the only choice that
                        // deletes.
                        switch (which) {
                            case 0:
                                deleteContract(model);
                                break;
                        }
                    }
                });
                builder.build().show();
                return true;
            }
        }
        Toast.makeText(this, R.string.crm_no_permission_delete_contract, Toast.LENGTH_SHORT).show();
        // Returns true in both branches, so the long press is always consumed and no click follows
        // it.
        return true;
    }

    /**
     * Unlike onRefresh, it keeps the list and offset, so the next page is appended at the current
     * offset.
     */
    @Override
    public void onLoad() {
        loadingMore = true;
        loadContracts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.iv_right) {
            // Search opens in the scope currently selected here.
            startActivity(ContractSearchActivity.getIntent(this, contractType));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Sets loadingMore so the reload shows only the swipe spinner, not the loading dialog.
        loadingMore = true;
        refreshData();
    }

    /**
     * Requests 20 rows starting at offset. A full page appends its rows, sets state 1 and triggers
     * the user guide. An empty page after earlier rows sets state 2. An empty first page leaves
     * the state that refreshData set and lets checkEmptyState show the empty view. On failure it
     * sets state 4 and stops the spinner.
     */
    public void searchMyContract(String scope) {
        if (!loadingMore) {
            showLoading();
        }
        ContractApiController.loadMyFilteredContracts(ContractListActivity.this, scope, offset, 20, filterCondition, new ContractApiController.ContractApiCallback() {
            @Override
            public void onFail(String reason) {
                App.showToast(reason);
                dismissLoading();
                swipeRefreshView.setRefreshing(false);
                swipeRefreshView.setState(4);
                loadingMore = false;
            }

            @Override
            public void onSuccess(Object o) {
                dismissLoading();
                ArrayList<ContractModel> models = (ArrayList<ContractModel>) o;
                if (!models.isEmpty()) {
                    contractList.addAll(models);
                    swipeRefreshView.setState(1);
                    showUserGuide();
                }
                if (models.isEmpty() && !contractList.isEmpty()) {
                    swipeRefreshView.setState(2);
                }
                checkEmptyState();
                swipeRefreshView.setRefreshing(false);
                loadingMore = false;
                // Advances by the rows actually received, e.g. 20 then 13 makes offset 33; an
                // empty page leaves it unchanged.
                offset += models.size();
            }
        });
    }

    /**
     * Same paging and state handling as searchMyContract, but it never shows the user guide and
     * reports failure with a direct Toast.
     */
    public void searchSubContract() {
        if (!loadingMore) {
            showLoading();
        }
        ContractApiController.loadSubFilteredContracts(ContractListActivity.this, offset, 20,
                filterCondition, new ContractApiController.ContractApiCallback() {
                    @Override
                    public void onFail(String reason) {
                        Toast.makeText(ContractListActivity.this, reason, Toast.LENGTH_SHORT).show();
                        dismissLoading();
                        swipeRefreshView.setRefreshing(false);
                        swipeRefreshView.setState(4);
                        loadingMore = false;
                    }

                    @Override
                    public void onSuccess(Object o) {
                        dismissLoading();
                        ArrayList<ContractModel> models = (ArrayList<ContractModel>) o;
                        if (!models.isEmpty()) {
                            contractList.addAll(models);
                            swipeRefreshView.setState(1);
                        }
                        if (models.isEmpty() && !contractList.isEmpty()) {
                            swipeRefreshView.setState(2);
                        }
                        checkEmptyState();
                        swipeRefreshView.setRefreshing(false);
                        loadingMore = false;
                        offset += models.size();
                    }
                });
    }

    /**
     * Like the other gated handlers, it reloads only outside subordinate scope.
     */
    public void onEvent(OnMyCustomerChangedEvent event) {
        if (showCreateHint) {
            refreshData();
        }
    }

    /**
     * Delivered on the main thread by EventBus, and gated on showCreateHint like the update
     * events.
     */
    public void onEventMainThread(OnReceivableRecordListChangedEvent event) {
        if (showCreateHint) {
            refreshData();
        }
    }

    /**
     * Created and deleted contracts reload the list in every scope, including subordinate scope.
     */
    public void onEvent(OnCreateEvent<ContractModel> event) {
        refreshData();
    }

    public void onEvent(OnDeleteEvent<ContractModel> event) {
        refreshData();
    }
}
