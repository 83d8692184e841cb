/*
 * Lists one customer's contracts under two selectable types. Type 0 shows CRM contracts, loaded
 * page by page into the recycler view. Type 1 shows a `ContractListFragment` in a separate
 * container. The customer comes from the serializable intent extra "customer", and the activity
 * finishes without it. Each CRM load also returns the customer-level operation codes, which
 * control the add button, the empty-view text and the create flow. Each contract carries its own
 * codes for opening and deleting it. EventBus events for contract create, update and delete, plan
 * changes and receivable-record changes all trigger a reload from offset 0.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ContractListAdapter;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.crm.view.CreateContractPopupWindow;
import com.pelvara.app.oa.projects.contract.ContractTypeActivity;
import com.pelvara.app.oa.projects.contract.fragment.ContractListFragment;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * CRM客户合同列表
 */
public class CustomerContractsListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener, RecyclerViewOnItemClickListener, RecyclerViewOnItemLongClickListener {
    /**
     * Text view that doubles as the anchor of the CRM/project type selector.
     */
    private TextView typeTextView;
    /**
     * Anchor view for the one-off user guide shown after contracts load.
     */
    private View anchorView;

    private View emptyView;
    private CustomSwipeRefreshView swipeLayout;
    private RecyclerView recyclerView;
    private ContractListAdapter contractAdapter;
    private FloatingActionButton addButton;
    /**
     * Accumulated CRM contracts. Its size is the offset of the next page request, and
     * `reloadContracts` clears it to start again.
     */
    private List<ContractModel> contracts = new ArrayList<>();
    /**
     * Customer-level operation codes from the most recent successful load, replaced on each
     * response.
     */
    private List<String> operations = new ArrayList<>();
    private CustomerModel customer;

    /**
     * True when a load was started by a swipe gesture. Such loads skip the loading dialog, and the
     * flag is reset when the request finishes.
     */
    private boolean isPullRefresh = false;

    /**
     * 0 for CRM contracts, 1 for project contracts; starts at 0.
     */
    private int selectedType;

    private CreateContractPopupWindow createPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_contracts_list);
        // Registered before the customer check. If `finish()` runs, `onDestroy` still follows and
        // unregisters.
        EventBus.getDefault().register(this);
        customer = (CustomerModel) getIntent().getSerializableExtra("customer");
        if (customer == null) {
            finish();
            return;
        }
        // Order matters: `initData` needs the recycler and swipe layout found by `initView`, and
        // `refreshForType` reaches `reloadContracts`, which casts `recyclerView.getAdapter()` and
        // needs the adapter set by `initData`.
        initView();
        initData();
        refreshForType(selectedType);
        final View rootView = findViewById(android.R.id.content);
        // Deferred so the root's height is read after layout rather than in `onCreate`, where it
        // is still 0.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addActivityWaterMark(CustomerContractsListActivity.this, rootView.getHeight(), 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initData() {
        contractAdapter = new ContractListAdapter(this, contracts);
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(contractAdapter));
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
        contractAdapter.setOnItemClickListener(this);
        contractAdapter.setOnItemLongClickListener(this);
        // Popup offering CRM or project contract creation. Each choice opens its screen and then
        // dismisses the popup 100 ms later.
        createPopup = new CreateContractPopupWindow(CustomerContractsListActivity.this, new CreateContractPopupWindow.OnSelectCallback() {
            @Override
            public void onCreateCrmContract() {
                CrmPageUtils.openContractForCustomer(CustomerContractsListActivity.this, customer);
                App.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createPopup.dismiss();
                    }
                }, 100);
            }

            @Override
            public void onCreateProjectContract() {
                ContractTypeActivity.toContractTypeFromCustomer(CustomerContractsListActivity.this,
                        String.valueOf(customer.getId()), customer.getName());
                // Suppresses the transition animation for the project contract screen.
                overridePendingTransition(0, 0);
                App.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createPopup.dismiss();
                    }
                }, 100);
            }
        });
    }

    private void initView() {
        initToolbar();
        typeTextView = findViewById(R.id.tv_text_with_icon);
        anchorView = findViewById(R.id.anchor_for_contract);
        emptyView = findViewById(R.id.empty_view);
        swipeLayout = findViewById(R.id.swipe_layout);
        recyclerView = findViewById(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        addButton = findViewById(R.id.fab);
        addButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Checks the customer-level codes from the last load, so the add button refuses
                // creation until a load has returned CONTRACT_CREATE.
                if (operations.contains("CONTRACT_CREATE")) {
                    checkCreatePermission();
                } else {
                    Toast.makeText(CustomerContractsListActivity.this, R.string.crm_no_permission_create_contract, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Selector position 0 maps to CRM and 1 to project. Any other position leaves
        // `selectedType` unchanged but still updates visibility.
        List<CategorySelector.CategoryItem> items = new ArrayList<>();
        items.add(new CategorySelector.CategoryItem(0, "CRM合同"));
        items.add(new CategorySelector.CategoryItem(1, "项目合同"));
        CategorySelector selector = new CategorySelector(this, typeTextView, items, new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int pos, String name) {
                typeTextView.setText(name);
                if (pos == 0) {
                    selectedType = 0;
                } else if (pos == 1) {
                    selectedType = 1;
                }
                updateContentVisibility();
            }
        });
        typeTextView.setVisibility(View.VISIBLE);
        typeTextView.setText(selector.getSelectedName());
        initEmptyView();
        // The project fragment is added now, although its container is only shown once type 1 is
        // selected.
        addContractListFragment();
    }

    /**
     * Asks the server whether CRM creation is enabled. A true result opens the popup so the user
     * can choose between CRM and project; a false result or a failure goes straight to CRM
     * contract creation.
     */
    private void checkCreatePermission() {
        showLoading();
        ContractApiController.loadCrmEnabled(CustomerContractsListActivity.this, new ContractApiController.ContractApiCallback() {
            @Override
            public void onFail(String message) {
                dismissLoading();
                CrmPageUtils.openContractForCustomer(CustomerContractsListActivity.this, customer);
            }

            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                boolean canCreate = (boolean) result;
                if (canCreate) {
                    createPopup.showAtLocation((View) findViewById(R.id.parent_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    CrmPageUtils.openContractForCustomer(CustomerContractsListActivity.this, customer);
                }
            }
        });
    }

    /**
     * Passes the customer id as a string under "customId". If the container already holds a
     * fragment, as after the fragment manager restores state, the new instance is discarded and
     * nothing is added.
     */
    private void addContractListFragment() {
        Fragment contractFragment = new ContractListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("customId", String.valueOf(customer.getId()));
        contractFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.project_content) != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.project_content, contractFragment).commit();
    }

    private void initEmptyView() {
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_contract);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无合同");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setText("暂时没有合同哦~");
    }

    /**
     * Switching to project contracts only swaps containers. Switching back to CRM also reloads the
     * list from the server.
     */
    private void updateContentVisibility() {
        if (selectedType == 1) {
            findViewById(R.id.crm_content).setVisibility(View.GONE);
            findViewById(R.id.project_content).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.crm_content).setVisibility(View.VISIBLE);
            findViewById(R.id.project_content).setVisibility(View.GONE);
            refreshForType(selectedType);
        }
    }


    /**
     * Sets state 1 and starts the spinner for either type, but only type 0 issues a request.
     */
    private void refreshForType(int type) {
        swipeLayout.setState(1);
        swipeLayout.setRefreshing(true);
        if (type == 0) {
            reloadContracts();
        }
    }

    /**
     * Handlers named `onEvent` run on the posting thread, unlike the `onEventMainThread` ones
     * below, which EventBus delivers on the main thread.
     */
    public void onEvent(OnCreateEvent<ContractModel> event) {
        reloadContracts();
    }

    public void onEvent(OnUpdateEvent<ContractModel> event) {
        reloadContracts();
    }

    public void onEvent(OnDeleteEvent<ContractModel> event) {
        reloadContracts();
    }

    public void onEventMainThread(OnContractPlanChangedEvent event) {
        reloadContracts();
    }

    public void onEventMainThread(OnReceivableRecordListChangedEvent event) {
        reloadContracts();
    }

    /**
     * Restores the contract adapter if the recycler currently wraps a different one. It then
     * clears `contracts` so the load starts at offset 0.
     */
    private void reloadContracts() {
        if (!(((HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter()).getInnerAdapter() instanceof ContractListAdapter)) {
            recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(contractAdapter));
        }
        contracts.clear();
        swipeLayout.setState(1);
        loadContracts();
    }

    /**
     * Requests 20 contracts starting at `contracts.size()`; for example, with 40 held, the next
     * page starts at 40.
     */
    private void loadContracts() {
        if (!isPullRefresh) {
            showLoading();
        }
        ContractApiController.loadCustomerContracts(CustomerContractsListActivity.this, customer.getId(), contracts.size(), 20, new ContractApiController.ContractApiCallback() {
            @Override
            public void onFail(String message) {
                dismissLoading();
                Toast.makeText(CustomerContractsListActivity.this, message, Toast.LENGTH_SHORT).show();
                isPullRefresh = false;
                swipeLayout.setRefreshing(false);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object result) {
                // The dialog was shown only for non-swipe loads, so it is dismissed only in that
                // case.
                if (!isPullRefresh) {
                    dismissLoading();
                }
                // The response map holds the operation codes under "operations" and the contract
                // models under "contracts".
                HashMap<String, ArrayList<Object>> map = (HashMap<String, ArrayList<Object>>) result;
                ArrayList<Object> operators = map.get("operations");
                ArrayList<Object> contractList = map.get("contracts");
                operations.clear();
                if (ArrayUtils.isNotEmpty(operators)) {
                    operations.addAll((Collection<? extends String>) (List<?>) operators);
                }
                // A non-empty page is appended and shows the guide. An empty page after earlier
                // contracts switches to state 2, and an empty first page leaves the state
                // unchanged.
                if (ArrayUtils.isNotEmpty(contractList)) {
                    contracts.addAll((Collection<? extends ContractModel>) (List<?>) contractList);
                    contractAdapter.notifyDataSetChanged();
                    swipeLayout.setState(1);
                    showUserGuide();
                } else if (!contracts.isEmpty()) {
                    swipeLayout.setState(2);
                }
                // The add button is visible only when the latest codes include CONTRACT_CREATE.
                addButton.setVisibility(operations.contains("CONTRACT_CREATE") ? View.VISIBLE : View.GONE);
                isPullRefresh = false;
                setEmptyView();
                swipeLayout.setRefreshing(false);
            }
        });
    }

    private void showUserGuide() {
        UserGuideWindow.Builder builder = new UserGuideWindow.Builder(this, "guide_for_contract_list");
        builder.addGuideView(anchorView, 1, getString(R.string.guide_for_contract_list));
        builder.build().show();
    }

    /**
     * Shown only for the CRM type with no contracts. Without CONTRACT_ACCESS it shows a
     * no-permission title and names the owner, left blank when the customer or its owner info is
     * null. With access, the hint depends on whether CONTRACT_CREATE is present.
     */
    private void setEmptyView() {
        if (selectedType == 0 && contracts.isEmpty()) {
            TextView title = emptyView.findViewById(R.id.tv_empty_title);
            TextView hint = emptyView.findViewById(R.id.tv_empty_hint);
            emptyView.setVisibility(View.VISIBLE);
            if (operations.contains("CONTRACT_ACCESS")) {
                if (operations.contains("CONTRACT_CREATE")) {
                    title.setText("暂无合同");
                    hint.setText("还没有合同,快去右下角添加吧~");
                } else {
                    title.setText("暂无合同");
                    hint.setText("暂时没有合同哦~");
                }
            } else {
                title.setText("您无权查看和编辑这个客户的合同信息");
                hint.setText(String.format("请联系客户的负责人%s授权", customer != null && customer.getOwnerInfo() != null ? customer.getOwnerInfo().fullname : ""));
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoad() {
        // For CRM this fetches the next page. For project contracts it only resets the swipe
        // state, because the fragment owns that list.
        isPullRefresh = true;
        if (selectedType == 0) {
            loadContracts();
        } else if (selectedType == 1) {
            swipeLayout.setState(1);
        }
    }

    @Override
    public void onRefresh() {
        isPullRefresh = true;
        refreshForType(selectedType);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes `contracts` directly. Opening requires CONTRACT_ACCESS in that
        // contract's own codes, and the model is handed to the detail screen through
        // `App.putData`, keyed by its class.
        if (contracts.get(position).operations.contains("CONTRACT_ACCESS")) {
            Intent intent = ContractDetailActivity.buildIntent(this);
            App.putData(ContractDetailActivity.class, contracts.get(position));
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.crm_no_permission_view_contract, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        final ContractModel contract = contracts.get(position);
        // Deletion requires CONTRACT_DELETE on the contract itself. The dialog has a single item,
        // index 0, which triggers the delete. Returning true consumes the long click either way.
        if (contracts.get(position).operations.contains("CONTRACT_DELETE")) {
            PelvaraAgent.onEvent("M10262");
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(contract == null ? "" : contract.name);
            builder.items("确定删除该合同");
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    if (which == 0) {
                        deleteContract(contract);
                    }
                }
            });
            builder.build().show();
        } else {
            Toast.makeText(this, "您没有删除该合同的权限", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * A result code of 0 means success, and the posted `OnDeleteEvent` reaches this activity's
     * `onEvent` handler, which reloads the list. Any other code shows a failure toast.
     */
    private void deleteContract(ContractModel contract) {
        showLoading();
        ContractApiController.deleteContract(CustomerContractsListActivity.this, contract.id, new ContractApiController.ContractApiCallback() {
            @Override
            public void onFail(String message) {
                dismissLoading();
                Toast.makeText(CustomerContractsListActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object result) {
                int code = (int) result;
                dismissLoading();
                if (code == 0) {
                    Toast.makeText(CustomerContractsListActivity.this, "删除合同成功", Toast.LENGTH_SHORT).show();
                    App.post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new OnDeleteEvent<>(4));
                        }
                    });
                } else {
                    Toast.makeText(CustomerContractsListActivity.this, "删除合同失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
