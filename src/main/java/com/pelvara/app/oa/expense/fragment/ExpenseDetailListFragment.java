/*
 * Shows a paged list of expense detail records, with a record count and a money total, that can be
 * reloaded by pull-to-refresh, load-more, a sort popup and a filter popup. loadList posts the
 * current query to the list endpoint, using loadedCount as the offset, and passes the page to the
 * adapter. A sort or filter choice changes sortOrder or rebuilds queryParams from filters, then
 * reloads from offset zero. The filter popup is built on first open from buildFilters, whose
 * expense-type tree comes from loadExpenseTypes, started in onCreateView. EventBus registration
 * runs from onAttach to onDetach so id-name events can reach the filter popup.
 */
package com.pelvara.app.oa.expense.fragment;

import android.app.Activity;
import android.content.Context;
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
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.approval.model.IdName;
import com.pelvara.app.oa.expense.adapter.ExpenseDetailListAdapter;
import com.pelvara.app.oa.expense.dialog.ExpenseDetailSearchPop;
import com.pelvara.app.oa.expense.model.ExpenseDetailBean;
import com.pelvara.app.oa.expense.model.ExpenseDetailListModel;
import com.pelvara.app.oa.expense.model.ExpenseTypeList;
import com.pelvara.app.oa.expense.model.ExpenseTypeView;
import com.pelvara.app.oa.expense.model.IdNameTypeSubject;
import com.pelvara.app.oa.projects.dialog.ProjectListPopupWindow;
import com.pelvara.app.oa.projects.model.DictModel;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectFilter;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 费用明细列表
 */
public class ExpenseDetailListFragment extends BaseFragment {

    private CustomSwipeRefreshView swipeRefreshView;
    private View emptyView;
    private TextView countText;
    private TextView totalMoneyText;
    private ExpenseDetailListAdapter adapter;

    private String projectId;
    private String title;
    private String expenseTypeId;   // 费用类型id
    private boolean hideTop;        // 是否隐藏顶部视图

    /**
     * Requests one page of 20 records. With refresh the offset is 0 and the adapter replaces its
     * data; otherwise the offset is loadedCount and the page is appended, as chosen by setData's
     * refresh flag. The paging keys go into the object that getQueryParams returns, so once
     * filters exist they are written into queryParams itself and overwritten on each call.
     */
    private void loadList(final boolean refresh) {
        swipeRefreshView.showLoading();
        JSONObject object = getQueryParams();
        try {
            object.put("limit", 20);
            object.put("offset", refresh ? 0 : loadedCount);
            object.put("sort", sortOrder);
            // These puts come after the filter values. A project_id or expense_type_id argument
            // therefore replaces any projectId or expenseTypeIds the filter produced.
            if (!TextUtils.isEmpty(projectId)) {
                object.put("projectId", projectId);
            }
            if (!TextUtils.isEmpty(expenseTypeId)) {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(expenseTypeId);
                object.put("expenseTypeIds", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post("expense/detailed/list").body(object.toString())
                .execute(new WbgResponseCallback<WbgResponse<ExpenseDetailListModel>>() {
                    @Override
                    public void onFinish() {
                        swipeRefreshView.dissmissLoading();
                    }

                    @Override
                    public void onSuccess(WbgResponse<ExpenseDetailListModel> response) {
                        if (response.data != null) {
                            List<ExpenseDetailBean> list = response.data.expenseDetailedBean;
                            // Example: a refresh returning 20 rows sets loadedCount to 20. The
                            // next load-more asks for offset 20, and 15 more rows bring it to 35.
                            // A null list counts as zero.
                            if (refresh) {
                                loadedCount = list == null ? 0 : list.size();
                            } else {
                                loadedCount += list == null ? 0 : list.size();
                            }
                            adapter.setData(list, refresh);
                            int count = response.data.total;
                            // The label is only rewritten for a positive total. The highlight
                            // starts at 2, right after the two-character prefix, and ends at the
                            // digit count plus 3. For 37 records the span runs from 2 to 5.
                            if (count > 0) {
                                countText.setText(StringUtils.highlight(
                                        getResources().getColor(R.color.color_3DCA5B), "共计" + count + "条记录",
                                        2, String.valueOf(count).length() + 3));
                            }
                            String totalMoney = response.data.totalMoney;
                            if (!TextUtils.isEmpty(totalMoney)) {
                                String total = StringUtils.formatMoney(new BigDecimal(totalMoney), false);
                                // The label before the amount is five characters long, so the span
                                // from 5 to length plus 5 covers exactly the formatted amount.
                                totalMoneyText.setText(StringUtils.highlight(getResources().getColor(R.color.color_3DCA5B),
                                        "金额总计：" + total, 5, total.length() + 5));
                            }
                        }
                        // State 2 is set whenever this response has no data or an empty page, and
                        // 1 otherwise, whether or not earlier pages were loaded.
                        if (response.data == null || CollectionUtils.isEmpty(response.data.expenseDetailedBean)) {
                            swipeRefreshView.setState(2);
                        } else {
                            swipeRefreshView.setState(1);
                        }
                        // Visibility follows the accumulated loadedCount, not the last page. An
                        // empty load-more page therefore keeps the list, count and total visible.
                        emptyView.setVisibility(loadedCount == 0 ? View.VISIBLE : View.GONE);
                        countText.setVisibility(loadedCount == 0 ? View.GONE : View.VISIBLE);
                        totalMoneyText.setVisibility(loadedCount == 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        App.showToast(message);
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, projectId and expenseTypeId stay null and hideTop false, so loads are
        // not limited to a project or type.
        Bundle bundle = getArguments();
        if (bundle != null) {
            projectId = bundle.getString("project_id");
            title = bundle.getString("title");
            expenseTypeId = bundle.getString("expense_type_id");
            hideTop = bundle.getBoolean("isHiddenTop", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.free_register_layout, container, false);
        emptyView = view.findViewById(R.id.tv_task_record_count);
        swipeRefreshView = view.findViewById(R.id.layout_approval_flows);
        countText = view.findViewById(R.id.image_delete);
        totalMoneyText = view.findViewById(R.id.sliding_tabs);
        RecyclerView listView = view.findViewById(R.id.title_bar_title);
        adapter = new ExpenseDetailListAdapter(getActivity());
        // The inner adapter is kept in a field because loadList feeds data to it, while the list
        // displays it through the header-and-footer wrapper.
        listView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pull-down reloads from offset zero; load-more appends the next page at loadedCount.
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadList(true);
            }
        });
        swipeRefreshView.setOnLoadListener(new CustomSwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadList(false);
            }
        });

        topDivider = view.findViewById(R.id.top_divider);
        anchorView = view.findViewById(R.id.pic_auth_layout);
        // anchorView is where both popups drop down, so hideTop hides it together with the tabs it
        // holds.
        anchorView.setVisibility(hideTop ? View.GONE : View.VISIBLE);

        // 排序方式选择
        view.findViewById(R.id.tab_viewPager).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showSortPopup();
            }
        });

        // 高级筛选
        view.findViewById(R.id.tv_contract_name).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showFilterPopup();
            }
        });

        // These two tabs are restyled by updateTabStyle whenever a popup opens or closes.
        sortTab = view.findViewById(R.id.pic_edittext);
        filterTab = view.findViewById(R.id.pic_imgview);

        // 请求费用类型
        loadExpenseTypes();
        // The type request and the first page load run side by side. expenseTypes is only read
        // when the filter popup is first built, so types that arrive after that point are not in
        // its tree.
        loadList(true);
        // The empty view shows until the first successful response sets its visibility from
        // loadedCount.
        emptyView.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Filter definitions with their selected values. buildFilters refills this list, and the
     * filter popup's callback replaces it with the list it returns.
     */
    private List<ProjectFilter> filters = new ArrayList<>();
    private ExpenseDetailSearchPop filterPopup;
    private ProjectListPopupWindow sortPopup;
    private TextView sortTab;
    private TextView filterTab;
    private View anchorView;
    private View topDivider;
    /**
     * Sent as "sort". Values 0 to 3 match the four sort popup entries, and 0 (descending apply
     * time) is the default.
     */
    private int sortOrder = 0;

    // 构造并显示筛选条件选择框
    private void showFilterPopup() {
        // The popup is built only once, on first open, and then reused.
        if (filterPopup == null) {
            initFilterPopup();
        }
        filterPopup.showAsDropDown(anchorView);
        // The divider shows while a popup is open; each popup's dismiss listener hides it again.
        topDivider.setVisibility(View.VISIBLE);
        updateTabStyle(R.id.tv_contract_name);
    }

    // 构造筛选条件选择框
    private void initFilterPopup() {
        buildFilters();
        if (filterPopup == null) {
            filterPopup = new ExpenseDetailSearchPop((BaseActivity) getActivity(), filters,
                    projectId, title, new Callback<List<ProjectFilter>>() {
                // The popup hands back the edited filters. They replace the field, are turned into
                // queryParams, and the list reloads from offset zero.
                @Override
                public void call(List<ProjectFilter> obj) {
                    filters = obj;
                    buildQueryParams();
                    loadList(true);
                }
            });
            // Closing the popup passes 0 to updateTabStyle, which returns both tabs to their
            // inactive style.
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    topDivider.setVisibility(View.GONE);
                    updateTabStyle(0);
                }
            });
            filterPopup.setButtonBackground(getResources().getDrawable(R.drawable.project_empty_pay_plan));
            filterPopup.setParentKey("relationObjectIds", "expenseTypeIds");
            filterPopup.setParentKey("subjectIds", "relationObjectIds");
            filterPopup.setParentKey("task", "project");
        } else {
            filterPopup.setFilters(filters);
        }
    }


    /**
     * Stays null until filters are first applied. After that it holds the filter keys plus the
     * paging keys that loadList adds.
     */
    private JSONObject queryParams;

    // 将选中的筛选条件转化为请求参数
    private void buildQueryParams() {
        queryParams = new JSONObject();
        try {
            for (ProjectFilter filter : filters) {
                if (TextUtils.isEmpty(filter.value)) {
                    continue;
                }
                if (filter.formatType == 6) {
                    String[] values = filter.value.split(",");
                    JSONArray jsonArray = new JSONArray();
                    for (String value : values) {
                        jsonArray.put(value);
                    }
                    queryParams.put(filter.keyName, jsonArray);
                } else if (filter.formatType == 4
                        || filter.formatType == 5) {
                    // expenseTypeIds and relationObjectIds are wrapped as a one-element array
                    // without splitting, while subjectIds below is split on commas.
                    if (TextUtils.equals(filter.keyName, "expenseTypeIds")
                            || TextUtils.equals(filter.keyName, "relationObjectIds")) {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(filter.value);
                        queryParams.put(filter.keyName, jsonArray);
                    } else if (TextUtils.equals(filter.keyName, "subjectIds")) {
                        String[] values = filter.value.split(",");
                        JSONArray jsonArray = new JSONArray();
                        for (String value : values) {
                            jsonArray.put(value);
                        }
                        queryParams.put(filter.keyName, jsonArray);
                    } else if (TextUtils.equals(filter.keyName, "project")
                            && !TextUtils.equals(filter.value, "-1")) {
                        // The project filter is sent as a plain projectId string, but the task
                        // filter is sent as a one-element taskIds array.
                        queryParams.put("projectId", filter.value);
                    } else if (TextUtils.equals(filter.keyName, "task")
                            && !TextUtils.equals(filter.value, "-1")) {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(filter.value);
                        queryParams.put("taskIds", jsonArray);
                    } else {
                        queryParams.put(filter.keyName, filter.value);
                    }
                } else if (filter.formatType == 3) {
                    queryParams.put(filter.keyName, filter.value);
                } else if (filter.formatType == 2) {
                    if (TextUtils.equals(filter.keyName, "expenseMoney")) {
                        String[] values = filter.value.split(",");
                        double start = StringUtils.toDouble(values[0]);
                        double end = values.length > 1 ? StringUtils.toDouble(values[1]) : 0;
                        // The money value is "start,end" and a missing end counts as 0. For
                        // example, "100" or "100,0" gives comparison 0 with expenseMoney 100.
                        // "0,500" gives comparison 2 with 500. "100,500" gives comparison 5 with
                        // expenseMoney 100 and endExpenseMoney 500.
                        if (end == 0) {
                            queryParams.put("comparison", 0);
                            queryParams.put("expenseMoney", start);
                        } else if (start == 0) {
                            queryParams.put("comparison", 2);
                            queryParams.put("expenseMoney", end);
                        } else {
                            queryParams.put("comparison", 5);
                            queryParams.put("expenseMoney", start);
                            queryParams.put("endExpenseMoney", end);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Refills filters in display order: applicant, expense type, related object, form type,
     * project, task, amount and apply time. Only the expense type filter gets preset options; the
     * others are created with null options.
     */
    public void buildFilters() {
        filters.clear();
        filters.add(new ProjectFilter(null, 6, 1,
                "申请人", "applyIds", null));

        // 费用类型 构建树状选择列表
        ArrayList<MutiSelectModel> typesData = new ArrayList<>(expenseTypes.size());
        if (!expenseTypes.isEmpty()) {
            for (ExpenseTypeView typesView : expenseTypes) {
                MutiSelectModel child = new MutiSelectModel(typesView.expenseType.id,
                        typesView.expenseType.name);

                ArrayList<MutiSelectModel> children = new ArrayList<>();
                if (!CollectionUtils.isEmpty(typesView.reimburse)) {
                    MutiSelectModel model = new MutiSelectModel("1", "报销审批");
                    ArrayList<MutiSelectModel> subjects = new ArrayList<>(typesView.reimburse.size());
                    for (IdNameTypeSubject subject : typesView.reimburse) {
                        // Reimbursement entries are keyed by subjectId and labelled as name, a
                        // hyphen, then subjectName.
                        MutiSelectModel subModel = new MutiSelectModel(subject.subjectId, subject.name + "-" + subject.subjectName);
                        subjects.add(subModel);
                    }
                    model.setChildren(subjects);
                    children.add(model);
                }

                if (!CollectionUtils.isEmpty(typesView.custom)) {
                    MutiSelectModel model = new MutiSelectModel("2", "自定义表单");
                    ArrayList<MutiSelectModel> subjects = new ArrayList<>(typesView.custom.size());
                    for (IdName subject : typesView.custom) {
                        MutiSelectModel subModel = new MutiSelectModel(subject.id, subject.name);
                        subjects.add(subModel);
                    }
                    model.setChildren(subjects);
                    children.add(model);
                }

                if (!CollectionUtils.isEmpty(typesView.contract)) {
                    MutiSelectModel model = new MutiSelectModel("3", "项目合同");
                    ArrayList<MutiSelectModel> subjects = new ArrayList<>(typesView.contract.size());
                    for (IdName subject : typesView.contract) {
                        MutiSelectModel subModel = new MutiSelectModel(subject.id, subject.name);
                        subjects.add(subModel);
                    }
                    model.setChildren(subjects);
                    children.add(model);
                }

                child.setChildren(children);
                typesData.add(child);
            }
        }
        filters.add(new ProjectFilter(null, 4, 1,
                "费用类型", "expenseTypeIds", typesData));

        filters.add(new ProjectFilter(null, 4, 1,
                "对应对象", "relationObjectIds", null));
        filters.add(new ProjectFilter(null, 5, 1,
                "表单类型", "subjectIds", null));
        filters.add(new ProjectFilter(null, 4, 1,
                "所属项目", "project", null));
        filters.add(new ProjectFilter(null, 4, 1,
                "项目任务", "task", null));
        filters.add(new ProjectFilter(null, 2, 1,
                "费用金额", "expenseMoney", null));
        filters.add(new ProjectFilter(null, 3, 1,
                "申请时间", "applyAt", null));
    }

    // 构造并显示排序方式选择框
    private void showSortPopup() {
        // Built once on first open and reused after that.
        if (sortPopup == null) {
            initSortPopup();
        }
        sortPopup.showAsDropDown(anchorView);
        topDivider.setVisibility(View.VISIBLE);
        updateTabStyle(R.id.tab_viewPager);
    }

    // 构造排序方式选择框
    private void initSortPopup() {
        // Entry ids 0 to 3 become sortOrder, so they must match the values the list endpoint
        // accepts for "sort".
        if (sortPopup == null) {
            ArrayList<DictModel> sortList = new ArrayList<>(5);
            DictModel applyAtDesc = new DictModel();
            applyAtDesc.id = 0;
            applyAtDesc.name = "按申请时间降序排列";
            sortList.add(applyAtDesc);

            DictModel applyAtAsc = new DictModel();
            applyAtAsc.id = 1;
            applyAtAsc.name = "按申请时间升序排列";
            sortList.add(applyAtAsc);

            DictModel expenseMoneyDesc = new DictModel();
            expenseMoneyDesc.id = 2;
            expenseMoneyDesc.name = "按费用金额降序排列";
            sortList.add(expenseMoneyDesc);

            DictModel expenseMoneyAsc = new DictModel();
            expenseMoneyAsc.id = 3;
            expenseMoneyAsc.name = "按费用金额升序排列";
            sortList.add(expenseMoneyAsc);

            sortPopup = new ProjectListPopupWindow((BaseActivity) getActivity(), sortList,
                    R.drawable.icon_task_acceptor, new Callback<DictModel>() {
                @Override
                public void call(DictModel obj) {
                    // The popup is closed first. The list reloads only when a different order is
                    // picked; choosing the current one just closes it.
                    sortPopup.dismiss();
                    if (sortOrder != obj.id) {
                        sortOrder = (int) obj.id;
                        loadList(true);
                    }
                }
            });
            sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    topDivider.setVisibility(View.GONE);
                    updateTabStyle(0);
                }
            });
            // The preselected entry is id 0, matching the default sortOrder.
            sortPopup.setSelectedItem(applyAtDesc);
        }
    }

    /**
     * Pass the view id of the sort or filter tab to mark it active, or 0 to make both inactive.
     * The active tab gets the highlight color and the other icon.
     */
    private void updateTabStyle(int activeTab) {
        // 选择排序按钮
        Drawable drawable = getResources().getDrawable(activeTab == R.id.tab_viewPager ?
                R.drawable.icon_task_arrow : R.drawable.icon_task_attachment_size);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set first: 8 by
        // 12 dp for the sort icon and 12 by 12 dp for the filter icon.
        drawable.setBounds(0, 0, Utils.dp2px(8), Utils.dp2px(12));
        sortTab.setCompoundDrawables(drawable, null, null, null);
        sortTab.setTextColor(getResources().getColor(activeTab == R.id.tab_viewPager ?
                R.color.color_3DCA5B : R.color.color_88A5D5));

        // 筛选按钮
        drawable = getResources().getDrawable(activeTab == R.id.tv_contract_name ?
                R.drawable.icon_project_type : R.drawable.icon_project_type_enabled);
        drawable.setBounds(0, 0, Utils.dp2px(12), Utils.dp2px(12));
        filterTab.setCompoundDrawables(drawable, null, null, null);
        filterTab.setTextColor(getResources().getColor(activeTab == R.id.tv_contract_name ?
                R.color.color_3DCA5B : R.color.color_88A5D5));
    }

    /**
     * Returns the stored object itself once filters exist. Before that it returns a new empty
     * object on each call.
     */
    private JSONObject getQueryParams() {
        return queryParams == null ? new JSONObject() : queryParams;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when the filter popup exists and the result is RESULT_OK; any
        // other result is ignored.
        if (filterPopup != null && resultCode == Activity.RESULT_OK) {
            filterPopup.handleActivityResult(requestCode, data);
        }
    }

    /**
     * Rows received since the last refresh, and the offset of the next load-more request.
     */
    private int loadedCount;
    /**
     * Filled by loadExpenseTypes and read by buildFilters to build the expense-type tree.
     */
    private ArrayList<ExpenseTypeView> expenseTypes = new ArrayList<>();

    // 获取费用类型
    private void loadExpenseTypes() {
        String apiUrl;
        // Without a project the general type list is fetched. With one, the types come from that
        // project's budget endpoint.
        if (TextUtils.isEmpty(projectId)) {
            apiUrl = "expense/type/list";
        } else {
            apiUrl = "api/project/budget/query/expenseType/" + projectId;
        }
        if (TextUtils.isEmpty(projectId)) {
            PelvaraRestClient.get(apiUrl)
                    .execute(new WbgResponseCallback<WbgResponse<ExpenseTypeList>>() {
                        @Override
                        public void onSuccess(WbgResponse<ExpenseTypeList> response) {
                            if (response.data != null && !CollectionUtils.isEmpty(response.data.expenseTypeView)) {
                                expenseTypes.addAll(response.data.expenseTypeView);
                            }
                        }
                    });
        } else {
            // The project endpoint is posted with an empty body. Both branches handle success the
            // same way by appending to expenseTypes, and neither overrides error handling.
            PelvaraRestClient.post(apiUrl)
                    .body("")
                    .execute(new WbgResponseCallback<WbgResponse<ExpenseTypeList>>() {
                        @Override
                        public void onSuccess(WbgResponse<ExpenseTypeList> response) {
                            if (response.data != null && !CollectionUtils.isEmpty(response.data.expenseTypeView)) {
                                expenseTypes.addAll(response.data.expenseTypeView);
                            }
                        }
                    });
        }
    }

    /**
     * EventBus delivers events to this method by its name. Events that arrive before the filter
     * popup is built are dropped.
     */
    public void onEvent(OnSimpleIdNameEvent event) {
        if (filterPopup != null) {
            filterPopup.onEvent(event);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and unregistered in onDetach, so events are received only while the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
