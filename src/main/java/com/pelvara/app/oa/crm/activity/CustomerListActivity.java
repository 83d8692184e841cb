/*
 * Shows a paged list of CRM customers, either the user's own customers (three sub-modes picked
 * from a title selector) or subordinates' customers, chosen by the launch intent. onCreate
 * restores the saved sort, builds the views and the filter and sort popups, then runs a chain of
 * startup requests: score setting, then custom field rules, then default scene filters, then the
 * first page. Every page request goes through getCustomerList, which lets one request run at a
 * time and forwards a response to apiCallback only if requestGeneration is unchanged since the
 * request was sent. refreshData bumps that generation, zeroes the offset and clears the list, so
 * late answers from older requests are dropped. EventBus events patch single rows or reload the
 * list.
 */
package com.pelvara.app.oa.crm.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CrmCustomFieldController;
import com.pelvara.app.oa.crm.controller.CrmFilterController;
import com.pelvara.app.oa.crm.controller.CrmSortController;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.controller.OpenSeaApiController;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.data.CustomerRepository;
import com.pelvara.app.oa.crm.dialog.MoveCustomerDialog;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnCustomerScoreChanged;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnOwnerChangedEvent;
import com.pelvara.app.oa.crm.event.OnPreLoadCustomerEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerSceneModel;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Filter;
import com.pelvara.app.oa.crm.model.Sort;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.app.oa.crm.utils.SortUtils;
import com.pelvara.app.oa.crm.view.CustomerListView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CustomerListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {

    /**
     * Intent extra key. Normally it holds TYPE_MY or TYPE_SUB as an int, but when the deep-link
     * flag is set onCreate reads it as a string and treats "sub" as TYPE_SUB and anything else as
     * TYPE_MY.
     */
    public static final String TYPE = "type";
    public static final int TYPE_MY = 0;
    public static final int TYPE_SUB = 1;

    /**
     * 该页面使用于我的客户和我的下属客户
     */

    public static final int MODE_MY_ALL = 1; //我的客户（负责 + 协同）
    public static final int MODE_MY = 2; //我负责的客户
    public static final int MODE_MY_JOINT = 3; //我联合跟进的客户
    public static final int MODE_SUB = 4; //我下属的客户
    /**
     * The mode field starts at 0, which equals MODE_NONE, until setupListMode sets MODE_MY_ALL or
     * MODE_SUB; OnMyCustomerChangedEvent is ignored while mode is MODE_NONE or MODE_SUB.
     */
    public static final int MODE_NONE = 0;

    /**
     * Used both as the key of the filter entry shown only in subordinate lists and as the
     * preferences key under which that entry's chosen value is saved.
     */
    public static final String SCOPE = "scope";
    /**
     * Preference keys for the sort; onCreate reads them with defaults "updatedAt" and "DESC".
     */
    public static final String ORDER_FIELD = "orderField";
    public static final String ORDER_DIRECTION = "orderDirection";

    /**
     * Source-only marker for the type parameter of getIntent; it declares no allowed values, so
     * the compiler checks nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CustomerType {
    }

    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;

    @BindView(R.id.cover_layout)
    View mCoverLayout;

    @BindView(R.id.btn_filter)
    TextView mBtnFilter;

    @BindView(R.id.btn_sort)
    TextView mBtnSort;

    @BindView(R.id.btn_nearby_customer)
    TextView mBtnNearbyCustomer;

    @BindView(R.id.empty_view)
    View mEmptyView;

    @BindView(R.id.divider)
    View divider;

    @BindView(R.id.tv_text_with_icon)
    TextView title;

    /**
     * Anchor view that showUserGuide points its hint at.
     */
    @BindView(R.id.anchor_for_customer)
    View anchorForCustomer;

    /**
     * Filter icons shared by all filter-button updates; initView sets their bounds to 16dp once,
     * which setCompoundDrawables needs to draw them.
     */
    private Drawable filterIconNormal;
    private Drawable filterIconOrange;

    /**
     * Set once in onCreate and never changed; picks the layout, the list modes, the scope filter
     * and whether the guide can show.
     */
    private int listType;

    /**
     * Picks which of the four list APIs getCustomerList calls; changed by setupListMode and
     * switchMode.
     */
    private int mode;

    private CustomerListView customerListView;
    private CrmSortController sortController;
    private CrmFilterController filterController;
    FloatingActionButton floatingButton;

    /**
     * Count of rows received since the last refreshData, sent as the request offset; after pages
     * of 20 and 20 rows it is 40, and the next call asks for offset 40, limit 20.
     */
    private int pageOffset;
    /**
     * Guard for one request at a time; set in getCustomerList and cleared by apiCallback or
     * refreshData.
     */
    private boolean loading;
    private String orderField;
    private String orderDirection;
    /**
     * Created in initData. Its filterList is replaced on filter confirm and edited in place by the
     * startup steps and switchMode; its sort fields are copied in just before each request.
     */
    private CrmFilterCondition filterCondition;
    private ArrayList<CrmCustomFieldModel> customFields = new ArrayList<>();
    private ArrayList<FieldRule> fieldRules = new ArrayList<>();
    private SharedPreferences preferences;

    /**
     * True for pull-to-refresh and load-more so getCustomerList skips the loading dialog;
     * apiCallback clears it.
     */
    private boolean refreshing = false;
    /**
     * Cleared after a customer is moved to the open sea so item taps do nothing until apiCallback
     * runs for the following request.
     */
    private boolean canOpenDetail = true;
    /**
     * Incremented by refreshData; each request captures it and drops its response if it has
     * changed.
     */
    private int requestGeneration;

    /**
     * Shared result handler; reached only through the generation-checked wrapper built in
     * getCustomerList, never passed to the API directly.
     */
    private CustomerApiController.CustomerApiCallback apiCallback = new CustomerApiController.CustomerApiCallback() {
        @Override
        public void onError(String errorMsg) {
            // Error path ends every loading state and unlocks the guard and item taps, so the next
            // refresh or load-more can run.
            dismissLoading();
            mSwipeRefreshView.setRefreshing(false);
            mSwipeRefreshView.setState(4);
            refreshing = false;
            App.showToast(errorMsg);
            loading = false;
            canOpenDetail = true;
        }

        @Override
        public void onResult(Object... args) {
            dismissLoading();
            mSwipeRefreshView.setRefreshing(false);
            refreshing = false;
            // The first argument is the page of customers; an empty page is handled, not treated
            // as an error.
            List<CustomerModel> customerModels = (List<CustomerModel>) args[0];
            // Offset 0 means the first page after refreshData, so the rows replace the list;
            // otherwise they are appended as a further page.
            if (pageOffset == 0) {
                customerListView.setCustomers(customerModels);
                // The guide is offered only in the own-customer list and only once at least one
                // row exists, since it is anchored to the list.
                if (listType == 0 && !customerModels.isEmpty()) {
                    showUserGuide();
                }
                mSwipeRefreshView.setState(1);
            } else {
                customerListView.addCustomers(customerModels);
                // For appended pages, an empty result sets the refresh view to state 2 and a
                // non-empty one to state 1.
                if (customerModels.isEmpty()) {
                    mSwipeRefreshView.setState(2);
                } else {
                    mSwipeRefreshView.setState(1);
                }
            }
            // Flags are reset only when new rows arrived; the repository still receives the full
            // list below even when the page is empty.
            if (!customerModels.isEmpty()) {
                CustomerRepository.getInstance().resetFlags();
            }
            // Stores the whole visible list, after the replace or append, not just the new page.
            CustomerRepository.getInstance().setCustomers(customerListView.getCustomers());
            // Advances by the rows actually received, so a short last page of 7 after 40 rows
            // gives 47.
            pageOffset += customerModels.size();
            updateEmptyView();
            loading = false;
            canOpenDetail = true;
        }
    };

    /**
     * Builds the launch intent with TYPE as an int, the non-deep-link form onCreate reads with
     * getIntExtra.
     */
    public static Intent getIntent(Context context, @CustomerType int type) {
        Intent intent = new Intent(context, CustomerListActivity.class);
        intent.putExtra(TYPE, type);
        return intent;
    }

    private void getCustomerList() {
        // Only one request runs at a time. Both callbacks of apiCallback clear this flag, and
        // refreshData clears it to replace a running request. Any other call made while it is set
        // is dropped.
        if (loading) {
            return;
        }
        loading = true;
        // Captured now so the wrapper can tell whether refreshData ran while this request was in
        // flight; for example, sent with 3, refresh makes it 4, and the answer for 3 is ignored.
        final int generation = requestGeneration;
        CustomerApiController.CustomerApiCallback callback = new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onError(String errorMsg) {
                if (generation == requestGeneration) {
                    apiCallback.onError(errorMsg);
                }
            }

            @Override
            public void onResult(Object... args) {
                if (generation == requestGeneration) {
                    apiCallback.onResult(args);
                }
            }
        };
        // Load-more and pull-to-refresh set refreshing first, so only startup, filter, sort and
        // event reloads show the dialog.
        if (!refreshing) {
            showLoading();
        }
        // Sort changes update only the activity fields, so they are copied into the condition here
        // before every request.
        filterCondition.orderField = orderField;
        filterCondition.orderDirection = orderDirection;
        // Fixed page size; pageOffset moves in steps of the rows returned, which are at most this
        // many.
        int limit = 20;
        // If mode matches none of the four branches, no request is sent and loading stays set
        // until refreshData.
        if (mode == MODE_MY_ALL) {
            CustomerApiController.listAllCustomers(this, filterCondition,
                    pageOffset, limit, callback);
        } else if (mode == MODE_MY) {
            CustomerApiController.listOwnedCustomers(this, filterCondition,
                    pageOffset, limit, callback);
        } else if (mode == MODE_MY_JOINT) {
            CustomerApiController.listJointCustomers(this, filterCondition,
                    pageOffset, limit, callback);
        } else if (mode == MODE_SUB) {
            CustomerApiController.listSubCustomers(this, filterCondition,
                    pageOffset, limit, callback);
        }
    }

    /**
     * Fades the dim cover from opaque to clear over 300 ms, then sets it GONE in onAnimationEnd so
     * it leaves the layout instead of staying there at alpha 0.
     */
    private void hideCoverLayout() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mCoverLayout, "alpha", 1.0f, 0.0f);
        objectAnimator.setDuration(300);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCoverLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    /**
     * Builds the filter condition and both popups. The listeners use customerListView and
     * preferences, which onCreate sets up before this runs.
     */
    private void initData() {
        List<Filter> filterList = FilterUtils.createCustomerFilters();
        filterCondition = new CrmFilterCondition(filterList, orderField, orderDirection);
        filterController = new CrmFilterController(this, filterCondition.filterList);
        filterController.setOnConfirmListener(new CrmFilterController.OnConfirmListener() {
            @Override
            public void onConfirm(List<Filter> filterList) {
                // The popup was opened with a copy of the filters, so only a confirm replaces the
                // live list; closing without confirming leaves it unchanged.
                filterCondition.filterList = filterList;
                // In subordinate lists the chosen scope value is saved so loadSceneFilters can
                // restore it on the next launch.
                if (listType == TYPE_SUB) {
                    for (Filter filter : filterCondition.filterList) {
                        if (TextUtils.equals(filter.key, SCOPE)) {
                            preferences.edit().putString(SCOPE, filter.value).apply();
                            break;
                        }
                    }
                }
                refreshData();
            }
        });
        filterController.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideCoverLayout();
                // On close the button colour shows whether any filter has a value, undoing the
                // orange set when the popup opened.
                if (!FilterUtils.isAllEmpty(filterCondition.filterList)) {
                    mBtnFilter.setTextColor(getResources().getColor(R.color.crm_color_orange));
                    mBtnFilter.setCompoundDrawables(filterIconOrange, null, null, null);
                } else {
                    mBtnFilter.setTextColor(getResources().getColor(R.color.color_666666));
                    mBtnFilter.setCompoundDrawables(filterIconNormal, null, null, null);
                }
            }
        });

        //设置所属权限
        if (listType == TYPE_SUB) {
            FilterUtils.showFilter(filterCondition.filterList, SCOPE);
        } else {
            FilterUtils.hideFilter(filterCondition.filterList, SCOPE);
        }

        // Starts from the saved sort; loadCustomFieldRules later adds or shows sorts and calls
        // updateSelection again.
        sortController = new CrmSortController(this, SortUtils.getCustomerSorts(), orderField, orderDirection);
        sortController.setOnSortListener(new CrmSortController.OnSortListener() {
            @Override
            public void onSortSelected(Sort sort, String orderDirection) {
                //统计
                if (mode == MODE_SUB) {
                    PelvaraAgent.trackEvent("M10250");
                } else if (mode == MODE_MY_ALL | mode == MODE_MY | mode == MODE_MY_JOINT)
                    PelvaraAgent.trackEvent("M10238");
                mBtnSort.setText(sort.title);
                // The new sort is kept in the fields, saved per account, passed to the list view
                // for display, and used by the reload below.
                orderField = sort.orderType;
                CustomerListActivity.this.orderDirection = orderDirection;
                preferences.edit().putString(ORDER_FIELD, orderField).apply();
                preferences.edit().putString(ORDER_DIRECTION, CustomerListActivity.this.orderDirection).apply();
                customerListView.setSort(orderField);
                refreshData();
            }
        });
        // Closing always returns the sort button to the grey icon and text, whether or not a sort
        // was picked.
        sortController.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideCoverLayout();
                Drawable drawable = getResources().getDrawable(R.drawable.icon_sort);
                drawable.setBounds(0, 0, Utils.dp2px(16f), Utils.dp2px(16f));
                mBtnSort.setCompoundDrawables(drawable, null, null, null);
                mBtnSort.setTextColor(getResources().getColor(R.color.color_666666));
            }
        });
    }

    /**
     * Second startup step. On success args holds the custom fields as a JSONArray, the field
     * rules, the deal status and the comment status. Both success and error go on to
     * loadSceneFilters, so the list still loads when this request fails.
     */
    private void loadCustomFieldRules() {
        showLoading();
        CustomerApiController.getCustomerRuleFeed(this, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onError(String errorMsg) {
                dismissLoading();
                Toast.makeText(CustomerListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                // Still checks the saved sort against the sorts that exist, so a sort that is not
                // available falls back to update time.
                restoreSortSelection();
                sortController.updateSelection(orderField, orderDirection);
                loadSceneFilters();
            }

            @Override
            public void onResult(Object... args) {
                dismissLoading();
                JSONArray customFieldModels = (JSONArray) args[0];
                // The custom fields are parsed from the array's JSON text.
                customFields = CrmCustomFieldController.parseFields(customFieldModels + "", "");
                FilterUtils.appendCustomFields(filterCondition.filterList, customFields);
                List<Sort> rawSorts = CrmCustomFieldController.buildDateSorts(customFields);
                sortController.addSorts(rawSorts);
                int dealStatus = (int) args[2];
                int commentStatus = (int) args[3];
                // Status 1 makes the matching optional sort visible; any other value leaves it as
                // the controller has it.
                if (dealStatus == 1) {
                    sortController.showSort("fallAtDeal");
                }
                if (commentStatus == 1) {
                    sortController.showSort("fallAtComment");
                }
                // Must come after the sorts are added and shown above, because
                // restoreSortSelection only accepts a sort that exists and has visibility 0.
                restoreSortSelection();
                sortController.updateSelection(orderField, orderDirection);
                List<FieldRule> fieldRuleModels = (List<FieldRule>) args[1];
                fieldRules.clear();
                fieldRules.addAll(fieldRuleModels);
                // Adds rules for three fields: the deal filter is hidden when dealStatus is 0, the
                // comment filter when commentStatus is 0, and bindAt only when both are 0. For
                // example, deal 1 and comment 0 hide only the comment filter.
                fieldRules.add(createFieldRule("fallAtDeal", dealStatus == 0));
                fieldRules.add(createFieldRule("fallAtComment", commentStatus == 0));
                fieldRules.add(createFieldRule("bindAt", dealStatus == 0 && commentStatus == 0));
                FilterUtils.applyFieldRules(filterCondition.filterList, fieldRules);
                // Only the server rule for "name" is checked: a non-empty display name renames
                // that sort, and the button text too if it is the current sort.
                for (FieldRule fieldRule : fieldRuleModels) {
                    if (TextUtils.equals("name", fieldRule.field)) {
                        if (!TextUtils.isEmpty(fieldRule.fieldName)) {
                            sortController.renameSort("name", fieldRule.fieldName);
                            if (TextUtils.equals(orderField, "name")) {
                                mBtnSort.setText(fieldRule.fieldName);
                            }
                        }
                        break;
                    }
                }
                loadSceneFilters();
            }
        });
    }

    /**
     * 将客户放入公海
     *
     * @param customerModel
     */
    private void moveToOpenSea(CustomerModel customerModel) {
        // First loads the open-sea resources the customer can go to; an empty list ends with a
        // message and no dialog.
        showLoading();
        OpenSeaApiController.listOpenSeaResources(this, new CrmApiCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object... args) {
                dismissLoading();
                ArrayList openSeaResources = (ArrayList) args[0];
                if (openSeaResources.isEmpty()) {
                    Toast.makeText(CustomerListActivity.this, "您暂时没有可用的公海，所以您无法将自己的客户放到公海，请找公司的CRM管理员确认", Toast.LENGTH_SHORT).show();

                } else {
                    MoveCustomerDialog moveCustomerDialog = new MoveCustomerDialog(CustomerListActivity.this, customerModel, openSeaResources);
                    PelvaraAgent.trackEvent("M10239");
                    moveCustomerDialog.show();
                    // On success item taps are blocked and a full reload is posted to the UI
                    // thread, since refreshData touches views; a failure only unlocks taps.
                    moveCustomerDialog.setCallback(new MoveCustomerDialog.MoveCustomerCallback() {
                        @Override
                        public void onFailure() {
                            canOpenDetail = true;
                        }

                        @Override
                        public void onSuccess() {
                            canOpenDetail = false;
                            App.showToast("放入公海成功");
                            App.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshData();
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onError(String errorMsg) {
                dismissLoading();
                Toast.makeText(CustomerListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a rule with only the field and the hidden flag set, 1 for hidden and 0 for shown.
     */
    private FieldRule createFieldRule(String field, boolean hidden) {
        FieldRule fieldRule = new FieldRule();
        fieldRule.field = field;
        fieldRule.hidden = hidden ? 1 : 0;
        return fieldRule;
    }

    /**
     * Final startup step: fetches the first 20 saved scenes and applies the first one marked
     * default. Both success and error end in refreshData, which loads the first page.
     */
    private void loadSceneFilters() {
        showLoading();
        CustomerApiController.listMyScenes(this, 0, 20, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onError(String errorMsg) {
                dismissDialog();
                Toast.makeText(CustomerListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                // Even on error the saved scope is put back into subordinate lists before loading.
                if (listType == TYPE_SUB && filterCondition != null) {
                    FilterUtils.setScopeValue(filterCondition.filterList, preferences.getString(SCOPE, ""));
                }
                refreshData();
            }

            @Override
            public void onResult(Object... args) {
                dismissDialog();
                List<CustomerSceneModel> sceneModels = (List<CustomerSceneModel>) args[0];
                if (ArrayUtils.isNotEmpty(sceneModels)) {
                    for (CustomerSceneModel sceneModel : sceneModels) {
                        if (sceneModel.isDefault == 1) {
                            FilterUtils.applySceneCondition(filterCondition.filterList, sceneModel);
                            break;
                        }
                    }
                }
                // Runs after the default scene is applied, so a saved scope value replaces any
                // scope the scene set.
                if (listType == TYPE_SUB) {
                    FilterUtils.setScopeValue(filterCondition.filterList, preferences.getString(SCOPE, ""));
                }
                // Sets the button's initial colour to match whether the scene and scope left any
                // filter values.
                if (filterCondition == null || FilterUtils.isAllEmpty(filterCondition.filterList)) {
                    mBtnFilter.setTextColor(getResources().getColor(R.color.color_666666));
                    mBtnFilter.setCompoundDrawables(filterIconNormal, null, null, null);
                } else {
                    mBtnFilter.setTextColor(getResources().getColor(R.color.crm_color_orange));
                    mBtnFilter.setCompoundDrawables(filterIconOrange, null, null, null);
                }
                refreshData();
            }
        });
    }

    /**
     * Starts a fresh first page. Bumping the generation makes any response still in flight be
     * ignored, and clearing loading keeps the new request from being dropped by the guard.
     */
    private synchronized void refreshData() {
        requestGeneration++;
        loading = false;
        pageOffset = 0;
        customerListView.clear();
        // Resets the refresh view to state 1 before the first page loads.
        mSwipeRefreshView.setState(1);
        getCustomerList();
    }

    /**
     * First startup step: status 1 shows the deal index column and the customerScore sort, and any
     * other status or an error hides both. Every outcome continues to loadCustomFieldRules.
     */
    private void loadCustomerScoreSetting() {
        showLoading();
        TourcApiController.getPackageCount(this, new CrmApiCallback() {
            @Override
            public void onError(String errorMsg) {
                dismissLoading();
                Toast.makeText(CustomerListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                customerListView.showDealIndex(false);
                sortController.hideSort("customerScore");
                loadCustomFieldRules();
            }

            @Override
            public void onResult(Object... args) {
                dismissLoading();
                int status = (int) args[0];
                if (status == 1) {
                    customerListView.showDealIndex(true);
                    sortController.showSort("customerScore");
                } else {
                    customerListView.showDealIndex(false);
                    sortController.hideSort("customerScore");
                }
                loadCustomFieldRules();
            }
        });
    }

    /**
     * Fills the shared empty view; it runs once from initView, so the hint follows the mode set by
     * setupListMode and hides when no mode matches.
     */
    private void setEmptyView() {
        ImageView emptyImage = mEmptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.crm_empty_customer);
        TextView tvEmptyTitle = mEmptyView.findViewById(R.id.tv_empty_title);
        tvEmptyTitle.setText("暂无客户");
        TextView tvEmptyHint = mEmptyView.findViewById(R.id.tv_empty_hint);
        if (mode == MODE_MY || mode == MODE_MY_ALL) {
            tvEmptyHint.setText("你还没有客户,快去右下角添加吧~");
        } else if (mode == MODE_MY_JOINT) {
            tvEmptyHint.setText("你还没有联合跟进的客户哦~");
        } else if (mode == MODE_SUB) {
            tvEmptyHint.setText("你还没有下属的客户哦~");
        } else {
            tvEmptyHint.setVisibility(View.GONE);
        }
    }

    /**
     * The cover is made visible first so the 300 ms fade-in can be seen; hideCoverLayout reverses
     * it.
     */
    private void showCoverLayout() {
        mCoverLayout.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mCoverLayout, "alpha", 0.0f, 1.0f);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    /**
     * Sets mode from listType. The own-customer list gets a title selector whose items 0, 1 and 2
     * map to MODE_MY_ALL, MODE_MY and MODE_MY_JOINT. The floating button is looked up only here,
     * so it stays null in the subordinate list and initView skips it.
     */
    private void setupListMode() {
        initToolbar();
        if (listType == TYPE_MY) {
            PelvaraAgent.onEvent("M00048");
            title.setVisibility(View.VISIBLE);
            floatingButton = findViewById(R.id.fab);
            List<CategorySelector.CategoryItem> categoryItems = new ArrayList<>();
            categoryItems.add(new CategorySelector.CategoryItem(0, "我的客户"));
            categoryItems.add(new CategorySelector.CategoryItem(1, "我负责的客户"));
            categoryItems.add(new CategorySelector.CategoryItem(2, "我联合跟进的客户"));
            mode = MODE_MY_ALL;
            CategorySelector categorySelector = new CategorySelector(this, title, categoryItems, new CategorySelector.OnTypeChangedListener() {
                @Override
                public void onTypeChanged(int what, String title) {
                    CustomerListActivity.this.title.setText(title);
                    if (what == 0) {
                        switchMode(MODE_MY_ALL);
                    } else if (what == 1) {
                        PelvaraAgent.trackEvent("M10234");
                        switchMode(MODE_MY);
                    } else if (what == 2) {
                        PelvaraAgent.trackEvent("M10235");
                        switchMode(MODE_MY_JOINT);
                    }
                }
            });
            // The title starts with the selector's current item text.
            title.setText(categorySelector.getCurrentTitle());
        } else {
            PelvaraAgent.onEvent("M00049");
            setTitle("我下属的客户");
            mode = MODE_SUB;
        }
    }

    /**
     * Runs after every page response, so the empty view also shows when a filter matches nothing.
     */
    private void updateEmptyView() {
        if (customerListView.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The guide is built with a fixed string key and a single step pointing at anchorForCustomer.
     */
    private void showUserGuide() {
        UserGuideWindow.Builder builder = new UserGuideWindow.Builder(this, "guide_for_crm_customer_list");
        builder.addGuide(anchorForCustomer, 1, getString(R.string.guide_for_crm_customer_list));
        builder.build().show();
    }

    /**
     * Looks for a sort whose orderType equals the current field and whose visibility is 0. If none
     * matches by the last entry, it falls back to updatedAt DESC and saves that. For example, a
     * saved customerScore sort that was hidden falls back. With an empty sort list the loop never
     * runs and nothing changes.
     */
    private void restoreSortSelection() {
        List<Sort> sorts = sortController.getSorts();
        int count = sorts.size();
        for (int i = 0; i < count; i++) {
            Sort sort = sorts.get(i);
            if (TextUtils.equals(sort.orderType, orderField) && sort.visibility == 0) {
                mBtnSort.setText(sort.title);
                break;
            }
            if (i == count - 1) {
                orderField = "updatedAt";
                orderDirection = "DESC";
                mBtnSort.setText("更新时间");
                preferences.edit().putString(ORDER_FIELD, orderField).apply();
                preferences.edit().putString(ORDER_DIRECTION, orderDirection).apply();
                customerListView.setSort(orderField);
            }
        }

    }

    /**
     * Wires the list and buttons. It needs mode and floatingButton from setupListMode, and its
     * click handlers use filterCondition and the controllers that initData creates afterwards.
     */
    public void initView() {
        filterIconNormal = getResources().getDrawable(R.drawable.icon_filter);
        filterIconNormal.setBounds(0, 0, Utils.dp2px(16f), Utils.dp2px(16f));
        filterIconOrange = getResources().getDrawable(R.drawable.icon_filter_orange);
        filterIconOrange.setBounds(0, 0, Utils.dp2px(16f), Utils.dp2px(16f));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        setEmptyView();

        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        customerListView = new CustomerListView(this, mRecyclerView, orderField);
        customerListView.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                if (canOpenDetail) {
                    PelvaraAgent.trackEvent("M10242");
                    // The detail screen is opened by position in the list with a second argument
                    // of 0.
                    Intent intent = CustomerDetailListActivity.buildIntent(CustomerListActivity.this, pos, 0);
                    startActivity(intent);
                }
            }
        });

        if (floatingButton != null) {
            floatingButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    CrmPageUtils.openCustomer(CustomerListActivity.this);
                }
            });
        }

        customerListView.setOnItemLongClickListener(new RecyclerViewOnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                // Moving to the open sea needs the row's CUSTOMER_PUT_OPENSEA operation. Without
                // it, own-customer modes show a no-permission message and the subordinate mode
                // stays silent. Returning true consumes the long press.
                List<CustomerModel> customerModels = customerListView.getCustomers();
                CustomerModel customerModel = customerModels.get(position);
                if (customerModel.getOperations().contains("CUSTOMER_PUT_OPENSEA")) {
                    moveToOpenSea(customerModel);
                } else {
                    if (mode != MODE_SUB) {
                        Toast.makeText(CustomerListActivity.this, R.string.crm_no_permission_put_customer_opensea, Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        // The listener is set on the parent so the whole cell is tappable, not just the text.
        mBtnFilter.setCompoundDrawables(filterIconNormal, null, null, null);
        ((View) mBtnFilter.getParent()).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mode == MODE_SUB) {
                    PelvaraAgent.trackEvent("M10249");
                } else if (mode == MODE_MY_ALL | mode == MODE_MY | mode == MODE_MY_JOINT)
                    PelvaraAgent.trackEvent("M10237");
                // The popup gets a copy, so edits reach filterCondition only through onConfirm.
                List<Filter> filters = FilterUtils.copyFilters(filterCondition.filterList);
                filterController.setFilters(filters);
                filterController.showAsDropDown(divider);
                showCoverLayout();
                mBtnFilter.setTextColor(getResources().getColor(R.color.crm_color_orange));
                mBtnFilter.setCompoundDrawables(filterIconOrange, null, null, null);
            }
        });
        ((View) mBtnSort.getParent()).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The button turns orange while the popup is open; the dismiss listener from
                // initData turns it back.
                Drawable drawable = getResources().getDrawable(R.drawable.icon_sort_orange);
                drawable.setBounds(0, 0, Utils.dp2px(16f), Utils.dp2px(16f));
                mBtnSort.setCompoundDrawables(drawable, null, null, null);
                mBtnSort.setTextColor(getResources().getColor(R.color.crm_color_orange));
                sortController.showAsDropDown(divider);
                showCoverLayout();
            }
        });
        ((View) mBtnNearbyCustomer.getParent()).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The nearby list receives the current mode.
                Intent intent = NearbyCustomerListActivity.buildIntent(CustomerListActivity.this, mode);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Reads the list type, sets the layout, restores the saved sort, then runs setup in a
        // fixed order: mode, views, popups, and finally the startup request chain, which needs all
        // three.
        super.onCreate(savedInstanceState);

        // Deep-link launches carry TYPE as a string, while normal launches carry an int.
        boolean isDeepLinkFlag = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLinkFlag) {
            String type = getIntent().getStringExtra(TYPE);
            listType = "sub".equals(type) ? TYPE_SUB : TYPE_MY;
        } else {
            listType = getIntent().getIntExtra(TYPE, TYPE_MY);
        }

        // Each list type has its own layout, set before ButterKnife.bind so the bound views exist.
        int layout = listType == TYPE_MY ? R.layout.activity_customer_list : R.layout.activity_sub_customer_list;
        setContentView(layout);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        // The preferences file name includes the login account, so sort and scope are kept apart
        // for each account.
        preferences = getSharedPreferences("order_for_customer_" + Account.getInstance().getLoginAccount(),
                Context.MODE_PRIVATE);
        orderField = preferences.getString(ORDER_FIELD, "updatedAt");
        orderDirection = preferences.getString(ORDER_DIRECTION, "DESC");
        setupListMode();
        initView();
        initData();
        loadCustomerScoreSetting();
        // Posted so the toolbar has been laid out; the watermark starts below the toolbar height
        // plus 45dp.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addActivityWaterMark(CustomerListActivity.this, toolbar.getHeight() + Utils.dp2px(45f), 0);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem menuItem = menu.findItem(R.id.iv_right);
        menuItem.setIcon(R.drawable.icon_crm_search);
        menuItem.setTitle("搜索客户");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Unregisters the filter controller and this activity from EventBus before the activity
        // goes away.
        filterController.unregister();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * With a model, the row with the same id is replaced by it, but the operations, owner and time
     * fields from the old row are kept. A null model reloads the whole list. Ignored in the
     * subordinate mode and MODE_NONE.
     */
    public void onEvent(OnMyCustomerChangedEvent event) {
        if (mode != MODE_SUB && mode != MODE_NONE) {
            if (event.customerModel != null) {
                List<CustomerModel> customerModels = customerListView.getCustomers();
                for (int i = 0, size = customerModels.size(); i < size; i++) {
                    CustomerModel customerModel = customerModels.get(i);
                    if (event.customerModel.getId() == customerModel.getId()) {
                        event.customerModel.setOperations(customerModel.getOperations());
                        event.customerModel.setOwnerInfo(customerModel.getOwnerInfo());
                        event.customerModel.followupAt = customerModel.followupAt;
                        event.customerModel.createdAt = customerModel.createdAt;
                        event.customerModel.updatedAt = customerModel.updatedAt;
                        event.customerModel.fallAtDeal = customerModel.fallAtDeal;
                        event.customerModel.fallAtComment = customerModel.fallAtComment;
                        customerModels.set(i, event.customerModel);
                        customerListView.getAdapter().notifyItemChanged(i);
                        break;
                    }
                }
            } else {
                refreshData();
            }
        }
    }

    /**
     * Delivered on the main thread; any owner change reloads from the first page.
     */
    public void onEventMainThread(OnOwnerChangedEvent event) {
        refreshData();
    }

    /**
     * Loads the next page at the current offset; dropped if a request is already running.
     */
    public void onEvent(OnPreLoadCustomerEvent event) {
        getCustomerList();
    }

    /**
     * Updates only the score of the first row with the matching id and redraws that row.
     */
    public void onEvent(OnCustomerScoreChanged event) {
        List<CustomerModel> customerModels = customerListView.getCustomers();

        for (int i = 0, size = customerModels.size(); i < size; i++) {
            CustomerModel customerModel = customerModels.get(i);
            if (customerModels.get(i).getId() == event.customerId) {
                customerModel.customerScore = event.customerScore;
                customerListView.getAdapter().notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onLoad() {
        refreshing = true;
        getCustomerList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search entry gets the current mode; the tracking event differs for subordinate and
        // own modes.
        if (id == R.id.iv_right) {
            if (mode == MODE_SUB) {
                PelvaraAgent.trackEvent("M10248");
            } else if (mode == MODE_MY_ALL | mode == MODE_MY | mode == MODE_MY_JOINT)
                PelvaraAgent.trackEvent("M10236");
            startActivity(CustomerSearchActivity.buildIntent(this, mode));
        }
        return super.onOptionsItemSelected(item);
    }

    public void onEvent(OnCreateEvent<CustomerModel> event) {
        // Only creation events of type 1 reload, and only in MODE_MY and MODE_MY_ALL.
        if (event.type == 1) {
            if (mode == MODE_MY || mode == MODE_MY_ALL) {
                refreshData();
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        refreshData();
    }

    /**
     * Changing the list mode clears all filter values but keeps the sort, then reloads from the
     * first page.
     */
    public void switchMode(int mode) {
        FilterUtils.clearFilters(filterCondition.filterList);
        this.mode = mode;
        refreshData();
    }
}
