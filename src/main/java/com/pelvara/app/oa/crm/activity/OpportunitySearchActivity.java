/*
 * Runs a live opportunity search. Each edit of the search box clears the results and fetches the
 * first page for the new keyword. Scrolling to the end fetches the next page at the current list
 * size, 20 rows at a time. A request serial number and the captured keyword let responses from
 * superseded searches be dropped. Long-pressing a row offers deletion when permitted. A successful
 * delete posts change events, which this activity also receives, and that triggers a fresh search.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmOpportunityAdapter;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.event.OnCrmCommentChangeEvent;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class OpportunitySearchActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.et_search)
    ClearEditText mEditText;
    @BindView(R.id.view_hint)
    View mHintView;
    private View emptyView;
    private String keyword;
    /**
     * From the "type" extra: 0 searches through getMyFeed, 1 through getSubFeed, and any other
     * value sends no request.
     */
    private int searchType;
    private List<OpportunityModel> opportunities = new ArrayList<>();
    /**
     * Incremented by every refresh. Each request captures it and ignores a success that arrives
     * after the value has moved on.
     */
    private int requestSerial;

    private void showSearchResult(List<OpportunityModel> list, String requestKeyword) {
        // Refreshing stops before the keyword check, so a dropped stale response still clears the
        // spinner.
        mSwipeRefreshView.setRefreshing(false);
        // results for an outdated keyword are dropped
        if (!TextUtils.equals(requestKeyword, keyword)) {
            return;
        }
        // A non-empty page is appended and loading stays enabled with state 1. An empty page after
        // earlier results sets state 2. An empty first page leaves the state alone, and the empty
        // view shows.
        if (ArrayUtils.isNotEmpty(list)) {
            opportunities.addAll(list);
            mSwipeRefreshView.setState(1);
        } else if (!ArrayUtils.isNotEmpty(list) && !opportunities.isEmpty()) {
            mSwipeRefreshView.setState(2);
        }
        // Judged on the accumulated list, so a later empty page does not bring the empty view back
        // over earlier results.
        emptyView.setVisibility(ArrayUtils.isNotEmpty(opportunities) ? View.GONE : View.VISIBLE);
    }

    /**
     * A blocking loading dialog covers the request; both callbacks dismiss it.
     */
    private void deleteOpportunity(long id) {
        showLoading();
        OpportunityApiController.delete(this, id, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onFailed(String reason) {
                dismissLoading();
                Toast.makeText(OpportunitySearchActivity.this, reason, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object obj) {
                dismissLoading();
                // The success payload is read as an int result code. Only 0 counts as deleted; any
                // other value just closes the loading dialog.
                int result = (int) obj;
                if (result == 0) {
                    Toast.makeText(OpportunitySearchActivity.this, "删除商机成功", Toast.LENGTH_SHORT).show();
                    // Events go out through App.post. Because this activity is registered,
                    // OnOpportunityChangedEvent also reaches onEvent here and reloads the results
                    // without the deleted row.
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

    /**
     * Keyword and serial are captured when the request starts, so the callback can tell whether
     * the search it belongs to is still current.
     */
    private void loadFilteredPage(CrmFilterCondition condition) {
        final String currentKeyword = keyword;
        final int serial = requestSerial;
        // The offset is the count already shown. For example, after two full pages the next
        // request starts at 40 with a page size of 20.
        OpportunityApiController.getMyFeed(this, condition, opportunities.size(), 20, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onFailed(String reason) {
                // Failures are not checked against the serial; they always stop refreshing, set
                // state 1 and show the reason.
                mSwipeRefreshView.setRefreshing(false);
                mSwipeRefreshView.setState(1);
                Toast.makeText(OpportunitySearchActivity.this, reason, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object obj) {
                // A refresh happened after this request began, so its page would land in a list
                // cleared for another search.
                if (serial != requestSerial) {
                    return;
                }
                List<OpportunityModel> modules = (ArrayList<OpportunityModel>) obj;
                showSearchResult(modules, currentKeyword);
            }
        });
    }

    /**
     * Same flow as loadFilteredPage but fetched through getSubFeed; the two differ only in the
     * controller call.
     */
    private void loadSearchPage(CrmFilterCondition condition) {
        final String currentKeyword = keyword;
        final int serial = requestSerial;
        OpportunityApiController.getSubFeed(this, condition, opportunities.size(), 20, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onFailed(String reason) {
                mSwipeRefreshView.setRefreshing(false);
                mSwipeRefreshView.setState(1);
                Toast.makeText(OpportunitySearchActivity.this, reason, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object obj) {
                if (serial != requestSerial) {
                    return;
                }
                List<OpportunityModel> modules = (ArrayList<OpportunityModel>) obj;
                showSearchResult(modules, currentKeyword);
            }
        });
    }

    private void initEmptyView() {
        emptyView = findViewById(R.id.empty_view);
        ImageView icon = emptyView.findViewById(R.id.empty_image);
        icon.setImageResource(R.drawable.crm_empty_search);
        TextView title = emptyView.findViewById(R.id.tv_empty_title);
        title.setText("没有相关搜索结果");
        TextView hint = emptyView.findViewById(R.id.tv_empty_hint);
        hint.setVisibility(View.GONE);
    }

    public static Intent getIntent(Context context, int type) {
        Intent intent = new Intent(context, OpportunitySearchActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * Shared by refresh and load-more; it does not clear the list itself, which is why onLoad
     * appends while refreshData starts over.
     */
    private void getOpportunityList() {
        // An empty keyword sends no request and shows the hint, so clearing the box returns to the
        // initial screen.
        if (TextUtils.isEmpty(keyword)) {
            mHintView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            mSwipeRefreshView.setRefreshing(false);
            return;
        }
        mHintView.setVisibility(View.GONE);
        // The keyword travels in the condition's item field on top of the default filter.
        CrmFilterCondition crmFilterCondition = FilterUtils.createDefaultCondition();
        crmFilterCondition.item = keyword;
        if (searchType == 0) {
            loadFilteredPage(crmFilterCondition);
        } else if (searchType == 1) {
            loadSearchPage(crmFilterCondition);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opportunity_search);
        ButterKnife.bind(this);
        // Registered before any request can start, so change events reach onEvent for the whole
        // life of the screen; onDestroy undoes it.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initData() {
        // Defaults to 1 when the launching Intent has no "type" extra.
        searchType = getIntent().getIntExtra("type", 1);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built on the same opportunities list that the callbacks append to and
        // refreshData clears.
        final CrmOpportunityAdapter opportunityAdapter = new CrmOpportunityAdapter(this, opportunities);
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(opportunityAdapter));
        opportunityAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                OpportunityModel model = opportunities.get(position);
                Intent intent = OpportunityDetailActivity.getIntent(OpportunitySearchActivity.this, model.getId());
                OpportunitySearchActivity.this.startActivity(intent);
            }
        });
        opportunityAdapter.setOnItemLongClickListener(new RecyclerViewOnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                final OpportunityModel model = opportunities.get(position);
                // Deletion needs "OPPORTUNITY_DELETE" in the row's operation list. A row without
                // it, or with no operation list, only gets a no-permission toast.
                if (model != null && model.getOperations() != null && model.getOperations().contains("OPPORTUNITY_DELETE")) {
                    PelvaraAgent.trackEvent("M10260");
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(OpportunitySearchActivity.this);
                    builder.title(model.getName());
                    builder.items("确定删除该商机");
                    builder.itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            // The dialog lists a single item, so position 0 is the only choice
                            // that deletes.
                            if (position == 0) {
                                deleteOpportunity(model.getId());
                            }
                        }
                    });
                    builder.build().show();

                } else {
                    Toast.makeText(OpportunitySearchActivity.this, R.string.crm_no_permission_delete_opportunity, Toast.LENGTH_SHORT).show();
                }
                // Returns true either way, so the long press is consumed and does not also count
                // as a click.
                return true;
            }
        });
    }

    private void initView() {
        initToolbar();
        mEditText.setVisibility(View.VISIBLE);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every change of text starts a new search, including the change that empties the
                // box.
                keyword = String.valueOf(editable);
                refreshData();
            }
        });

        initEmptyView();
    }

    /**
     * Clears results and bumps the serial before the fetch, so any request already in flight is
     * ignored when it returns.
     */
    private void refreshData() {
        opportunities.clear();
        requestSerial++;
        mSwipeRefreshView.setState(1);
        getOpportunityList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onLoad() {
        // Fetches the next page with the current keyword; the offset comes from the list size.
        getOpportunityList();
    }


    /**
     * Any opportunity change, including a deletion made from this screen, reloads the search from
     * its first page.
     */
    public void onEvent(OnOpportunityChangedEvent event) {
        refreshData();
    }
}
