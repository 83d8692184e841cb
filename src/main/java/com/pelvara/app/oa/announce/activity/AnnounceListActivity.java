/*
 * Shows a paged list of announcements, filtered to one type when a deep-link intent supplies it.
 * initData loads the first 20 items, from cache first and then from the network, and replaces the
 * list. onLoad asks for the next page with the current item count as offset and appends it. Both
 * paths end in refreshList, which owns the items list that the adapter displays. Pull-to-refresh
 * and an OnRefreshEvent posted on EventBus both rerun initData. Admin users get a button that
 * opens the create screen, and the search menu item opens a search route that carries the type
 * filter.
 */
package com.pelvara.app.oa.announce.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.adapter.AnnouncementListAdapter;
import com.pelvara.app.oa.announce.event.OnRefreshEvent;
import com.pelvara.app.oa.announce.model.AnnounceListItem;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.calrovel.wbg.ContextUtil;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告列表页
 */
public class AnnounceListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * These views are bound by ButterKnife.bind in onCreate, which must run before initView
     * touches them.
     */
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.fab)
    View mFab;

    @BindView(R.id.empty_view)
    View mEmptyView;
    /**
     * The adapter is built over the same items list, so changes to items appear once
     * notifyDataSetChanged runs.
     */
    private BaseRecyclerAdapter adapter;
    private List<AnnounceListItem> items = new ArrayList<>();
    /**
     * These are set only when the launching intent has is_deep_link_flag. Otherwise both stay null
     * and the list is unfiltered.
     */
    private String annTypeId, annTypeName;

    /**
     * When isRefresh is true the data replaces the list (first page); when false it is appended
     * (later pages). Either way the refresh spinner is stopped and the view state is reset before
     * the data changes.
     */
    private void refreshList(boolean isRefresh, List<AnnounceListItem> data) {
        mSwipeRefreshView.setRefreshing(false);
        mSwipeRefreshView.setState(2);
        if (isRefresh) {
            // 刷新数据
            items.clear();
        }
        items.addAll(data);
        adapter.notifyDataSetChanged();
        // The empty view depends on the merged list. For example, a refresh that returns zero
        // items clears the old ones, shows this view, and also triggers the toast in initData.
        mEmptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void initData() {
        mSwipeRefreshView.showLoading();
        JSONObject jsonObject = new JSONObject();
        // The offset is always 0 here because initData always reloads from the first page.
        JsonHelp.put(jsonObject, "offset", String.valueOf(0));
        JsonHelp.put(jsonObject, "limit", String.valueOf(20));
        // A selected type is sent as a one-element array under annTypeIds, and without one the
        // request has no type filter.
        if (!TextUtils.isEmpty(annTypeId)) {
            JSONArray array = new JSONArray();
            JsonHelp.append(array, annTypeId);
            JsonHelp.put(jsonObject, "annTypeIds", array);
        }
        // The cache key follows the type filter, and with FIRST_CACHE_THEN_REQUEST a stored response can arrive
        // before the network one.
        PostRequest request = PelvaraRestClient.post("announcements/list")
                .tag(this)
                .body(jsonObject.toString());
        request.cacheKey(TextUtils.isEmpty(annTypeId) ? "announcements_list_cache" : "announcements_list_cache_" + annTypeId);
        request.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        request.execute(new WbgResponseCallback<WbgResponse<WbgListModel<AnnounceListItem>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<AnnounceListItem>> response) {
                WbgListModel<AnnounceListItem> data = response.data;
                if (data != null) {
                    // With zero items a toast appears, but refreshList still runs so that old rows
                    // are cleared.
                    if (data.items.size() == 0) {
                        showToast(R.string.list_empty_no_data_text);
                    }
                    refreshList(true, data.items);
                }
            }

            @Override
            public void onCacheSuccess(WbgResponse<WbgListModel<AnnounceListItem>> response) {
                // A cached response goes through the same path, so the list can be replaced twice,
                // first from cache and then from the network.
                onSuccess(response);
            }

            @Override
            public void onFinish() {
                mSwipeRefreshView.dissmissLoading();
            }
        });
    }

    private void initView() {
        if (!TextUtils.isEmpty(annTypeName)) {
            setTitle(annTypeName);
        } else {
            setTitle("公告");
        }
        initToolbar();
        UserObj user = ContactDoc.getCurrentUser();
        // The create button is made visible and given its click handler only for these two kinds
        // of user.
        if (user.isAdmin() || user.isAnnounceAdmin()) {
            mFab.setVisibility(View.VISIBLE);
            mFab.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // 已指定分类时，创建公告默认选中该分类
                    if (!TextUtils.isEmpty(annTypeId) && !TextUtils.isEmpty(annTypeName)) {
                        AnnouncementCreateActivity.runActivity(AnnounceListActivity.this, annTypeId, annTypeName);
                    } else {
                        AnnouncementCreateActivity.runActivity(AnnounceListActivity.this);
                    }
                    // The create screen slides up while this one stays in place.
                    overridePendingTransition(ContextUtil.getAnimId("push_up_in"), ContextUtil.getAnimId("no_anim"));
                }
            });
        }
        mEmptyView = findViewById(R.id.empty_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AnnouncementListAdapter(this, items);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        // refreshList notifies the inner adapter, not this header/footer wrapper.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        setEmptyView();
        // The empty view stays hidden until refreshList decides from the loaded items.
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_list);
        ButterKnife.bind(this);
        // This registration is paired with unregister in onDestroy, and onEvent(OnRefreshEvent)
        // receives the posts.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // The type filter is read only for deep-link launches, so other launches list every
        // announcement.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            annTypeId = intent.getStringExtra("annTypeId");
            annTypeName = intent.getStringExtra("annTypeName");
        }

        // initView must run before initData, because the response path uses the adapter and views
        // set up there.
        initView();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_announcement, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setVisible(true);
        return true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reloads from the first page whenever an OnRefreshEvent is posted.
     */
    public void onEvent(OnRefreshEvent event) {
        initData();
    }

    @Override
    public void onLoad() {
        JSONObject jsonObject = new JSONObject();
        // The offset is the number of items already shown. For example, after two pages of 20 it
        // asks for offset 40.
        JsonHelp.put(jsonObject, "offset", String.valueOf(items.size()));
        JsonHelp.put(jsonObject, "limit", String.valueOf(20));
        if (!TextUtils.isEmpty(annTypeId)) {
            JSONArray array = new JSONArray();
            JsonHelp.append(array, annTypeId);
            JsonHelp.put(jsonObject, "annTypeIds", array);
        }
        // Unlike initData, no cache key or cache mode is set for the paging request.
        PostRequest request = PelvaraRestClient.post("announcements/list")
                .tag(this)
                .body(jsonObject.toString());
        request.execute(new WbgResponseCallback<WbgResponse<WbgListModel<AnnounceListItem>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<AnnounceListItem>> response) {
                WbgListModel<AnnounceListItem> data = response.data;
                if (data != null) {
                    // The page is appended, and a response with null data leaves the list as it
                    // was.
                    refreshList(false, data.items);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.search) {
            setBooleanIsSearch(true);
            Map<String, String> params = new HashMap<String, String>();
            // The search route gets a fixed type value, plus the current filter only when both its
            // id and its name are known.
            params.put("type", String.valueOf(4));
            if (!TextUtils.isEmpty(annTypeId) && !TextUtils.isEmpty(annTypeName)) {
                params.put("annTypeId", annTypeId);
                params.put("annTypeName", annTypeName);
            }

            Router.Builder builder = Router.newBuilder(this);
            builder.setUrl("wbg://work/searchbytype");
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.putParam(param.getKey(), param.getValue());
            }
            builder.open();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        initData();
    }

    /**
     * Fills the shared empty-view layout with an announcement-specific image, title and hint.
     */
    protected void setEmptyView() {
        ((ImageView) findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_announcement);
        ((TextView) findViewById(R.id.tv_empty_title)).setText("暂无公告");
        ((TextView) findViewById(R.id.tv_empty_hint)).setText("还没有公告内容哦~");
    }

}
