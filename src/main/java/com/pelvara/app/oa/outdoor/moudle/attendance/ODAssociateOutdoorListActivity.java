/*
 * Lets the user pick outdoor records from a paged, searchable server list and returns the picks
 * through EventBus. runActivity packs the records already chosen and an edit flag into the intent.
 * onCreate reads them back, wires up the title, selection counter, list and empty view, then
 * requests the first page. Pull-to-refresh, the category selector and search text all reset the
 * offset and call loadData, which posts to outdoor/list and either replaces or extends
 * outdoorItems. Tapping a row toggles it in selectedItems by id, and the confirm menu item
 * converts that list into an AssociateEvent, posts it and finishes.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.OutdoorAssociateType;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.app.oa.outdoor.moudle.attendance.adapter.ODAssociateOutdoorAdapter;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.JsonHelp;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ODAssociateOutdoorListActivity extends BaseOrientationActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.custom_title)
    TextView mTitleView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;
    @BindView(R.id.sum_layout)
    View mSumLayout;
    @BindView(R.id.sum_select)
    TextView mSumView;
    private ODAssociateOutdoorAdapter adapter;
    private String keyword;//关键词
    private boolean editMode = false;
    /**
     * Number of rows loaded so far, sent as the next page's offset; refresh sets it back to 0.
     */
    private int offset = 0;
    /**
     * Sent as outdoorType in each request; set from the selector's item type, 0 to 2, and starts
     * at 0.
     */
    private int category = 0;
    private List<OutdoorListItem> outdoorItems = new ArrayList<>();
    private List<OutdoorListItem> selectedItems = new ArrayList<>();

    private void initEmptyView() {
        mEmptyView.setImage(R.drawable.empty_outdoor);
        mEmptyView.setTitle("暂无外勤");
        mEmptyView.setMessage("");
    }

    private void initRecyclerView() {
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds these two lists by reference, so every change to them here is followed
        // by notifyDataSetChanged.
        adapter = new ODAssociateOutdoorAdapter(this, outdoorItems, selectedItems);
        adapter.setOnItemClickListener(new ODAssociateOutdoorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                OutdoorListItem item = outdoorItems.get(position);
                // 如果选中，则移除
                if (!removeSelectedItem(item)) {// 不存在，添加
                    selectedItems.add(item);
                }
                adapter.notifyDataSetChanged();

                // Shows the selection count, e.g. three picks give 已选择3个外勤.
                mSumView.setText(String.format("已选择%s个外勤", selectedItems.size()));
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    private void initSumView() {
        mSumView.setText(String.format("已选择%s个外勤", selectedItems.size()));
        mSumLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Opens a review of the current picks; the list confirmed there replaces the
                // contents of selectedItems.
                ShowSelectedOutdoorActivity.runActivity(ODAssociateOutdoorListActivity.this, selectedItems, true,
                        new ShowSelectedOutdoorActivity.OnConfirmCallback() {
                            @Override
                            public void onConfirm(List<OutdoorListItem> items) {
                                // Clears and refills in place instead of reassigning, so the
                                // adapter keeps seeing the same list object.
                                selectedItems.clear();
                                if (ArrayUtils.isNotEmpty(items)){
                                    selectedItems.addAll(items);
                                }
                                adapter.notifyDataSetChanged();
                                mSumView.setText(String.format("已选择%s个外勤", selectedItems.size()));
                            }
                        });
            }
        });
    }

    private void initTitle() {
        // Outside edit mode the screen gets a fixed title and no category selector.
        if (!editMode) {
            setTitle("关联外勤");
            return;
        }
        setTitle("");
        mTitleView.setText("我的外勤");
        List<CategorySelector.CategoryItem> categoryItems = new ArrayList<>();
        categoryItems.add(new CategorySelector.CategoryItem(0, "我的外勤"));
        categoryItems.add(new CategorySelector.CategoryItem(1, "外勤签到"));
        categoryItems.add(new CategorySelector.CategoryItem(2, "签入签出"));

        CategorySelector selector = new CategorySelector(this, mTitleView, categoryItems, new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int type, String message) {
                mTitleView.setText(message);

                // A new category restarts paging from offset 0 with the loading spinner shown.
                category = type;
                mSwipeRefreshView.showLoading();
                onRefresh();
            }
        });
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(selector.getCurrentName());
    }

    /**
     * 判断是否存在于已选项中，存在即移除
     */
    private boolean removeSelectedItem(OutdoorListItem item) {
        for (OutdoorListItem selectedItem : selectedItems) {
            // Matches by id rather than identity, so items that came in through the intent match
            // the row objects fetched from the server.
            if (selectedItem != null && item != null && selectedItem.id == item.id) {
                // Returning right after remove keeps the for-each loop from touching the changed
                // list, which would throw ConcurrentModificationException.
                selectedItems.remove(selectedItem);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRefresh() {
        // Offset goes to 0 before loading so the first page is requested and the list is replaced,
        // not extended.
        offset = 0;
        loadData(true);
    }

    @Override
    public void onLoad() {
        // Keeps the current offset to fetch the page after the rows already shown.
        loadData(false);
    }


    private void initView() {
        initTitle();
        initSumView();
        initRecyclerView();
        initEmptyView();
    }

    public static void runActivity(Context context, OutdoorAssociateType type, boolean isEdit) {
        Intent intent = new Intent(context, ODAssociateOutdoorListActivity.class);
        // The converted records travel as a Serializable extra under outdoorAssociates, which
        // onCreate reads back as the starting selection.
        intent.putExtra("outdoorAssociates", (Serializable) OutdoorListItem.convertAssociate2(type.data));
        intent.putExtra("isEdit", isEdit);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_associate_outdoor_list_activity);
        ButterKnife.bind(this);

        initToolbar();
        // Must run before initView, because the adapter built there captures this list object and
        // later code only changes its contents.
        selectedItems = (List<OutdoorListItem>) getIntent().getSerializableExtra("outdoorAssociates");
        // Defaults to false when the extra is missing.
        editMode = getIntent().getBooleanExtra("isEdit", editMode);

        initView();

        mSwipeRefreshView.showLoading();
        onRefresh();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_associate_list_menu, menu);
        MenuItem item = menu.findItem(R.id.ok);
        item.setIcon(R.drawable.ic_check_black);
        item = menu.findItem(R.id.action_search);
        item.setIcon(R.drawable.ic_search_black);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Skips reloading when the text is unchanged; otherwise it stores the new text and
                // restarts from the first page.
                if (TextUtils.equals(keyword, String.valueOf(newText))){// 只有在关键字不同的情况才加载数据请求
                    return false;
                }
                keyword = String.valueOf(newText);
                mSwipeRefreshView.showLoading();
                onRefresh();
                return false;
            }
        });

        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHint("搜索外勤");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            OutdoorAssociateType outdoorAssociateType = new OutdoorAssociateType();
            // Converts the picks back into associate data and broadcasts them; subscribers to
            // AssociateEvent receive the result.
            outdoorAssociateType.setDataList(OutdoorListItem.convertAssociate(selectedItems));
            AssociateEvent event = new AssociateEvent(outdoorAssociateType);
            EventBus.getDefault().post(event);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Edit mode makes the confirm and search items visible; otherwise their visibility stays
        // as inflated.
        if (editMode) {
            menu.findItem(R.id.ok).setVisible(true);
            menu.findItem(R.id.action_search).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 获取外勤数据列表
     */
    private void loadData(final boolean reset) {
        JSONObject params = new JSONObject();
        // Request body: fixed type 1, pages of 20, the current offset and the category as
        // outdoorType; title is added only for a non-empty keyword.
        JsonHelp.put(params, "type", 1);
        JsonHelp.put(params, "limit", 20);
        JsonHelp.put(params, "offset", offset);
        JsonHelp.put(params, "outdoorType", category);
        if (!TextUtils.isEmpty(keyword)) {
            JsonHelp.put(params, "title", keyword);
        }
        PostRequest request = (PostRequest) PelvaraRestClient.post("outdoor/list");
        request.tag(this);
        request.body(params.toString());
        request.execute(new WbgResponseCallback<WbgResponse<WbgListModel<OutdoorListItem>>>() {

                    @Override
                    public void onError(String errorCode, String errorMessage) {

                        // On error the rows already loaded are kept and the empty view is shown.
                        mEmptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Clears both the loading spinner and the pull-to-refresh indicator.
                        mSwipeRefreshView.dissmissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        mSwipeRefreshView.setState(2);
                    }

                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<OutdoorListItem>> response) {
                        WbgListModel<OutdoorListItem> listModel = response.data;

                        // A reset replaces the rows; a paging load appends to them.
                        if (reset) outdoorItems.clear();
                        outdoorItems.addAll(listModel.items);
                        // Offset follows the row count, e.g. two pages of 20 give 40 for the next
                        // onLoad.
                        offset = outdoorItems.size();

                        adapter.notifyDataSetChanged();
                        // The empty view shows only when no rows are loaded after this response.
                        if (outdoorItems.isEmpty()) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                        }
                    }
                });
    }
}
