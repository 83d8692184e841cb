/*
 * Shows a paged list of per-project expense rows, with overall used-amount and budget totals, and
 * lets the user sort and filter it through two drop-down popups anchored under a tab row.
 * onCreateView wires pull-to-refresh and load-more to loadList, requests the project types, and
 * asks for the first page. The sort and filter popups are built on first tap and then reused;
 * their callbacks change sortOrder or filters and reload from offset zero. loadList turns the
 * limit, the running itemCount offset, the filters and the sort into one JSON request, and its
 * success callback updates itemCount, the adapter, the empty view and the totals. buildFilters
 * reads firstTypes when the filter popup is first built, so the type options reflect whatever
 * firstTypes holds at that moment.
 */
package com.pelvara.app.oa.expense.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.expense.ExpenseMainActivity;
import com.pelvara.app.oa.expense.adapter.ExpenseOverviewAdapter;
import com.pelvara.app.oa.expense.model.ExpenseOverviewListModel;
import com.pelvara.app.oa.projects.contract.dialog.ProjectManageSearchPop;
import com.pelvara.app.oa.projects.dialog.ProjectListPopupWindow;
import com.pelvara.app.oa.projects.model.DictModel;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectFilter;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 费用概览
 */
public class ExpenseOverviewFragment extends BaseFragment {

    private ExpenseOverviewAdapter adapter;
    private CustomSwipeRefreshView refreshView;
    private TextView amountUseText;
    private TextView budgetText;
    private View anchorView;
    private View dividerView;
    private TextView sortText;
    private TextView filterText;
    private View emptyView;

    //筛选
    private List<ProjectFilter> filters = new ArrayList<>();
    /**
     * Project types from the server, used to build the type filter's options; loadFirstTypes
     * refills this same list object rather than replacing it.
     */
    private ArrayList<DictModel> firstTypes = new ArrayList<>();

    private ProjectManageSearchPop searchPop;
    private ProjectListPopupWindow sortPop;

    /**
     * Id of the chosen sort option (0 to 3), sent as "sort"; the default 0 matches the option
     * preselected in the sort popup.
     */
    private int sortOrder = 0;
    /**
     * Rows loaded so far, used as the next page's offset. After a refresh returning 20 rows,
     * load-more sends offset 20; if that page returns 7, itemCount becomes 27.
     */
    private int itemCount; //item总数

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_item, container, false);
        emptyView = view.findViewById(R.id.tv_task_record_count);

        refreshView = view.findViewById(R.id.layout_approval_flows);
        RecyclerView recyclerView = view.findViewById(R.id.title_bar_title);
        adapter = new ExpenseOverviewAdapter(getActivity());
        // Later data goes to the inner adapter through setData, not to the wrapper.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from offset 0 and replaces the rows, while load-more
                // below appends from itemCount.
                loadList(true);
            }
        });
        refreshView.setOnLoadListener(new CustomSwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadList(false);
            }
        });

        amountUseText = view.findViewById(R.id.scrollerlayout);
        budgetText = view.findViewById(R.id.selected_scroll);
        dividerView = view.findViewById(R.id.top_divider);

        view.findViewById(R.id.user_role_icon).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The tap does nothing unless the host activity is ExpenseMainActivity.
                if (getActivity() instanceof ExpenseMainActivity) {
                    ((ExpenseMainActivity) getActivity()).showDetailList();
                }
            }
        });

        anchorView = view.findViewById(R.id.pic_auth_layout);
        view.findViewById(R.id.tab_viewPager).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showSortPopup();
            }
        });
        view.findViewById(R.id.tv_contract_name).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showFilterPopup();
            }
        });

        sortText = view.findViewById(R.id.pic_edittext);
        filterText = view.findViewById(R.id.pic_imgview);

        // The types request and the first page are sent together, with no ordering between their
        // responses.
        loadFirstTypes();
        loadList(true);
        // The empty view starts visible, and each successful list response then sets it from
        // itemCount.
        emptyView.setVisibility(View.VISIBLE);
        return view;
    }

    private void showFilterPopup() {
        // The popup is built only once, so the user's selections persist across openings.
        if (searchPop == null) {
            initFilterPopup();
        }
        searchPop.showAsDropDown(anchorView);
        // Divider and tab highlight are set here and reset by the dismiss listener installed in
        // initFilterPopup.
        dividerView.setVisibility(View.VISIBLE);
        updateTabStyle(R.id.tv_contract_name);
    }

    private void initFilterPopup() {
        buildFilters();
        // When the popup already exists, it gets the freshly rebuilt filters through setFilters
        // instead of being recreated.
        if (searchPop == null) {
            searchPop = new ProjectManageSearchPop((BaseActivity) getActivity(), filters, new Callback<List<ProjectFilter>>() {
                @Override
                public void call(List<ProjectFilter> param) {
                    // The popup's result replaces the filter list that loadList reads, and the
                    // list reloads from the first page.
                    filters = param;
                    loadList(true);
                }
            });
            searchPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dividerView.setVisibility(View.GONE);
                    updateTabStyle(0);
                }
            });
            searchPop.setBtnOkColor(getResources().getDrawable(R.drawable.project_empty_pay_plan));
        } else {
            searchPop.setFilters(filters);
        }
    }

    /**
     * Rebuilds filters from scratch: a type filter whose options are "全部" (id -1) first, one
     * option per firstTypes entry and "其他" (id 0) last, plus filters keyed queryStr and
     * managerIds. Two types with ids 5 and 8 give options -1, 5, 8, 0.
     */
    public void buildFilters() {
        filters.clear();
        ProjectFilter filter = new ProjectFilter();
        filter.keyName = "type";
        filter.title = "项目类型";
        filter.formatType = 4;
        filter.fieldType = 1;
        // The extra 2 in the capacity covers the two fixed options.
        ArrayList<MutiSelectModel> list = new ArrayList<>(firstTypes.size() + 2);
        list.add(new MutiSelectModel("-1", "全部"));
        for (DictModel model : firstTypes) {
            list.add(new MutiSelectModel(String.valueOf(model.id), model.name));
        }
        list.add(new MutiSelectModel("0", "其他"));
        filter.setAllItems(list);
        // 默认选中“全部”
        filter.setSelectedItems(list.subList(0, 1));
        filters.add(filter);

        filters.add(new ProjectFilter(null, 1, 1, "项目名称或编号", "queryStr", null));
        filters.add(new ProjectFilter(null, 6, 1, "项目负责人或成员", "managerIds", null));
    }

    private void showSortPopup() {
        if (sortPop == null) {
            initSortPopup();
        }
        sortPop.showAsDropDown(anchorView);
        dividerView.setVisibility(View.VISIBLE);
        updateTabStyle(R.id.tab_viewPager);
    }

    private void initSortPopup() {
        if (sortPop == null) {
            // The ids 0 to 3 double as the "sort" value sent to the server.
            ArrayList<DictModel> list = new ArrayList<>(5);

            DictModel model = new DictModel();
            model.id = 0;
            model.name = "开始时间倒序";
            list.add(model);

            DictModel model1 = new DictModel();
            model1.id = 1;
            model1.name = "开始时间升序";
            list.add(model1);

            DictModel model2 = new DictModel();
            model2.id = 2;
            model2.name = "结束时间倒序";
            list.add(model2);

            DictModel model3 = new DictModel();
            model3.id = 3;
            model3.name = "结束时间升序";
            list.add(model3);

            sortPop = new ProjectListPopupWindow((BaseActivity) getActivity(), list, R.drawable.icon_task_acceptor, new Callback<DictModel>() {
                @Override
                public void call(DictModel param) {
                    // Dismissing first lets the dismiss listener reset the tab style before any
                    // reload.
                    sortPop.dismiss();
                    // Picking the option already in use only closes the popup; only a different id
                    // reloads from the first page. The cast narrows the id to int.
                    if (sortOrder != param.id) {
                        sortOrder = (int) param.id;
                        loadList(true);
                    }
                }
            });
            sortPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dividerView.setVisibility(View.GONE);
                    updateTabStyle(0);
                }
            });
            // the first sort option is selected by default
            sortPop.setSelectedItem(model);
        }
    }

    private void loadFirstTypes() {
        // The cache key equals the request path; the named cache mode reads that cache when the
        // request fails.
        PelvaraRestClient.get("project/projects/query/firstType")
                .tag(this)
                .cacheKey("project/projects/query/firstType")
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new WbgResponseCallback<WbgResponse<List<DictModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<DictModel>> response) {
                        // Clearing and refilling in place keeps the list object that buildFilters
                        // iterates.
                        firstTypes.clear();
                        firstTypes.addAll(response.data);
                    }
                });
    }

    /**
     * id chooses the highlighted tab: R.id.tab_viewPager for sort, R.id.tv_contract_name for
     * filter; any other value, such as the 0 passed by both dismiss listeners, draws both tabs in
     * the normal style.
     */
    private void updateTabStyle(int id) {
        Drawable drawable;
        drawable = getResources().getDrawable(id == R.id.tab_viewPager ? R.drawable.icon_task_arrow : R.drawable.icon_task_attachment_size);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first;
        // the sort icon is 8×12 dp, the filter icon 12×12 dp.
        drawable.setBounds(0, 0, Utils.dp2px(8), Utils.dp2px(12));
        sortText.setCompoundDrawables(drawable, null, null, null);
        sortText.setTextColor(getResources().getColor(id == R.id.tab_viewPager ? R.color.color_3DCA5B : R.color.color_88A5D5));

        drawable = getResources().getDrawable(id == R.id.tv_contract_name ? R.drawable.icon_project_type : R.drawable.icon_project_type_enabled);
        drawable.setBounds(0, 0, Utils.dp2px(12), Utils.dp2px(12));
        filterText.setCompoundDrawables(drawable, null, null, null);
        filterText.setTextColor(getResources().getColor(id != R.id.tv_contract_name ? R.color.color_88A5D5 : R.color.color_3DCA5B));
    }

    private void loadList(final boolean refresh) {
        // The loading indicator appears on every call and is hidden in onFinish.
        refreshView.showLoading();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("limit", 20);
            // A refresh starts at 0; load-more continues after the rows already loaded.
            jsonObject.put("offset", refresh ? 0 : itemCount);
            for (ProjectFilter filter : filters) {
                // A filter with an empty value adds no key at all, and this check applies to the
                // type filter as well.
                if (!TextUtils.isEmpty(filter.value)) {
                    if (filter.formatType == 1) {
                        jsonObject.put(filter.keyName, filter.value);
                    } else if ("type".equals(filter.keyName) && !filter.selectedItems.isEmpty()) {
                        jsonObject.put(filter.keyName, filter.selectedItems.get(0).getId());
                    } else if (filter.formatType == 6) {
                        // A comma-separated value such as "12,34" becomes the JSON array
                        // ["12","34"].
                        String[] vs = filter.value.split(",");
                        JSONArray charges = new JSONArray();
                        for (String v : vs) {
                            charges.put(v);
                        }
                        jsonObject.put(filter.keyName, charges);
                    }
                }
            }
            jsonObject.put("sort", sortOrder);
            // "status" is always 0 in this request.
            jsonObject.put("status", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.post("expense/detailed/project/expense/list")
                .body(jsonObject.toString())
                .execute(new WbgResponseCallback<WbgResponse<ExpenseOverviewListModel>>() {
                    @Override
                    public void onFinish() {
                        refreshView.dissmissLoading();
                    }

                    @Override
                    public void onSuccess(WbgResponse<ExpenseOverviewListModel> response) {
                        // When data is null, itemCount, the adapter and the totals are left
                        // unchanged, and the state below becomes 1.
                        if (null != response.data) {
                            if (refresh) {
                                itemCount = response.data.items.size();
                            } else {
                                itemCount += response.data.items.size();
                            }
                            adapter.setData(response.data.items, refresh);
                        }

                        // State 2 is set when the returned page has no items; any other outcome
                        // sets 1.
                        if (null != response.data && CollectionUtils.isEmpty(response.data.items)) {
                            refreshView.setState(2);
                        } else {
                            refreshView.setState(1);
                        }

                        // itemCount counts every loaded page, so the empty view shows only when
                        // none have rows.
                        emptyView.setVisibility(itemCount == 0 ? View.VISIBLE : View.GONE);
                        if (null != response.data) {
                            String useAmount = response.data.totalAmountUse;
                            String totalAmount = response.data.totalBudgetMoney;
                            // An empty value or the literal text "null" is treated as "0", so a
                            // missing total displays as formatMoney of zero.
                            amountUseText.setText(StringUtils.formatMoney(new BigDecimal(!TextUtils.isEmpty(useAmount) && !TextUtils.equals("null", useAmount) ? useAmount : "0"), false));
                            budgetText.setText(StringUtils.formatMoney(new BigDecimal(!TextUtils.isEmpty(totalAmount) && !TextUtils.equals("null", totalAmount) ? totalAmount : "0"), false));
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        // On error only the server message is shown; the rows, itemCount and
                        // totals stay as they were.
                        App.showToast(msg);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the filter popup only if it has been built and the result code is
        // RESULT_OK; other results stop here.
        if (searchPop != null) {
            if (resultCode == Activity.RESULT_OK) {
                searchPop.handleActivityResult(requestCode, data);
            }
        }
    }

}
