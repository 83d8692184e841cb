/*
 * Searches the user's contacts by a typed keyword and shows the matches in pages in a
 * swipe-refresh list. A text change, a pull-to-refresh or an OnContactListChangedEvent clears the
 * shared contacts list and requests the first page. A scroll-to-load request asks for the next
 * page, using the current list size as the offset and 20 as the page size. A response whose
 * keyword is no longer the current one is dropped, so fast typing cannot mix results from
 * different keywords.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmContactAdapter;
import com.pelvara.app.oa.crm.controller.ContactApiController;
import com.pelvara.app.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CrmContactSearchActivity extends RootActivity
        implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView   mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView             mRecyclerView;
    @BindView(R.id.et_search)
    ClearEditText            mEditText;
    @BindView(R.id.view_hint)
    View mHintView;
    /**
     * Placeholder shown when a finished search leaves no contacts; set up by initEmptyView before
     * any search can run.
     */
    private View             emptyView;
    /**
     * Latest text from the search box, written by the text watcher and compared in callbacks
     * against the keyword each request was sent with.
     */
    private String           keyword;
    /**
     * Same list instance the adapter and click handler read; it is only cleared and appended,
     * never reassigned, so both always see current rows.
     */
    private List<ContactModel> contacts = new ArrayList<>();

    /**
     * Reuses the layout's empty view with the search-empty image and a "no related results" title,
     * and hides its secondary hint line.
     */
    private void initEmptyView() {
        emptyView = findViewById(R.id.empty_view);
        ((ImageView) (emptyView.findViewById(R.id.empty_image)))
                .setImageResource(R.drawable.crm_empty_search);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("没有相关搜索结果");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
    }

    public static Intent buildIntent(Context context) {
        return new Intent(context, CrmContactSearchActivity.class);
    }

    private void initData() {
        CrmContactAdapter adapter = new CrmContactAdapter(this, contacts);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the contact screen for the tapped row by looking up that row's id in the
                // shared contacts list.
                Intent intent = CrmContactActivity.getIntent(CrmContactSearchActivity.this,
                        contacts.get(position).getId());
                startActivity(intent);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    private void initView() {
        initToolbar();
        mEditText.setVisibility(View.VISIBLE);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the box, restarts the search from offset 0, so
                // each keystroke issues its own request.
                keyword = String.valueOf(s);
                refreshData();
            }
        });
        initEmptyView();
    }

    /**
     * With an empty keyword it skips the request, empties the list and shows the hint view
     * instead. Otherwise it requests a page starting at contacts.size(), which is 0 right after
     * refreshData and 20 after one full page has loaded.
     */
    public void getContactList() {
        if (TextUtils.isEmpty(keyword)) {
            contacts.clear();
            mSwipeRefreshView.setState(1);
            mSwipeRefreshView.setRefreshing(false);
            mHintView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            return;
        }else {
            mHintView.setVisibility(View.GONE);
        }
        // Captured so the callback can tell whether the user typed something else while this
        // request was in flight.
        final String searchKeyword = keyword;
        CrmFilterCondition condition = new CrmFilterCondition();
        condition.orderField = "name";
        condition.orderDirection = "ASC";
        condition.item = searchKeyword;
        // Requests contacts in scope "ALL" matching the keyword, sorted by name ascending, with
        // offset contacts.size() and page size 20.
        ContactApiController.filterMyContacts(this, condition, "ALL",
                contacts.size(), 20, new CrmApiCallback() {
                    @Override
                    public void onError(final String errorMsg) {
                        // Only the spinner and a toast change; contacts keep their rows, so the
                        // next load resumes at the same offset.
                        mSwipeRefreshView.setRefreshing(false);
                        App.showToast(errorMsg);
                    }

                    @Override
                    public void onResult(Object... results) {
                        //关键字已变化 忽略旧结果
                        if (!TextUtils.equals(searchKeyword, keyword)) {
                            return;
                        }
                        final List<ContactModel> data = (List<ContactModel>) results[0];
                        // A non-empty page is appended and the state set to 1; an empty page after
                        // earlier rows sets state 2 for no more data; an empty first page leaves
                        // the state as it is and the empty view appears.
                        if (!data.isEmpty()) {
                            contacts.addAll(data);
                            mSwipeRefreshView.setState(1);
                        } else if (data.isEmpty() && !contacts.isEmpty()) {
                            //没有更多数据
                            mSwipeRefreshView.setState(2);
                        }
                        mSwipeRefreshView.setRefreshing(false);
                        emptyView.setVisibility(ArrayUtils.isNotEmpty(contacts) ? View.GONE : View.VISIBLE);
                    }

                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before initView and initData, because both attach listeners to the
        // bound fields.
        setContentView(R.layout.activity_crm_contact_search);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy so events stop reaching the finished activity.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(OnContactListChangedEvent event){
        //列表状态发生变化 需要刷新
        refreshData();
    }

    @Override
    public void onLoad() {
        getContactList();
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Resets the list and the load state before fetching, so getContactList sends offset 0.
     */
    public void refreshData(){
        contacts.clear();
        mSwipeRefreshView.setState(1);
        getContactList();
    }
}
