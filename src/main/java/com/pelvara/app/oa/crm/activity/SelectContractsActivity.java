/*
 * Lets the user pick one or many contracts, either those of one customer or those in a chosen
 * category, from a paged list loaded through ContractApiController, and publishes the picks as an
 * AssociateEvent. A caller stores the preselected contracts with App.putData and starts the screen
 * through runActivity. onCreate reads that list back into mSelectedContracts and reads the intent
 * extras. mContracts grows page by page: refresh empties it, and loadPage sends the request for
 * the current source, using the list size as the offset. mSelectedContracts is shared with the
 * adapter and with ShowSelectedContractsActivity, so each change to it is followed by
 * notifyDataSetChanged and a new count label.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.ContractAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.SelectContractAdapter;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectContractsActivity extends RootActivity {
    public static final String CUSTOMER_ID = "customer_id";
    public static final String MODE = "mode";
    public static final String FIX_TYPE = "fix_type";
    public static final int LIMIT = 20;
    /**
     * Values of the MODE extra; MULTIPLY_MODE is used when the extra is absent.
     */
    public static final int SINGLE_MODE = 0;
    public static final int MULTIPLY_MODE = 1;
    /**
     * Values of FIX_TYPE and mListType. TYPE_ALL is not a list source: it lets the user switch
     * among the other four through the category selector, and loadPage has no case for it.
     */
    public static final int TYPE_ALL = 5;
    public static final int TYPE_MY_CONTRACT = 1;
    public static final int TYPE_ME_RESPONSE_CONTRACT = 2;
    public static final int TYPE_ME_JOINT_CONTRACT = 3;
    public static final int TYPE_SUB_CONTRACT = 4;


    @BindView(R.id.recyclerView_contract_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.view_show_selected_contracts)
    View mShowSelectedContracts;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.empty_view_contract)
    View mEmptyView;
    @BindView(R.id.tv_contract_count)
    TextView mContractCount;
    /**
     * Looked up by hand in onCreate, only when no customer is given and the fix type is TYPE_ALL;
     * it stays null otherwise.
     */
    TextView mTypeLabel;

    private long mCustomerId;
    /**
     * Rows currently shown, in reply order; its size is the offset sent with the next page
     * request.
     */
    private List<ContractModel> mContracts = new ArrayList<>();
    /**
     * Picks kept across refreshes, category switches and searches; entries are matched by id, not
     * by identity.
     */
    private List<ContractModel> mSelectedContracts = new ArrayList<>();
    private SelectContractAdapter mContractAdapter;
    /**
     * mListType starts at TYPE_MY_CONTRACT, so a screen opened with TYPE_ALL first shows that
     * source.
     */
    private int mMode, mListType = 1;
    /**
     * Current search text; each request captures it so that replies to older requests can be
     * recognized.
     */
    private String mSearchKeyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contracts);
        initToolbar();
        ButterKnife.bind(this);

        // The preselected list handed over by runActivity through App; null or empty means nothing
        // is preselected.
        List<ContractModel> selectedlist = (List<ContractModel>) App.getData(SelectContractsActivity.class);
        Intent intent = getIntent();
        // 0 means no customer, so the category and search UI are used instead of one customer's
        // list.
        mCustomerId = intent.getLongExtra(CUSTOMER_ID, 0);
        invalidateOptionsMenu();
        mMode = intent.getIntExtra(MODE, MULTIPLY_MODE);
        if (selectedlist != null && !selectedlist.isEmpty()) {
            mSelectedContracts.addAll(selectedlist);
        }
        mEmptyView.setVisibility(View.GONE);
        // The button that opens the list of picked contracts is shown only in multi-select mode.
        if (mMode == SINGLE_MODE) {
            mShowSelectedContracts.setVisibility(View.GONE);
        } else {
            mShowSelectedContracts.setVisibility(View.VISIBLE);
        }
        invalidateOptionsMenu();
        int fixType = intent.getIntExtra(FIX_TYPE, TYPE_ALL); // 修正类型
        if (mCustomerId != 0) {
            setTitle("选择合同");
        } else {
            // With TYPE_ALL the user can switch categories; with a fixed type the title names the
            // category and no selector is built.
            if (fixType == TYPE_ALL) {
                mTypeLabel = findViewById(R.id.tv_text_with_icon);
                mTypeLabel.setVisibility(View.VISIBLE);
                mTypeLabel.setText("我的合同");
                mContractCount.setText("已选择" + mSelectedContracts.size() + "个合同");

                List<CategorySelector.CategoryItem> categories = new ArrayList<>();
                categories.add(new CategorySelector.CategoryItem(TYPE_MY_CONTRACT, "我的合同"));
                categories.add(new CategorySelector.CategoryItem(TYPE_ME_RESPONSE_CONTRACT, "我负责的合同"));
                categories.add(new CategorySelector.CategoryItem(TYPE_ME_JOINT_CONTRACT, "我联合跟进的合同"));
                categories.add(new CategorySelector.CategoryItem(TYPE_SUB_CONTRACT, "我下属的合同"));
                // Picking a category clears the keyword and reloads from offset 0, so rows of the
                // old category don't stay in the list.
                new CategorySelector(this, mTypeLabel, categories, new CategorySelector.OnTypeChangedListener() {
                    @Override
                    public void onTypeChanged(int id, String value) {
                        mTypeLabel.setText(value);
                        mListType = id;
                        mSearchKeyword = "";
                        refresh();
                    }
                });
                } else {
                    // loadPage reads mListType, so setting it here fixes the source; a fix type
                    // with no case below leaves the title unchanged.
                    mListType = fixType;
                    switch (mListType) {
                        case TYPE_MY_CONTRACT:
                            setTitle("我的合同");
                            break;
                        case TYPE_ME_RESPONSE_CONTRACT:
                            setTitle("我负责的合同");
                            break;
                        case TYPE_ME_JOINT_CONTRACT:
                            setTitle("我联合跟进的合同");
                            break;
                        case TYPE_SUB_CONTRACT:
                            setTitle("我下属的合同");
                            break;
                    }
            }
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mContractAdapter = new SelectContractAdapter(this, mContracts, mSelectedContracts);
        mContractAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ContractModel contractModel = mContracts.get(position);
                CheckBox cb = view.findViewById(R.id.cb_contract_select);
                // replaceIfSelected both tests membership by id and, on a hit, swaps in this row's
                // instance before removeSelected deletes it by id. Example in single mode with A
                // selected: tapping B clears A and adds B; tapping B again removes it, leaving
                // nothing selected.
                if (replaceIfSelected(contractModel)) {
                    cb.setChecked(false);
                    removeSelected(contractModel);
                } else {
                    cb.setChecked(true);
                    if (mMode == SINGLE_MODE) {
                        mSelectedContracts.clear();
                    }
                    mSelectedContracts.add(contractModel);
                }
                // The whole list is redrawn so that every row, not only the tapped one, reflects
                // the changed selection.
                mContractAdapter.notifyDataSetChanged();
                mContractCount.setText("已选择" + mSelectedContracts.size() + "个合同");
            }
        });
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(mContractAdapter));
        // Load-more fetches the next page at the current offset without clearing; pull-to-refresh
        // starts over from offset 0.
        mRefreshView.setOnLoadListener(new CustomSwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadPage();
            }
        });
        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        mShowSelectedContracts.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                ShowSelectedContractsActivity.runActivity(SelectContractsActivity.this, mSelectedContracts, true, new ShowSelectedContractsActivity.OnConfirmCallback() {
                    @Override
                    public void onConfirm(List<ContractModel> contractModels) {
                        // On confirm the returned list replaces the picks entirely; a null or
                        // empty list leaves nothing selected.
                        mSelectedContracts.clear();
                        if (ArrayUtils.isNotEmpty(contractModels)) {
                            mSelectedContracts.addAll(contractModels);
                        }
                        mContractAdapter.notifyDataSetChanged();
                        mContractCount.setText("已选择" + mSelectedContracts.size() + "个合同");
                    }
                });
            }
        });

        // The first page is requested right away, with the loading dialog shown on top.
        showLoading();
        refresh();
    }

    /**
     * Routes a page request to the source for the current state: the customer's contracts when a
     * customer id is set, otherwise the call for mListType. Each loader appends to mContracts, so
     * starting over needs the list cleared first, as refresh does.
     */
    private void loadPage() {
        if (mCustomerId != 0) {
            loadCustomerContracts();
        } else {
            switch (mListType) {
                case TYPE_MY_CONTRACT:
                    loadAllContracts();
                    break;
                case TYPE_ME_RESPONSE_CONTRACT:
                    loadOwnedContracts();
                    break;
                case TYPE_ME_JOINT_CONTRACT:
                    loadJointContracts();
                    break;
                case TYPE_SUB_CONTRACT:
                    searchSubContract();
                    break;
            }

        }
    }

    /**
     * Returns whether a contract with the same id is already picked. On a match the stored entry
     * is replaced with the given instance, so the selection then holds the object from the current
     * page.
     */
    private boolean replaceIfSelected(ContractModel contractModel) {
        int size = mSelectedContracts.size();
        for (int i = 0; i < size; i++) {
            if (mSelectedContracts.get(i).id == contractModel.id) {
                mSelectedContracts.set(i, contractModel);
                return true;
            }
        }
        return false;
    }

    /**
     * Clearing the rows first makes the next request go out with offset 0.
     */
    private void refresh() {
        mContracts.clear();
        mRefreshView.setState(1);
        mRefreshView.setRefreshing(true);
        loadPage();
    }

    /**
     * Removes the first entry with a matching id. The loop breaks right after removing, because
     * going on with a for-each over a list that was just changed would throw
     * ConcurrentModificationException.
     */
    private void removeSelected(ContractModel contractModel) {
        for (ContractModel contract : mSelectedContracts) {
            if (contract.id == contractModel.id) {
                mSelectedContracts.remove(contract);
                break;
            }
        }
    }

    /**
     * The "my contracts" category maps to the ALL list type of the API.
     */
    private void loadAllContracts() {
        loadContracts("ALL");
    }

    /**
     * Requests one page of listType contracts that match the current keyword, using the default
     * filter condition with its item set to the keyword.
     */
    private void loadContracts(final String listType) {
        final String keyword = mSearchKeyword;
        final int sentType = mListType;
        CrmFilterCondition condition = FilterUtils.createDefaultCondition();
        condition.item = keyword;
        // The offset is the number of rows already shown, with 20 rows per page. Example: after
        // two full pages, 40 rows are shown, so load-more asks for 20 rows from offset 40.
        ContractApiController.loadMyFilteredContracts(this, listType, mContracts.size(), 20, condition,
                new ContractApiController.ContractApiCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        dismissLoading();
                        // Each request remembers the keyword and category it was sent with. If
                        // either has changed since, this reply belongs to an older request and is
                        // dropped, so it can't mix into the list the newer request is filling. The
                        // loading dialog is dismissed before this check, so it closes even for a
                        // dropped reply.
                        if (!TextUtils.equals(keyword, mSearchKeyword) || sentType != mListType) {
                            return;
                        }
                        List<ContractModel> contractModelList = (List<ContractModel>) data;
                        // A non-empty page is appended. An empty page after earlier pages sets
                        // refresh-view state 2, while an empty first page leaves the list empty
                        // and showEmptyView takes over.
                        if (ArrayUtils.isNotEmpty(contractModelList)) {
                            mContracts.addAll(contractModelList);
                            mRefreshView.setState(1);
                        }
                        if (contractModelList.isEmpty() && !mContracts.isEmpty()) {
                            mRefreshView.setState(2);
                        }
                        mRefreshView.setRefreshing(false);
                        showEmptyView();
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        // Rows loaded before the failure stay in the list; only the spinner and
                        // the dialog are closed.
                        App.showToast(errorMessage);
                        mRefreshView.setRefreshing(false);
                        dismissLoading();
                    }
                });
    }

    private void loadJointContracts() {
        loadContracts("JOINT");
    }

    /**
     * Loads a page of the given customer's contracts; the reply is a map whose "contracts" entry
     * holds the rows. Only the keyword is compared with the current one, since mListType plays no
     * part in this request, and the search item is hidden in this mode.
     */
    private void loadCustomerContracts() {
        final String keyword = mSearchKeyword;
        ContractApiController.loadCustomerContracts(this, mCustomerId, mContracts.size(), 20,
                new ContractApiController.ContractApiCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        HashMap<String, Object> entry = (HashMap<String, Object>) data;
                        ArrayList<ContractModel> contractsList = (ArrayList<ContractModel>) entry.get("contracts");
                        if (!TextUtils.equals(keyword, mSearchKeyword)) {
                            return;
                        }
                        if (ArrayUtils.isNotEmpty(contractsList)) {
                            mContracts.addAll(contractsList);
                            mRefreshView.setState(1);
                        }
                        if (contractsList.isEmpty() && !mContracts.isEmpty()) {
                            mRefreshView.setState(2);
                        }
                        dismissLoading();
                        mRefreshView.setRefreshing(false);
                        showEmptyView();
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        Toast.makeText(SelectContractsActivity.this, errorMessage, Toast.LENGTH_SHORT)
                                .show();
                        mRefreshView.setRefreshing(false);
                        mRefreshView.setState(1);
                        dismissLoading();
                    }
                });
    }

    private void loadOwnedContracts() {
        loadContracts("OWNED");
    }

    /**
     * Opens the screen with the picks held in an associate value. No extras are set, so onCreate
     * falls back to customer id 0, multi-select and TYPE_ALL.
     */
    public static void runActivity(Context context, ContractAssociateType data) {
        Intent intent = new Intent(context, SelectContractsActivity.class);
        App.putData(SelectContractsActivity.class,
                ContractModel.convertAssociate2(data.data));
        context.startActivity(intent);
    }

    /**
     * Uses the same paging and reply-matching rules as loadContracts, but for subordinates'
     * contracts, through a separate call that takes no list-type string.
     */
    private void searchSubContract() {
        final String keyword = mSearchKeyword;
        final int sentType = mListType;
        CrmFilterCondition condition = FilterUtils.createDefaultCondition();
        condition.item = keyword;
        ContractApiController.loadSubFilteredContracts(this, mContracts.size(), 20, condition,  new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissLoading();
                if (!TextUtils.equals(keyword, mSearchKeyword) || sentType != mListType) {
                    return;
                }
                List<ContractModel> contractModelList = (List<ContractModel>) data;
                if (ArrayUtils.isNotEmpty(contractModelList)) {
                    mContracts.addAll(contractModelList);
                    mRefreshView.setState(1);
                }
                if (contractModelList.isEmpty() && !mContracts.isEmpty()) {
                    mRefreshView.setState(2);
                }
                mRefreshView.setRefreshing(false);
                showEmptyView();
            }

            @Override
            public void onFail(String errorMessage) {
                App.showToast(errorMessage);
                mRefreshView.setRefreshing(false);
                dismissLoading();
            }
        });
    }

    /**
     * The empty view appears only when no rows are loaded; its image and text show "no contracts"
     * or "no search results" depending on whether a keyword is set.
     */
    private void showEmptyView() {
        if (mContracts.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            ImageView emptyImage = mEmptyView.findViewById(R.id.empty_image);
            TextView emptyTitle = mEmptyView.findViewById(R.id.tv_empty_title);
            if (TextUtils.isEmpty(mSearchKeyword)) {
                emptyImage.setImageResource(R.drawable.crm_empty_contract);
                emptyTitle.setText("暂无合同");
            } else {
                emptyImage.setImageResource(R.drawable.crm_empty_search);
                emptyTitle.setText("没有相关搜索结果");
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_associate_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setTitle("搜索合同");
        // Search is offered only in category mode; a customer's list is never filtered by keyword
        // here.
        searchItem.setVisible(mCustomerId == 0);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing, because the list already follows each change of the
                // text.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Callbacks with unchanged text are ignored, so only a real change clears the rows
                // and reloads from offset 0. Returning false keeps the SearchView's default
                // handling.
                if (TextUtils.equals(mSearchKeyword, String.valueOf(newText))) {
                    return false;
                }
                mSearchKeyword = String.valueOf(newText);
                refresh();
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Confirming converts the picks into an associate value, posts it on the default EventBus
        // and closes the screen.
        if (item.getItemId() == R.id.ok) {
            AssociateType associateType = new ContractAssociateType();
            associateType.setDataList(ContractModel.convertAssociate(mSelectedContracts));
            AssociateEvent event = new AssociateEvent(associateType);
            EventBus.getDefault().post(event);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the screen with preselected contracts and explicit settings: customerId 0 selects
     * category mode, mode is SINGLE_MODE or MULTIPLY_MODE, and fix_type is TYPE_ALL or one fixed
     * category.
     */
    public static void runActivity(Context context, List<ContractModel> contractModels, long customerId, int mode, int fix_type) {
        Intent intent = new Intent(context, SelectContractsActivity.class);
        App.putData(SelectContractsActivity.class, contractModels);
        intent.putExtra(CUSTOMER_ID, customerId);
        intent.putExtra(MODE, mode);
        intent.putExtra(FIX_TYPE, fix_type);
        context.startActivity(intent);
    }
}
