/*
 * Shows a paged, pull-to-refresh list of customers held in a chosen resource pool, with a pool
 * filter menu and three sort buttons. onCreate first requests the pool list. populateFilter turns
 * that list into the filter menu and, when it is not empty, triggers the first customer load.
 * Every later reload goes through loadResources with the one shared query object. Callers first
 * change that object's id, sort type, direction or offset, and clear the customers list when
 * starting again from the first page. The static helpers give the separate listener and handler
 * classes access to the activity's private members.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.oa.adapter.CustomerResourceListAdapter;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.CustomerResourceModel;
import com.pelvara.oa.model.CrmModel.GetCustomerResourceType;
import com.pelvara.oa.net.CrmNet.CustomerListInResourceApi;
import com.pelvara.oa.net.CrmNet.CustomerResourceListApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.sdk.utils.DensityUtils;
import com.pelvara.oa.views.MenuItem;
import com.pelvara.oa.views.OptionMenu;
import com.pelvara.uicomp.widget.iconview.IconCompoundText;
import com.pelvara.uicomp.widget.refreshable.OnRefreshListener;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomerResourceActivity extends RootActivity implements View.OnClickListener,OnRefreshListener<ListView>{
    private IconCompoundText sortByModeOneButton;
    private IconCompoundText sortByModeThreeButton;
    private IconCompoundText sortByModeTwoButton;
    private TextView closeButton;
    IconCompoundText filterButton;
    RefreshableListView refreshableListView;
    ListView resourceListView;
    CustomerResourceListAdapter resourceAdapter;
    View emptyView;
    /**
     * Rebuilt by populateFilter on each call; its first entry always has id -1, the same id the
     * query starts with.
     */
    private List<MenuItem> filterItems = new ArrayList();
    /**
     * The adapter is handed this same list object, so clearing or filling it and then notifying
     * the adapter is what changes the screen. Its size also serves as the offset of the next page.
     */
    List<CustomerModel> customers = new ArrayList();
    /**
     * Sort type 1, 2 or 3, one per sort button; it starts as 2, matching the button shown as
     * selected.
     */
    private int orderType = 2;
    private int orderDirection = 2;
    /**
     * The ints are copied into the query when it is built, so later changes to orderType and
     * orderDirection must also be pushed through setOrderType and setOrderDirection, as
     * changeOrderType and toggleOrderDirection do.
     */
    GetCustomerResourceType query = new GetCustomerResourceType(-1,orderType,orderDirection,0,20);
    /**
     * Its pending callbacks and messages are dropped in onDestroy.
     */
    Handler handler = new CustomerResourceHandler(this);

    // Reloads the list from the first page for the selected resource.
    static void selectResource(CustomerResourceActivity activity, int id) {
        activity.query.setId(id);
        activity.query.setOffset(0);
        activity.customers.clear();
        activity.loadResources(activity.query);
    }

    /**
     * Forwards to the private instance method so code outside the activity can start a load with
     * any query.
     */
    static void loadResources(CustomerResourceActivity activity, GetCustomerResourceType type) {
        activity.loadResources(type);
    }

    /**
     * Forwards to the private populateFilter, which expects a list of CustomerResourceModel.
     */
    static void populateFilter(CustomerResourceActivity activity, ArrayList list) {
        activity.populateFilter(list);
    }

    // Shows the empty view and clears the list.
    static void showEmptyList(CustomerResourceActivity activity) {
        // The empty view is attached only here, so an empty result shows nothing special until
        // this runs.
        activity.resourceListView.setEmptyView(activity.emptyView);
        activity.customers.clear();
        activity.resourceAdapter.notifyDataSetChanged();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, CustomerResourceActivity.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pelvara_activity_customer_resource);
        sortByModeTwoButton = findViewById(R.id.sort_by_btn2);
        sortByModeThreeButton = findViewById(R.id.sort_by_btn3);
        sortByModeOneButton = findViewById(R.id.sort_by_btn1);
        filterButton = findViewById(R.id.filter_btn);
        // Builds a menu holding only the id -1 entry. Because the list is empty, no load starts
        // here, and filterButton must already be found before this call.
        populateFilter(new ArrayList<CustomerResourceModel>());
        refreshableListView = findViewById(R.id.resource_list);
        closeButton = findViewById(R.id.close_button);
        // Inflated without a parent; it only takes effect once showEmptyList passes it to
        // setEmptyView.
        emptyView = LayoutInflater.from(this).inflate(R.layout.pelvara_empty_list_view1, null);
        sortByModeTwoButton.setOnClickListener(this);
        sortByModeThreeButton.setOnClickListener(this);
        sortByModeOneButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        refreshableListView.setOnRefreshListener(this);
        // BOTH enables pull down, which reloads from offset 0, and pull up, which requests the
        // next page.
        refreshableListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshableListView.setLoadingDrawable(getResources().getDrawable(R.drawable.pelvara_app_logo));

        resourceAdapter = new CustomerResourceListAdapter(this,customers);
        resourceAdapter.setCallback(new CustomerResourceItemCallback(this));
        // The empty view, the divider and the adapter are set on the inner ListView, not on the
        // refreshable wrapper.
        resourceListView = ((ListView)refreshableListView.getRefreshableView());
        resourceListView.setDividerHeight(DensityUtils.dip2px(this, 10.0F));
        resourceListView.setAdapter(resourceAdapter);

        showLoading();
        // Only the pool list is requested here; customers are requested once populateFilter
        // receives pools, or when the user sorts, filters or pulls.
        CustomerResourceListApi customerResourceListApi = new CustomerResourceListApi();
        new PelvaraHttpResponseHandler(this,customerResourceListApi,new CustomerResourceListResponseListener(this));


        PelvaraRestClient.execute(customerResourceListApi);
    }

    @Override
    public void onClick(View view)
    {
        // Tapping the sort button that is already active flips the direction; tapping another
        // button switches the sort type and resets the direction.
        switch (view.getId())
        {
            case R.id.close_button:
                finish();
                break;
            default:
                break;
            case R.id.sort_by_btn2:
                if (orderType == 2) {
                    toggleOrderDirection(sortByModeTwoButton);
                }
                else
                {
                    changeOrderType(2);
                }
                break;
            case R.id.sort_by_btn3:
                if (orderType == 3)
                    toggleOrderDirection(sortByModeThreeButton);
                else {
                    changeOrderType(3);
                }
                break;
            case R.id.sort_by_btn1:
                if (orderType == 1){
                    toggleOrderDirection(sortByModeOneButton);
                } else {
                    changeOrderType(1);
                }
                break;
        }
    }

    /**
     * Type 3 starts with direction 1 and types 1 and 2 start with direction 2. For example,
     * tapping button three while type 2 is active sets direction 1, gives button three the up2
     * arrow and the selected colour, and resets the other two buttons.
     */
    private void changeOrderType(int orderType) {
        this.orderType = orderType;
        this.orderDirection = (orderType == 3 ? 1 : 2);
        // The selected button shows arrow_15 for direction 2 and arrow_up2_15 for direction 1, the
        // same mapping toggleOrderDirection uses; the unselected buttons show arrow_up_15 and the
        // normal colour.
        if (orderType == 2) {
            sortByModeTwoButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.pelvara_icon_arrow_15), null);
            sortByModeTwoButton.setTextColor(getResources().getColor(R.color.sort_selected_text));
            sortByModeThreeButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.pelvara_icon_arrow_up_15), null);
            sortByModeThreeButton.setTextColor(getResources().getColor(R.color.sort_normal_text));
            sortByModeOneButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.pelvara_icon_arrow_up_15), null);
            sortByModeOneButton.setTextColor(getResources().getColor(R.color.sort_normal_text));
        } else if (orderType == 3) {
            sortByModeTwoButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.pelvara_icon_arrow_up_15), null);
            sortByModeTwoButton.setTextColor(getResources().getColor(R.color.sort_normal_text));
            sortByModeThreeButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.pelvara_icon_arrow_up2_15), null);
            sortByModeThreeButton.setTextColor(getResources().getColor(R.color.sort_selected_text));
            sortByModeOneButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.pelvara_icon_arrow_up_15), null);
            sortByModeOneButton.setTextColor(getResources().getColor(R.color.sort_normal_text));
        } else if (orderType == 1) {
            sortByModeTwoButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.pelvara_icon_arrow_up_15), null);
            sortByModeTwoButton.setTextColor(getResources().getColor(R.color.sort_normal_text));
            sortByModeThreeButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.pelvara_icon_arrow_up_15), null);
            sortByModeThreeButton.setTextColor(getResources().getColor(R.color.sort_normal_text));
            sortByModeOneButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.pelvara_icon_arrow_15), null);
            sortByModeOneButton.setTextColor(getResources().getColor(R.color.sort_selected_text));
        }

        // A new sort always restarts at offset 0 with an emptied list, so pages from the old order
        // are not mixed with the new one.
        query.setOrderType(orderType);
        query.setOrderDirection(orderDirection);
        query.setOffset(0);
        customers.clear();
        loadResources(query);
    }

    /**
     * Only the icon changes, because the button already has the selected text colour. Direction 1
     * becomes 2 and any other value becomes 1.
     */
    private void toggleOrderDirection(IconCompoundText button) {
        int orderDirection;
        if (this.orderDirection == 1) {
            orderDirection = 2;
            button.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.pelvara_icon_arrow_15), null);
        } else {
            orderDirection = 1;
            button.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.pelvara_icon_arrow_up2_15), null);
        }
        this.orderDirection = orderDirection;
        query.setOrderDirection(orderDirection);
        query.setOffset(0);
        customers.clear();
        loadResources(query);
    }

    /**
     * Adds one menu entry per pool after the fixed id -1 entry. Names of 7 or more characters are
     * cut to their first 7 characters followed by "...". For example, a 10-character name shows 7
     * characters plus the dots, and a 6-character name is kept whole.
     */
    private void populateFilter(ArrayList<CustomerResourceModel> resources)
    {
        filterItems.clear();
        MenuItem allItem = new MenuItem(-1, "所有公海");
        filterItems.add(allItem);
        Iterator<CustomerResourceModel> iterator = resources.iterator();
        // The loop leaves only through the return, after every pool has been added, so the menu is
        // always built from the complete list.
        while (true)
        {
            if (!iterator.hasNext()) {
                boolean hasResources = !resources.isEmpty();
                OptionMenu optionMenu = new OptionMenu(this, this.filterButton, this.filterItems, new ResourceFilterSelectListener(this));
                // The button text comes from the menu's current selection, which is the id -1
                // entry unless OptionMenu picks another.
                this.filterButton.setText(optionMenu.getSelectedTitle());
                this.filterButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.pelvara_icon_dropdown_05), null);
                this.filterButton.setDrawableMode(1);
                // The query still carries its current id, sort and offset, so the first load after
                // the pools arrive uses id -1 unless something changed it earlier.
                if (hasResources) {
                    loadResources(this.query);
                }

                return;
            }
            CustomerResourceModel resource = iterator.next();
            int id = resource.getId();
            String name;
            if (resource.getName().length() < 7) {
                name = resource.getName();
            } else {
                name = resource.getName().substring(0, 7) + "...";
            }

            MenuItem item = new MenuItem(id, name);
            this.filterItems.add(item);
        }

    }


    /**
     * Each call shows the loading indicator and sends a new request for the query as it is now. It
     * does not reset the offset or the list; callers do that first.
     */
    private void loadResources(GetCustomerResourceType request)
    {
        showLoading();
        CustomerListInResourceApi api = new CustomerListInResourceApi(request);
        new PelvaraHttpResponseHandler(this, api, new CustomerListResponseListener(this));
        PelvaraRestClient.execute(api);
    }

    @Override
    public final void onPullDownToRefresh()
    {
        this.customers.clear();
        this.query.setOffset(0);
        loadResources(this.query);
    }

    @Override
    public final void onPullUpToRefresh()
    {
        // The list is not cleared, so loaded rows stay. For example, with 20 customers loaded the
        // next request uses offset 20.
        this.query.setOffset(this.customers.size());
        loadResources(this.query);
    }


    @Override
    protected void onDestroy()
    {
        // The null token removes every pending callback and message, so nothing posted to this
        // handler runs on a destroyed activity.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
