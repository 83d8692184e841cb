/*
 * Shows a contract list whose filter drop-down is built from fields defined by the server. It
 * loads those fields, lets ContractFilterController collect the user's values, and turns the
 * confirmed fields into one ContractRequestFilterModel that it hands to the list fragment through
 * onFilterApplied. Tab sort toggles and the toolbar search take a different path: they edit the
 * shared requestFilter field and send it again, so the sort and the search name persist between
 * calls. A confirmed drop-down filter, by contrast, is always sent as a fresh model. The activity
 * also listens on the event bus for OnContractTotalEvent and keeps the latest totals for the
 * totals pop-up. onDestroy unregisters from the bus and from the controller.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.pelvara.app.oa.projects.contract.dialog.ContractTotalPop;
import com.pelvara.app.oa.projects.contract.fragment.ContractBaseListFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractListCustomFragment;
import com.pelvara.app.oa.projects.contract.model.ContractFilterModel;
import com.pelvara.app.oa.projects.contract.model.ContractRequestFilterModel;
import com.pelvara.app.oa.projects.contract.model.ContractTotal;
import com.pelvara.app.oa.projects.contract.model.CustomFieldsBean;
import com.pelvara.app.oa.projects.contract.model.OptionsBean;
import com.pelvara.app.oa.projects.contract.view.ContractTabOptionView;
import com.pelvara.app.oa.projects.data.ContractFilterController;
import com.pelvara.app.oa.projects.event.OnContractTotalEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContractListCustomActivity extends ContractBaseActivity {

    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.tab_bar)
    public ContractTabOptionView mContractTabOptionView;

    /**
     * Assigned by createListFragment; every filter, sort and search path below calls into it.
     */
    protected ContractBaseListFragment listFragment;
    /**
     * Built lazily on the first showFilterPop that finds fields loaded, then reused and refreshed
     * through updateFields.
     */
    private ContractFilterController filterController; //筛选控制器
    /**
     * Replaced by each non-null OnContractTotalEvent and handed to the totals pop-up; it stays
     * null until the first event arrives.
     */
    private ContractTotal contractTotal;
    /**
     * Shared by the sort tabs and the search box so that both settings are sent together;
     * applyFilter neither reads nor changes it.
     */
    private ContractRequestFilterModel requestFilter = new ContractRequestFilterModel();

    /**
     * Filled by loadCustomFields. It is kept as it was when a response fails or carries no fields.
     * While it is empty, showFilterPop fetches fields instead of opening the drop-down.
     */
    List<CustomFieldsBean> customFields = new ArrayList<>(); //筛选列表

    private void showTotalPop() {
        ContractTotalPop pop = new ContractTotalPop(this, contractTotal);
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 加载自定义字段
     */
    private void loadCustomFields() {
        // The list is cleared and rebuilt only when the response holds at least one field. Fields
        // with id remark, supplierType or spec are always dropped, and of the rest only those
        // marked for display are kept. For example, name (display), remark (display) and amount
        // (hidden) leave just name. On error, the server message is shown as a toast.
        PelvaraRestClient.get("api/project/contract/custom/query/order/field_v2").execute(new WbgResponseCallback<WbgResponse<ContractFilterModel>>() {
            @Override
            public void onError(String error, String errorMessage) {
                showToast(errorMessage);
            }

            @Override
            public void onSuccess(WbgResponse<ContractFilterModel> response) {
                if (response.data != null && !CollectionUtils.isEmpty(response.data.customFields)) {
                    customFields.clear();
                    //显示
                    for (CustomFieldsBean bean : response.data.customFields) {
                        if (TextUtils.equals("remark", bean.getFieldId())
                                || TextUtils.equals("supplierType", bean.getFieldId())
                                || TextUtils.equals("spec", bean.getFieldId())
                                ) continue;

                        if (bean.isDisplay()) {
                            customFields.add(bean);
                        }
                    }
                }
            }
        });
    }

    private void showFilterPop() {
        // While no fields are loaded, a tap starts a load and returns without opening anything, so
        // the drop-down appears only on a later tap.
        if (customFields.isEmpty()) {
            loadCustomFields();
            return;
        }

        // The controller and its confirm and dismiss listeners are set up once. Later taps only
        // pass in the current fields. The cover is shown before the drop-down opens and hidden
        // again by the dismiss listener.
        if (filterController == null) {
            filterController = new ContractFilterController(this, customFields);
            filterController.setOnConfirmListener(new ContractFilterController.OnConfirmListener() {
                @Override
                public void onConfirm(List<CustomFieldsBean> list) {
                    applyFilter(list);
                }
            });

            filterController.setDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    findViewById(R.id.cover_layout).setVisibility(View.GONE);
                }
            });
        }else {
            filterController.updateFields(customFields);
        }
        findViewById(R.id.cover_layout).setVisibility(View.VISIBLE);
        filterController.showDropDown(findViewById(R.id.tab_bar));
    }

    private void showListFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        createListFragment();
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, listFragment).commit();
    }

    private void applyFilter(List<CustomFieldsBean> list) {
        // A new model is built on every confirm, so earlier drop-down choices and the sort and
        // name held in requestFilter are not carried into it. SYSTEM and NO_SAVE_FIELD entries are
        // mapped by field id onto fixed model properties, CUSTOM entries are passed through, and
        // any other type is skipped.
        ContractRequestFilterModel requestFilterModel = new ContractRequestFilterModel();
        for (CustomFieldsBean bean : list) {
            switch (bean.getType()) {
                case "SYSTEM":
                case "NO_SAVE_FIELD":
                    if (TextUtils.equals("name", bean.getFieldId())) { //合同名称
                        requestFilterModel.name = bean.value;
                    }

                    if (TextUtils.equals("amount", bean.getFieldId())) { //合同金额
                        requestFilterModel.amount = bean.value;
                    }
                    if (TextUtils.equals("number", bean.getFieldId())) { //合同编号
                        requestFilterModel.number = bean.value;
                    }
                    if (TextUtils.equals("projectId", bean.getFieldId())) { //所属项目
                        requestFilterModel.projectId = bean.value;
                    }

                    // A comma-separated value becomes a list, so "a,b" gives ["a","b"]. An empty
                    // value leaves the list unset. supplierId and principal below follow the same
                    // rule.
                    if (TextUtils.equals("signPsn", bean.getFieldId()) && !TextUtils.isEmpty(bean.value)) { //我方经办人
                        requestFilterModel.signPsn = new ArrayList<>();
                        String[] arrays = bean.value.split(",");
                        requestFilterModel.signPsn.addAll(Arrays.asList(arrays));
                    }

                    // signDate fills the start of the signing time range and dueDate fills its
                    // finish.
                    if (TextUtils.equals("signDate", bean.getFieldId())) { //签订日期
                        requestFilterModel.signTimeStart = bean.value;
                    }

                    if (TextUtils.equals("dueDate", bean.getFieldId())) { //结束日期
                        requestFilterModel.signTimeFinish = bean.value;
                    }

                    if (TextUtils.equals("type", bean.getFieldId())) { //合同类型类型
                        requestFilterModel.type = bean.value;
                    }

                    if (TextUtils.equals("customSigner", bean.getFieldId())) { //对方经办人
                        requestFilterModel.customSigner = bean.value;
                    }
                    if (TextUtils.equals("invoiceAmount", bean.getFieldId())) { //发票应收额
                        requestFilterModel.invoiceReceivables = bean.value;
                    }
                    if (TextUtils.equals("finishInvoiceAmount", bean.getFieldId())) { //发票已收额
                        requestFilterModel.invoiceReceived = bean.value;
                    }

                    // Each selected option's id is parsed with Integer.valueOf into a new status
                    // list; with no selection, status stays unset.
                    if (TextUtils.equals("approvalState", bean.getFieldId()) && !CollectionUtils.isEmpty(bean.selectedItems)) { //审批状态
                        requestFilterModel.status = new ArrayList<>();
                        for (OptionsBean optionsBean : bean.selectedItems) {
                            requestFilterModel.status.add(Integer.valueOf(optionsBean.getId()));
                        }
                    }

                    if (TextUtils.equals("contractType", bean.getFieldId()) && !CollectionUtils.isEmpty(bean.selectedItems)) {//合同种类
                        // Each pass overwrites contractType, so when several options are selected
                        // the model keeps only the last one's value.
                        for (OptionsBean optionsBean : bean.selectedItems) {
                            requestFilterModel.contractType = optionsBean.getContractType();
                        }
                    }

                    if (TextUtils.equals("paymentAmount", bean.getFieldId())) { //付款金额（合计）
                        requestFilterModel.payReceiveReceived = bean.value;
                    }

                    if (TextUtils.equals("noPaymentAmount", bean.getFieldId())) { //未付款金钱
                        requestFilterModel.noPaymentAmount = bean.value;
                    }

                    if (TextUtils.equals("supplierId", bean.getFieldId()) && !TextUtils.isEmpty(bean.value)) { //供应商
                        requestFilterModel.supplierIds = new ArrayList<>();
                        String[] arrays = bean.value.split(",");
                        requestFilterModel.supplierIds.addAll(Arrays.asList(arrays));
                    }

                    if (TextUtils.equals("principal", bean.getFieldId()) && !TextUtils.isEmpty(bean.value)) { //负责人
                        requestFilterModel.principalIds = new ArrayList<>();
                        String[] arrays = bean.value.split(",");
                        requestFilterModel.principalIds.addAll(Arrays.asList(arrays));
                    }
                    break;

                case "CUSTOM":
                    // Inside the switch, continue moves to the next field of the for loop, so a
                    // custom field with an empty desc is left out of the request entirely.
                    if (TextUtils.isEmpty(bean.desc)) continue;

                    // For field types 4 and 5 with a selection, the selected option names are
                    // written into a new valueList on the bean itself before the bean is added.
                    if (4 == bean.getFieldType() || 5 == bean.getFieldType()) {
                        if (!CollectionUtils.isEmpty(bean.selectedItems)) {
                            bean.valueList = new ArrayList<>();
                            for (OptionsBean optionsBean : bean.selectedItems) {
                                bean.valueList.add(optionsBean.getName());
                            }
                        }
                    }

                    requestFilterModel.customField.add(bean);
                    break;
            }
        }
        // Sent with code 2, the same code the search path uses; the sort tabs use 1.
        listFragment.onFilterApplied(2, requestFilterModel);
    }

    private void initView() {
        fab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ContractTypeActivity.toContractType(ContractListCustomActivity.this, false);
            }
        });
        fab.setVisibility(isFabVisible() ? View.VISIBLE : View.GONE);

        // Unlike the plain list screen, the totals bar is visible here; tapping it shows the last
        // total received in onEvent.
        findViewById(R.id.linear_total).setVisibility(View.VISIBLE);
        findViewById(R.id.linear_total).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTotalPop();
            }
        });
        showListFragment();
        // Fields are fetched when the screen opens, so a filter tap after the response has arrived
        // opens the drop-down at once.
        loadCustomFields();

        initTabListener();
    }

    public static void startAction(Context context) {
        context.startActivity(new Intent(context, ContractListCustomActivity.class));
    }

    /**
     * Each sort sets its own key and clears the other, so only one sort is sent at a time. For
     * example, choosing amount sort 1 after a date sort gives amountSort "1" and signTimeSort
     * null. Any search name already in requestFilter goes along with it.
     */
    protected void initTabListener() {
        mContractTabOptionView.setOnTabItemListener(new ContractTabOptionView.OnTabItemListener() {
            @Override
            public void onSearchClick() {
                showFilterPop();
            }

            @Override
            public void onAmountSortChanged(int sort) {
                requestFilter.amountSort = String.valueOf(sort);
                requestFilter.signTimeSort = null;
                listFragment.onFilterApplied(1, requestFilter);
            }

            @Override
            public void onSignDateSortChanged(int sort) {
                requestFilter.signTimeSort = String.valueOf(sort);
                requestFilter.amountSort = null;
                listFragment.onFilterApplied(1, requestFilter);
            }
        });
    }

    protected boolean isFabVisible() {
        return true;
    }

    protected void createListFragment() {
        listFragment = new ContractListCustomFragment();
        listFragment.setArguments(getIntent().getExtras());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The controller gets the result first, and only once it has been built; the superclass
        // runs afterwards.
        if (filterController != null) {
            filterController.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_list_activity);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar();
        setSelfTitle();
        initView();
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
        // The controller is unregistered only if the drop-down was ever built.
        if (filterController != null) {
            filterController.unregister();
        }
    }

    /**
     * Stores the latest totals and ignores null events; nothing is redrawn until the totals bar is
     * tapped.
     */
    public void onEvent(OnContractTotalEvent event) {
        if (event != null) {
            contractTotal = event.getTotal();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isMenuEnabled()) {
            MenuItem itemSearch = menu.findItem(R.id.action_search);
            if (itemSearch == null) return false;
            itemSearch.setVisible(true);

            // Collapsing clears only the name in requestFilter and sends it again with code 2, so
            // the active sort is kept; expanding hides the right tab and the add button and shows
            // the backdrop.
            MenuItemCompat.OnActionExpandListener onActionExpandListener = new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    mContractTabOptionView.isHideRightTab(false);
                    findViewById(R.id.bg_layout).setVisibility(View.GONE);
                    if (isFabVisible()) {
                        fab.setVisibility(View.VISIBLE);
                    }
                    requestFilter.name = null;
                    listFragment.onFilterApplied(2, requestFilter);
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

            // Submitting stores the query in requestFilter.name and sends the shared model with
            // code 2, keeping the current sort. Returning false leaves the SearchView's default
            // submit handling in place.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String name) {
                    requestFilter.name = name;
                    listFragment.onFilterApplied(2, requestFilter);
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
