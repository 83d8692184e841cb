/*
 * Lists carriers page by page, with pull-to-refresh, load-more, a three-column sort and a search
 * menu entry. loadCarriers sends the current sortField and sortRule with a page of 20 starting at
 * the given offset. Its callback passes the items to showCarriers, which replaces the shared
 * carriers list on the first page and appends to it otherwise. The same list backs the adapter, so
 * its size is also the offset for the next page. A refresh and every sort click reload from offset
 * 0.
 */
package com.pelvara.app.oa.shishan.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.shishan.adapter.CarrierAdapter;
import com.pelvara.app.oa.shishan.model.CarrierModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarrierListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;
    private BaseRecyclerAdapter adapter;
    /**
     * Backing list handed to CarrierAdapter; only showCarriers changes its contents.
     */
    private List<CarrierModel> carriers = new ArrayList<>();
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvArea)
    TextView tvArea;
    @BindView(R.id.tvTax)
    TextView tvTax;

    /**
     * When both are empty the list is unordered; they are sent as request parameters even when
     * empty.
     */
    private String sortField = "";
    private String sortRule = "";

    /**
     * An offset of 0 marks the first page, which makes showCarriers clear the existing rows.
     */
    private void loadCarriers(final int offset) {
        mSwipeRefreshView.showLoading();

        GetRequest request = PelvaraRestClient.get("api/work/carrier/list");
        request.tag(this);
        request.params("orderByField", sortField);
        request.params("orderByRule", sortRule);
        request.params("limit", String.valueOf(20));
        request.params("offset", String.valueOf(offset));
        request.execute(new WbgResponseCallback<WbgResponse<WbgListModel<CarrierModel>>>() {

            @Override
            public void onFinish() {
                // Dismisses the loading state that loadCarriers showed at its start.
                mSwipeRefreshView.dissmissLoading();
            }

            @Override
            public void onSuccess(WbgResponse<WbgListModel<CarrierModel>> response) {
                WbgListModel<CarrierModel> model = response.data;
                // With no data, the list and the empty view are left unchanged.
                if (model == null) {
                    return;
                }
                // The toast appears only for an empty first page; an empty later page just means
                // there are no more rows.
                if (offset == 0 && model.items.size() == 0) {
                    showToast(R.string.list_empty_no_data_text);
                }
                showCarriers(offset == 0, model.items);
            }

            @Override
            public void onCacheSuccess(WbgResponse<WbgListModel<CarrierModel>> response) {
                // A cached response is handled like a network one for the first page only. The
                // first page may arrive twice, and clearing at offset 0 keeps rows from doubling.
                if (offset == 0) {
                    onSuccess(response);
                }
            }
        });
    }

    private void showCarriers(boolean isFirstPage, List<CarrierModel> items) {
        mSwipeRefreshView.setRefreshing(false);
        mSwipeRefreshView.setState(2);

        // Clearing only on the first page lets load-more append; for example, 20 rows plus a later
        // page of 7 gives 27.
        if (isFirstPage) {
            carriers.clear();
        }
        carriers.addAll(items);
        adapter.notifyDataSetChanged();
        // The empty view follows the total number of rows held, so an empty later page does not
        // show it while earlier rows remain.
        mEmptyView.setVisibility(carriers.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void initView() {
        setTitle("载体信息");
        initToolbar();

        mEmptyView = findViewById(R.id.empty_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CarrierAdapter(this, carriers);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        setEmptyView();
        // The empty view starts hidden until the first response decides whether it shows.
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrier_list);
        ButterKnife.bind(this);
        initView();

        loadCarriers(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_announcement, menu);
        menu.findItem(R.id.search).setVisible(true);
        return true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onLoad() {
        // The offset is the number of rows already held; for example, after two full pages of 20,
        // the next request asks for offset 40.
        loadCarriers(carriers.size());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.search) {
            setBooleanIsSearch(true);
            Router.Builder builder = Router.newBuilder(this);
            builder.setUrl("wbg://work/searchbytype");
            // The type parameter is a fixed value passed on to the search route.
            builder.putParam("type", String.valueOf(13));
            builder.open();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Clicking the same column again cycles asc -> desc -> unsorted
    @OnClick({R.id.tvName, R.id.tvArea, R.id.tvTax})
    public void onOrderByFieldClick(View view) {
        // All three headers are reset to the neutral icon first; only the clicked one then gets
        // the asc or desc icon.
        tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.contract_amount_nomal_icon, 0);
        tvArea.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.contract_amount_nomal_icon, 0);
        tvTax.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.contract_amount_nomal_icon, 0);
        TextView textView = null;
        // lastField decides whether this click continues the clicked column's cycle or starts a
        // new one.
        String lastField = sortField;
        if (view.getId() == R.id.tvName) {
            sortField = "name";
            textView = tvName;
        } else if (view.getId() == R.id.tvArea) {
            sortField = "buildSpace";
            textView = tvArea;
        } else if (view.getId() == R.id.tvTax) {
            sortField = "allTax";
            textView = tvTax;
        }
        // Example: clicking tvArea while sorted by name asc starts buildSpace at asc, a second
        // click gives desc, and a third clears both field and rule, so all icons stay neutral and
        // the list is unsorted. A fourth click starts again at asc, because lastField is then
        // empty.
        if (lastField.equals(sortField)) {
            if (sortRule.equals("")) {
                sortRule = "asc";
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.contract_amount_asc_icon, 0);
            } else if (sortRule.equals("asc")) {
                sortRule = "desc";
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.contract_amount_desc_icon, 0);
            } else if (sortRule.equals("desc")) {
                sortRule = "";
                sortField = "";
            }
        } else {
            sortRule = "asc";
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.contract_amount_asc_icon, 0);
        }
        // Every sort click reloads from offset 0, so the clear in showCarriers replaces the rows
        // with the new order.
        loadCarriers(0);
    }

    @Override
    public void onRefresh() {
        loadCarriers(0);
    }

    /**
     * Fills the shared empty view with this screen's image and texts.
     */
    protected void setEmptyView() {
        ((ImageView) findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_announcement);
        ((TextView) findViewById(R.id.tv_empty_title)).setText("暂无载体信息");
        ((TextView) findViewById(R.id.tv_empty_hint)).setText("还没有载体信息内容哦~");
    }
}
