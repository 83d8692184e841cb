/*
 * Searches contracts as the user types, showing results in a paged list with swipe refresh and
 * load-more. Each text change stores the keyword and restarts from offset 0; searchContracts then
 * picks an endpoint from the "type" extra and appends pages of 20 to a list shared with
 * ContractListAdapter. Each request snapshots the keyword and offset, and a success whose snapshot
 * no longer matches is dropped. Long-pressing a row offers deletion when the contract allows it,
 * and a successful delete posts OnDeleteEvent, which this screen also receives and answers with a
 * fresh search. Update, delete, plan, customer and receivable events all trigger that same
 * refresh, and dragging a finger hides the soft keyboard.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ContractListAdapter;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 合同搜索
 */
public class ContractSearchActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener{

    @BindView(R.id.et_search) ClearEditText mEditText;
    @BindView(R.id.pull_refresh_list) RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout) CustomSwipeRefreshView mSwipeRefreshView;
    /**
     * Shown in place of results while no keyword has been typed.
     */
    @BindView(R.id.view_hint) View mHintView;

    /**
     * Stays null until the first text change, so searches before typing stop at the empty-keyword
     * check.
     */
    private String keyword;//搜索关键字
    private View emptyView;//空白页面view
    /**
     * Values 1 to 4 choose the endpoint; any other value makes searchContracts hide the hint and
     * send nothing.
     */
    private int searchType;
    /**
     * Its size is the offset of the next page, so refreshData clears it before searching anew.
     */
    private List<ContractModel> contracts = new ArrayList<>();
    /**
     * Raw Y of the last ACTION_DOWN and the latest ACTION_MOVE, compared in dispatchTouchEvent.
     */
    private float touchDownY;
    private float touchLastY;

    public static Intent getIntent(Context context, int type){
        Intent intent = new Intent(context, ContractSearchActivity.class);
        intent.putExtra("type", type);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_search);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so events reach the screen only while it
        // exists.
        EventBus.getDefault().register(this);
        // No search runs at startup; the first request waits for a text change.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only update events of type 4 refresh the list; other types are ignored.
     */
    public void onEvent(OnUpdateEvent event) {
        if (event.type == 4) {
            refreshData();
        }
    }

    /**
     * Also receives the event this screen posts after its own successful delete.
     */
    public void onEvent(OnDeleteEvent<ContractModel> event) {
        refreshData();
    }

    /**
     * EventBus delivers onEventMainThread handlers on the main thread, while plain onEvent
     * handlers run on the posting thread.
     */
    public void onEventMainThread(OnContractPlanChangedEvent event){
        refreshData();
    }

    /**
     * 我的客户更新回调
     * @param event 更新事件
     */
    public void onEvent(OnMyCustomerChangedEvent event){
        refreshData();
    }

    public void onEventMainThread(OnReceivableRecordListChangedEvent event){
        refreshData();
    }

    private void initView() {
        this.initToolbar();
        mEditText.setVisibility(View.VISIBLE);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the field, restarts the search from offset 0.
                keyword = String.valueOf(s);
                refreshData();
            }
        });

        initEmptyView();
    }

    /**
     * Clearing resets the offset to 0 and setting state 1 comes before the new request goes out.
     */
    private void refreshData() {
        contracts.clear();
        mSwipeRefreshView.setState(1);
        searchContracts();
    }
    /**
     * 空白页面
     */
    private void initEmptyView() {
        // Must run before any search, because searchContracts and the callbacks toggle emptyView.
        emptyView = findViewById(R.id.empty_view);
        ImageView emptyImage = emptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.crm_empty_search);
        TextView emptyTitle = emptyView.findViewById(R.id.tv_empty_title);
        emptyTitle.setText("没有相关搜索结果");
        TextView emptyMessage = emptyView.findViewById(R.id.tv_empty_hint);
        emptyMessage.setVisibility(View.GONE);
    }

    private void initData() {
        // Defaults to 1, the "ALL" scope.
        searchType = getIntent().getIntExtra("type", 1);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ContractListAdapter contractListAdapter = new ContractListAdapter(this, contracts);
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(contractListAdapter));
        contractListAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = ContractDetailActivity.buildIntent(ContractSearchActivity.this);
                // The tapped contract reaches ContractDetailActivity through App.putData, stored
                // before startActivity.
                App.putData(ContractDetailActivity.class, contracts.get(position));
                ContractSearchActivity.this.startActivity(intent);
            }
        });
        contractListAdapter.setOnItemLongClickListener(new RecyclerViewOnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                final ContractModel contract = contracts.get(position);
                // Deletion needs "CONTRACT_DELETE" in the contract's operations; otherwise a toast
                // is shown and the long press is still consumed.
                if (contract == null ||
                        contract.operations == null ||
                        !contract.operations.contains("CONTRACT_DELETE")) {
                    Toast.makeText(ContractSearchActivity.this, R.string.crm_no_permission_delete_contract, Toast.LENGTH_SHORT).show();
                    return true;
                }
                PelvaraAgent.trackEvent("M10262");
                MaterialDialog.Builder builder = new MaterialDialog.Builder(ContractSearchActivity.this);
                builder.title(contract.name);
                builder.items("确定删除该合同");
                builder.itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The dialog has a single item, so only index 0 starts the delete.
                        switch (which) {
                            case 0:
                                deleteContract(contract);
                                break;
                        }
                    }
                });
                MaterialDialog materialDialog = builder.build();
                materialDialog.show();
                return true;
            }
        });
    }

    @Override
    public void onLoad() {
        // Fetches the next page at the current offset without clearing.
        searchContracts();
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * 搜索合同
     */
    private void searchContracts() {
        // With no keyword nothing is requested: the hint replaces the empty view and the spinner
        // stops; refreshData has already cleared the list.
        if (TextUtils.isEmpty(keyword)) {
            mHintView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            mSwipeRefreshView.setRefreshing(false);
            return;
        }
        mHintView.setVisibility(View.GONE);
        CrmFilterCondition filterModel = FilterUtils.createDefaultCondition();
        // The keyword travels in the filter's item field on top of the default conditions.
        filterModel.item = keyword;
        // Types 1 to 3 call searchMyContract with scopes ALL, OWNED and JOINT; type 4 uses
        // loadSubFilteredContracts.
        if (searchType == 1) {
            searchMyContract("ALL", filterModel);
        } else if (searchType == 2) {
            searchMyContract("OWNED", filterModel);
        } else if (searchType == 3) {
            searchMyContract("JOINT", filterModel);
        } else if (searchType == 4) {
            searchSubContract(filterModel);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_DOWN resets both positions, so the distance is measured per gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getRawY();
                touchLastY = touchDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                touchLastY = ev.getRawY();
                break;
        }
        // hide the keyboard once the finger has moved far enough
        if (Math.abs(touchDownY - touchLastY) > 8f) {
            // For example, a press at 300 that moves to 309 gives 9, which is over 8, so the
            // keyboard is hidden here and again on each later event of that gesture.
            Utils.hideSoftInput(this);
        }
        // The event is always passed on, so scrolling and clicks still work.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 删除合同
     *
     * @param contract 合同
     */
    private void deleteContract(ContractModel contract) {
        // The loading dialog is dismissed in both callbacks.
        showLoading();
        ContractApiController.deleteContract(this, contract.id, new ContractApiController.ContractApiCallback() {
            @Override
            public void onFail(String errorMsg) {
                dismissLoading();
                Toast.makeText(ContractSearchActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                // Only a code of 0 counts as success; other codes close the dialog without a
                // message.
                int code = (Integer) result;
                if (code == 0) {
                    App.showToast("删除合同成功");
                    // The event is posted through App.post instead of directly in the callback;
                    // this screen's own OnDeleteEvent handler then reloads the results.
                    App.post(new Runnable() {
                        @Override
                        public void run() {
                            OnDeleteEvent event = new OnDeleteEvent(4);
                            EventBus.getDefault().post(event);
                        }
                    });
                }
            }
        });
    }

    /**
     * The type string is the scope chosen in searchContracts and the page size is 20.
     */
    public void searchMyContract(String type, CrmFilterCondition filterModel) {
        // Snapshots the request. If the user types "ab" and then "abc" before the reply,
        // refreshData clears the list and the "ab" reply fails the check and is dropped.
        final String currentKeyword = keyword;
        final int offset = contracts.size();
        ContractApiController.loadMyFilteredContracts(this, type,
                contracts.size(), 20, filterModel, new ContractApiController.ContractApiCallback() {
                    @Override
                    public void onFail(String errorMsg) {
                        // Failures are not checked against the snapshot; they only report and stop
                        // the indicators.
                        App.showToast(errorMsg);
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        if (!TextUtils.equals(currentKeyword, keyword) || contracts.size() != offset) {
                            return;
                        }
                        ArrayList<ContractModel> contractModels = (ArrayList<ContractModel>) result;
                        // A non-empty page is appended and sets state 1; an empty page after
                        // earlier rows sets state 2; an empty first page changes no state.
                        if (ArrayUtils.isNotEmpty(contractModels)) {
                            contracts.addAll(contractModels);
                            mSwipeRefreshView.setState(1);
                        } else if (!ArrayUtils.isNotEmpty(contractModels) && !contracts.isEmpty()) {
                            mSwipeRefreshView.setState(2);
                        }
                        // The empty view reflects the whole list, not just this page.
                        emptyView.setVisibility(ArrayUtils.isNotEmpty(contracts) ? View.GONE : View.VISIBLE);
                    }
                });
    }

    /**
     * Runs the same paging and stale-reply handling as searchMyContract, but calls
     * loadSubFilteredContracts, which takes no scope string.
     */
    public void searchSubContract(CrmFilterCondition filterModel) {
        final String currentKeyword = keyword;
        final int offset = contracts.size();
        ContractApiController.loadSubFilteredContracts(this,
                contracts.size(), 20, filterModel, new ContractApiController.ContractApiCallback() {
                    @Override
                    public void onFail(String errorMsg) {
                        Toast.makeText(ContractSearchActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        // Drops the reply if the keyword changed or the list was cleared or grew
                        // after the request was sent.
                        if (!TextUtils.equals(currentKeyword, keyword) || contracts.size() != offset) {
                            return;
                        }
                        ArrayList<ContractModel> contractModels = (ArrayList<ContractModel>) result;
                        if (ArrayUtils.isNotEmpty(contractModels)) {
                            contracts.addAll(contractModels);
                            mSwipeRefreshView.setState(1);
                        } else if (!ArrayUtils.isNotEmpty(contractModels) && !contracts.isEmpty()) {
                            mSwipeRefreshView.setState(2);
                        }
                        // Shows the empty view only when the whole list is still empty after this
                        // page.
                        emptyView.setVisibility(ArrayUtils.isNotEmpty(contracts) ? View.GONE : View.VISIBLE);
                    }
                });
    }

}
