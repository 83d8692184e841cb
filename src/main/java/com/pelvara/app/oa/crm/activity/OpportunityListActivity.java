/*
 * Shows a paged list of CRM opportunities from either the user's own feed or their subordinates'
 * feed, with pull-to-refresh, load-more, filtering, sorting, search and delete. Creation first
 * wires the views, then builds the filter condition and the sort and filter popups, then fetches
 * the feed rule. A successful feed-rule fetch adjusts those sorts and filters and triggers the
 * first list load. Every reload goes through refreshView, which clears the opportunities list the
 * adapter is built on and requests from offset zero, while load-more requests from the current
 * list size. The loadingMore flag decides whether the blocking loading dialog appears, and
 * EventBus change events posted after a deletion trigger a reload.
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
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmOpportunityAdapter;
import com.pelvara.app.oa.crm.controller.CrmCustomFieldController;
import com.pelvara.app.oa.crm.controller.CrmFilterController;
import com.pelvara.app.oa.crm.controller.CrmSortController;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.event.OnCrmCommentChangeEvent;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.FeedRule;
import com.pelvara.app.oa.crm.model.Filter;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.model.Sort;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.app.oa.crm.utils.SortUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 商机列表页
 */
public class OpportunityListActivity extends RootActivity implements RecyclerViewOnItemClickListener,
        RecyclerViewOnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Backing list for the adapter; its size is the offset for the next page request, so clearing
     * it resets paging to the start.
     */
    private List<OpportunityModel> opportunities = new ArrayList<>();
    private CustomSwipeRefreshView swipeRefreshView;
    /**
     * True while a pull-to-refresh or load-more request runs; it suppresses the loading dialog for
     * those requests and is cleared in every list success and failure callback.
     */
    private boolean loadingMore = false;
    private TextView categoryText;

    /**
     * Field and custom-field rules, assigned only when loadFeedRule succeeds.
     */
    private FeedRule feedRule;
    /**
     * Carries the filter list and the order field and direction sent with each list request; the
     * order values are copied in from orderField and orderDirection just before each request.
     */
    private CrmFilterCondition filterCondition;
    private CrmSortController sortController;
    private CrmFilterController filterController;
    private TextView filterButton;
    private TextView sortButton;
    private View divider;
    private View coverLayout;
    /**
     * Current sort, defaulting to createdAt DESC in initData and replaced when a sort is picked in
     * the popup.
     */
    private String orderField;
    private String orderDirection;
    /**
     * 0 for the user's own opportunities, 1 for subordinates'; selects which feed
     * getOpportunityList calls and is passed on to the search screen.
     */
    private int listType;
    /**
     * Pre-sized 16dp icons, because setCompoundDrawables draws with each drawable's own bounds.
     */
    private Drawable filterIconOrange;
    private Drawable filterIcon;
    private Drawable sortIconOrange;
    private View emptyView;
    /**
     * Header/footer wrapper around the CrmOpportunityAdapter.
     */
    private RecyclerView.Adapter listAdapter;

    public static Intent buildIntent(Activity activity) {
        return new Intent(activity, OpportunityListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opportunity_list);

        // Registered here and unregistered in onDestroy so onEvent receives
        // OnOpportunityChangedEvent posts while the screen exists.
        EventBus.getDefault().register(this);

        // Order matters: initView creates the refresh view and initData creates the filter
        // condition and sort controller, and loadFeedRule's success callback and refreshView use
        // all of them.
        initView();
        initData();
        loadFeedRule();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the generic right-icon menu and turns its item into the search action.
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem menuSearch = menu.findItem(R.id.iv_right);
        menuSearch.setIcon(R.drawable.icon_crm_search);
        menuSearch.setTitle("商机");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Releases the filter controller before leaving EventBus; the null check guards against
        // initData not having run.
        if (filterController != null) {
            filterController.unregister();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    public void onEvent(OnOpportunityChangedEvent event) {
        refreshView();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Opens the detail screen using the id of the item at the tapped position.
        Intent intent = OpportunityDetailActivity.getIntent(this, opportunities.get(position).getId());
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        final OpportunityModel model = opportunities.get(position);
        // Deletion is offered only when the item's operations include OPPORTUNITY_DELETE;
        // otherwise a no-permission toast appears. Returning true consumes the long press in both
        // cases.
        if (model != null && model.getOperations() != null
                && model.getOperations().contains("OPPORTUNITY_DELETE")) {
            // Records a statistics event before showing the confirm dialog.
            PelvaraAgent.onEvent("M10260");
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(model.getName());
            builder.items("确定删除该商机");
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog materialDialog, View view, int position, CharSequence s) {
                    // The dialog has a single item, so this position is the dialog row rather than
                    // the list position, and 0 is the confirmation.
                    if (position == 0) {
                        deleteOpportunity(model.getId());
                    }
                }
            });
            builder.build().show();
        } else {
            Toast.makeText(this, R.string.crm_no_permission_delete_opportunity, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public void onLoad() {
        // Marks the request as load-more so no dialog appears, and asks for the next page at the
        // current list size without clearing the list.
        loadingMore = true;
        getOpportunityList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.iv_right) {
            // Search opens in the current scope, so it queries the same feed.
            Intent intent = OpportunitySearchActivity.getIntent(this, listType);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Setting loadingMore keeps the blocking dialog away, since the swipe spinner already
        // shows progress.
        loadingMore = true;
        refreshView();
    }

    public void refreshView() {
        // Restarts paging: clearing the list makes opportunities.size() zero, so the request asks
        // for offset 0. Called on pull-to-refresh, type change, filter confirm, sort choice,
        // feed-rule load and change events.
        opportunities.clear();
        swipeRefreshView.setState(1);
        getOpportunityList();
    }

    /**
     * Scope 0 hides the scope filter and scope 1 shows it. Any other value reloads with the
     * filter unchanged.
     */
    private void updateScopeFilter(int listType) {
        if (listType == 0) {
            FilterUtils.hideFilter(filterCondition.filterList, "scope");
        } else if (listType == 1) {
            FilterUtils.showFilter(filterCondition.filterList, "scope");
        }
        // Reloads even when the filter was left alone, so switching type always refetches.
        refreshView();
    }

    private void getOpportunityList() {
        // Copies the current sort into the condition so the request uses the latest sort choice.
        filterCondition.orderField = orderField;
        filterCondition.orderDirection = orderDirection;
        // Only non-swipe loads show the dialog; onOpportunitiesLoaded and onFailed dismiss it
        // under the same test.
        if (!loadingMore) {
            showLoading();
        }
        // Scope 0 calls the own feed and scope 1 the subordinate feed, each with the list size as
        // offset and a page size of 20; any other value sends no request.
        if (listType == 0) {
            OpportunityApiController.getMyFeed(this, filterCondition, opportunities.size(), 20, new OpportunityApiController.OpportunityApiCallback() {

                @Override
                public void onFailed(String errorMessage) {
                    if (!loadingMore) {
                        dismissLoading();
                    }
                    Toast.makeText(OpportunityListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    // On failure the list keeps what it had, the spinner stops, the refresh view's
                    // state becomes 4, and the flag clears so later loads can show the dialog
                    // again.
                    swipeRefreshView.setRefreshing(false);
                    swipeRefreshView.setState(4);
                    loadingMore = false;
                }

                @Override
                public void onSuccess(Object obj) {
                    @SuppressWarnings("unchecked")
                    List<OpportunityModel> opportunities = (List<OpportunityModel>) obj;
                    onOpportunitiesLoaded(opportunities);
                }

            });
        } else if (listType == 1) {
            OpportunityApiController.getSubFeed(this, filterCondition, opportunities.size(), 20, new OpportunityApiController.OpportunityApiCallback() {

                @Override
                public void onFailed(String errorMessage) {
                    if (!loadingMore) {
                        dismissLoading();
                    }
                    Toast.makeText(OpportunityListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    swipeRefreshView.setRefreshing(false);
                    swipeRefreshView.setState(4);
                    loadingMore = false;

                }

                @Override
                public void onSuccess(Object obj) {
                    @SuppressWarnings("unchecked")
                    List<OpportunityModel> opportunities = (List<OpportunityModel>) obj;
                    onOpportunitiesLoaded(opportunities);
                }

            });
        }
    }

    /**
     * Appends a page and updates paging state. A page shorter than 20 sets state 2; with 45
     * matches the pages are 20, 20 and 5, and the 5 sets it. An empty page adds nothing and skips
     * state 1, but it still sets state 2 if earlier pages exist. When nothing has loaded at all,
     * the empty view shows instead.
     */
    private void onOpportunitiesLoaded(List<OpportunityModel> list) {
        if (!loadingMore) {
            dismissLoading();
        }
        if (!list.isEmpty()) {
            opportunities.addAll(list);
            swipeRefreshView.setState(1);
            // The guide is requested after each non-empty page, under a fixed guide key.
            showUserGuide();
        }
        if (list.size() < 20 && !opportunities.isEmpty()) {
            swipeRefreshView.setState(2);
        }
        emptyView.setVisibility(opportunities == null || opportunities.isEmpty() ? View.VISIBLE : View.GONE);
        swipeRefreshView.setRefreshing(false);
        loadingMore = false;
    }

    private void hideCoverLayout() {
        // Fades out over 300 ms, then sets the view to GONE in onAnimationEnd so the cover stops
        // taking space and touches once it is invisible.
        ObjectAnimator animator = ObjectAnimator.ofFloat(coverLayout, "alpha", 1.0f, 0.0f);
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                coverLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void deleteOpportunity(long id) {
        // A status of 0 counts as success and posts the change events; any other status only
        // dismisses the dialog, with no message.
        showLoading();
        OpportunityApiController.delete(this, id, new OpportunityApiController.OpportunityApiCallback() {

            @Override
            public void onFailed(String errorMessage) {
                dismissLoading();
                Toast.makeText(OpportunityListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object obj) {
                dismissLoading();
                int status = (Integer) obj;
                if (status == 0) {
                    Toast.makeText(OpportunityListActivity.this, "删除商机成功", Toast.LENGTH_SHORT).show();
                    // The events go through App.post rather than being posted inline;
                    // OnOpportunityChangedEvent makes this screen reload via onEvent.
                    App.post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new OnOpportunityChangedEvent());
                            EventBus.getDefault().post(new OnCrmCommentChangeEvent());
                        }
                    });
                }
            }

        });
    }

    private void initData() {
        // Default sort is newest first; the same values seed both the filter condition and the
        // sort popup so they start out consistent.
        orderField = "createdAt";
        orderDirection = "DESC";
        filterCondition = new CrmFilterCondition(FilterUtils.createOpportunityFilters(), orderField, orderDirection);
        filterController = new CrmFilterController(this, filterCondition.filterList);
        filterController.setOnConfirmListener(new CrmFilterController.OnConfirmListener() {
            @Override
            public void onConfirm(List<Filter> filterList) {
                // Confirm replaces the condition's list with the edited one and reloads from the
                // start.
                filterCondition.filterList = filterList;
                refreshView();
            }
        });
        filterController.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideCoverLayout();
                // After the popup closes, the button stays orange only while some filter holds a
                // value.
                if (!FilterUtils.isAllEmpty(filterCondition.filterList)) {
                    filterButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
                    filterButton.setCompoundDrawables(filterIconOrange, null, null, null);
                } else {
                    filterButton.setTextColor(getResources().getColor(R.color.color_666666));
                    filterButton.setCompoundDrawables(filterIcon, null, null, null);
                }
            }
        });
        sortController = new CrmSortController(this, SortUtils.getOpportunitySorts(), orderField, orderDirection);
        sortController.setOnSortListener(new CrmSortController.OnSortListener() {
            @Override
            public void onSortSelected(Sort sort, String direction) {
                sortButton.setText(sort.title);
                // Title and field come from the chosen Sort; orderField reaches the condition at
                // the next request.
                orderField = sort.orderType;
                orderDirection = direction;
                refreshView();
            }
        });
        sortController.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideCoverLayout();
                // The sort button returns to grey on dismiss whatever sort is active, with a
                // freshly sized 16dp icon.
                Drawable drawable = getResources().getDrawable(R.drawable.icon_sort);
                drawable.setBounds(0, 0, Utils.dp2px(16), Utils.dp2px(16));
                sortButton.setCompoundDrawables(drawable, null, null, null);
                sortButton.setTextColor(getResources().getColor(R.color.color_666666));
            }
        });
    }

    private void initView() {
        initToolbar();
        // categoryText must be found before initTypeSelector, which attaches the selector to it.
        categoryText = findViewById(R.id.tv_text_with_icon);
        initTypeSelector();
        emptyView = findViewById(R.id.empty_view);
        filterButton = findViewById(R.id.btn_filter);
        sortButton = findViewById(R.id.btn_sort);
        divider = findViewById(R.id.divider);
        coverLayout = findViewById(R.id.cover_layout);
        swipeRefreshView = findViewById(R.id.swipe_layout);
        filterIcon = getResources().getDrawable(R.drawable.icon_filter);
        // Bounds are required because setCompoundDrawables, unlike the intrinsic-bounds variant,
        // draws using the drawable's bounds, and a drawable without them would not appear.
        filterIcon.setBounds(0, 0, Utils.dp2px(16), Utils.dp2px(16));
        filterIconOrange = getResources().getDrawable(R.drawable.icon_filter_orange);
        filterIconOrange.setBounds(0, 0, Utils.dp2px(16), Utils.dp2px(16));
        Drawable drawable = getResources().getDrawable(R.drawable.icon_sort);
        drawable.setBounds(0, 0, Utils.dp2px(16), Utils.dp2px(16));
        sortIconOrange = getResources().getDrawable(R.drawable.icon_sort_orange);
        sortIconOrange.setBounds(0, 0, Utils.dp2px(16), Utils.dp2px(16));

        setEmptyView();

        RecyclerView recyclerView = findViewById(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built on the opportunities list that paging appends to and refreshView
        // clears.
        CrmOpportunityAdapter adapter = new CrmOpportunityAdapter(this, opportunities);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        listAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(listAdapter);
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);

        findViewById(R.id.fab).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                CrmPageUtils.openOpportunities(OpportunityListActivity.this);
            }
        });

        filterButton.setCompoundDrawables(filterIcon, null, null, null);
        findViewById(R.id.layout_filter).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // 打开筛选页面
                List<Filter> filters = FilterUtils.copyFilters(filterCondition.filterList);
                // The popup gets the list returned by copyFilters rather than
                // filterCondition.filterList, and changes reach the condition only through
                // onConfirm.
                filterController.setFilters(filters);
                // Both popups drop below the divider with the cover fading in behind them; the
                // button is highlighted while the popup is open and reset by the dismiss
                // listeners.
                filterController.showAsDropDown(divider);
                showCoverLayout();
                filterButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
                filterButton.setCompoundDrawables(filterIconOrange, null, null, null);
            }
        });

        findViewById(R.id.layout_sort).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // 打开排序页面
                sortController.showAsDropDown(divider);
                showCoverLayout();
                sortButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
                sortButton.setCompoundDrawables(sortIconOrange, null, null, null);
            }
        });
    }

    private void loadFeedRule() {
        // The first list load waits for this call; if it fails, the list stays empty until a
        // refresh, filter, sort or type change.
        showLoading();
        OpportunityApiController.getFeedRule(this, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onFailed(String errorMessage) {
                dismissLoading();
                Toast.makeText(OpportunityListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object object) {
                dismissLoading();
                feedRule = (FeedRule) object;
                // Field rules adjust the built-in sorts and filters, and custom fields add filters
                // and date sorts; only then does the list load with the completed condition.
                SortUtils.applyFieldRules(sortController.getSorts(), feedRule.fieldItems);
                FilterUtils.applyFieldRules(filterCondition.filterList, feedRule.fieldItems);
                FilterUtils.appendCustomFields(filterCondition.filterList, feedRule.customFieldItems);
                List<Sort> sorts = CrmCustomFieldController.buildDateSorts(feedRule.customFieldItems);
                sortController.addSorts(sorts);
                refreshView();
            }
        });
    }

    private void initTypeSelector() {
        List<CategorySelector.CategoryItem> items = new ArrayList<>();
        // Item ids 0 and 1 map directly to listType in the change listener below.
        items.add(new CategorySelector.CategoryItem(0, "我的商机"));
        items.add(new CategorySelector.CategoryItem(1, "我下属的商机"));
        new CategorySelector(this, categoryText, items, new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int type, String keyWord) {
                categoryText.setText(keyWord);
                if (type == 0) {
                    listType = 0;
                } else if (type == 1) {
                    listType = 1;
                }
                updateScopeFilter(listType);
            }
        });
        categoryText.setVisibility(View.VISIBLE);
        // A deep link whose type extra is "sub" opens on the subordinate feed; any other type, or
        // no deep link, starts on the user's own feed.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            if (TextUtils.equals("sub", getIntent().getStringExtra("type"))) {
                listType = 1;
                categoryText.setText("我下属的商机");
            } else {
                listType = 0;
                categoryText.setText("我的商机");
            }
        } else {
            listType = 0;
            categoryText.setText("我的商机");
        }
    }

    private void showUserGuide() {
        UserGuideWindow.Builder builder = new UserGuideWindow.Builder(this, "guide_for_opportunity_list");
        // Anchored to the toolbar, with a 100dp value passed to the guide builder.
        builder.addGuide(toolbar, 1, Utils.dp2px(100), getString(R.string.guide_for_opportunity_list));
        builder.build().show();
    }

    private void setEmptyView() {
        // Fills the shared empty layout with an opportunity-specific image and texts.
        ImageView emptyImage = emptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.crm_empty_opportunity);
        TextView emptyTitle = emptyView.findViewById(R.id.tv_empty_title);
        emptyTitle.setText("暂无商机");
        TextView emptyHint = emptyView.findViewById(R.id.tv_empty_hint);
        emptyHint.setText("这里还没有内容哦~");
    }

    private void showCoverLayout() {
        // Made visible before fading in from alpha 0 to 1 over 300 ms, the reverse of
        // hideCoverLayout.
        coverLayout.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(coverLayout, "alpha", 0.0f, 1.0f);
        animator.setDuration(300);
        animator.start();
    }

}
