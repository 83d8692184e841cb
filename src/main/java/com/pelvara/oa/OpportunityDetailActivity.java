/*
 * Shows one opportunity with its follow-up comments: a header view holds the opportunity fields,
 * and the comment list pages in 20 at a time by pulling up. onCreate starts four loads together:
 * customer data and records on background threads, and the opportunity detail and first comment
 * page over the network through callbacks. showOpportunity fills the header, while saveOpportunity
 * and saveComments hand results to background save tasks. Edits, new comments and event-bus events
 * all route back into loadOpportunity or loadComments. The comments list is passed to the adapter,
 * and its size is the offset for the next page.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.oa.adapter.OpportunityCommentAdapter;
import com.pelvara.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.oa.crm.event.OnReplyOrLikeChangedEvent;
import com.pelvara.oa.model.CrmModel.CrmCommentModel;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.OpportunityModel;
import com.pelvara.oa.net.CrmNet.GetOpportunityCommentApi;
import com.pelvara.oa.net.CrmNet.OpportunityDetailApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.uicomp.widget.refreshable.OnRefreshListener;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OpportunityDetailActivity extends RootActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnRefreshListener<ListView> {

    private TextView backButton;
    private ImageView addCommentButton;
    private ImageView scrollToTopButton;

    TextView nameText;
    TextView customerNameText;
    TextView expectedTimeText;
    TextView amountText;
    TextView progressText;

    private RelativeLayout editLayout;
    private RelativeLayout followUpLayout;

    /**
     * Read from the intent with default 0 when absent; it is the key for every load in this
     * activity.
     */
    long opportunityId;
    String customerName;

    View bottomBar;

    View emptyView;

    RefreshableListView refreshList;
    ListView listView;


    OpportunityCommentAdapter commentAdapter;
    /**
     * Passed to the comment adapter; its size is both the next page offset and the count used when
     * reloading after a reply or like.
     */
    List<CrmCommentModel> comments;

    OpportunityModel opportunity;
    CustomerModel customer;

    /**
     * Saves on a new thread so the UI thread is not blocked by the save task.
     */
    void saveComments(List<CrmCommentModel> commentList) {
        new Thread(new CommentSaveTask(this, commentList)).start();
    }

    void showOpportunity(OpportunityModel model) {
        nameText.setText(model.getName());
        customerNameText.setText(customerName);
        // The expected time is handed to the date formatter as its decimal string.
        expectedTimeText.setText(ScreenTextUtils.formatDate(String.valueOf(model.getExpectedTime())));
        // The pattern groups by thousands and caps the fraction at two digits; the minimum then
        // forces two, so 1234567.5 prints as 1,234,567.50 and 8 as 8.00.
        DecimalFormat format = new DecimalFormat("###,###.##");
        format.setMinimumFractionDigits(2);
        String amount = format.format(model.getExpectedAmount());
        amountText.setText("￥ " + amount);
        // Shows the stage name followed by the percentage in brackets; for example a stage named
        // Won at 100 gives Won(100%).
        progressText.setText(model.getProgressName() + "(" + model.getPercentage() + "%)");
    }

    void saveOpportunity(OpportunityModel model) {
        // A null model is ignored instead of starting a save thread.
        if (model != null) {
            new Thread(new OpportunitySaveTask(this, model)).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opportunity_detail);
        EventBus.getDefault().register(this);
        opportunityId = getIntent().getLongExtra("opportunityId", 0);
        customer = (CustomerModel) getIntent().getSerializableExtra("customer");
        // The intent must carry a CustomerModel under "customer"; its name is cached here for the
        // header.
        customerName = customer.getName();
        comments = new ArrayList<CrmCommentModel>();

        // The detail fields live in this header view, so their lookups go through headerView,
        // while the title bar views are looked up in the activity layout.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_opportunity_detail, null, false);

        editLayout = headerView.findViewById(R.id.opportunity_detail_edit_layout);
        followUpLayout = headerView.findViewById(R.id.opportunity_detail_record_layout);

        backButton = findViewById(R.id.addcustomer_back_btn);
        nameText = headerView.findViewById(R.id.opportunity_detail_name_txt);
        customerNameText = headerView.findViewById(R.id.opportunity_detail_customer_name_txt);
        expectedTimeText = headerView.findViewById(R.id.opportunity_detail_expected_contract);
        amountText = headerView.findViewById(R.id.opportunity_detail_amount_txt);
        progressText = headerView.findViewById(R.id.opportunity_detail_sale_stage_txt);
        addCommentButton = findViewById(R.id.opportunity_add_iv);
        addCommentButton.setImageResource(R.drawable.follow_up_add);
        addCommentButton.setVisibility(View.VISIBLE);
        bottomBar = findViewById(R.id.addcustomer_bottom);
        TextView titleText = findViewById(R.id.opportunity_title_txt);
        titleText.setText("机会详情");

        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null, false);
        ImageView emptyViewImage = emptyView.findViewById(R.id.empty_view_image);
        TextView emptyViewText = emptyView.findViewById(R.id.empty_view_text);
        emptyViewImage.setImageResource(R.drawable.opportunity_nofollow);
        emptyViewText.setText("还没有机会记录哦，\n点击右上角添加新的跟进吧～");

        scrollToTopButton = findViewById(R.id.opportunity_follow_up_to_top_btn);
        refreshList = findViewById(R.id.opportunity_detail_list_view);
        // Only pulling up triggers a refresh, and that loads the next comment page in
        // onPullUpToRefresh.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        refreshList.setLoadingDrawable(getResources().getDrawable(R.drawable.follow_up_refresh_progress));
        refreshList.setOnRefreshListener(this);
        // Headers, footers and the adapter are set on the inner ListView, not on the refreshable
        // wrapper.
        listView = refreshList.getRefreshableView();
        commentAdapter = new OpportunityCommentAdapter(comments, this, new CommentActionListener(this));

        listView.addHeaderView(headerView);
        // The empty view is a footer, not the list's empty view, so it sits below the header and
        // any comments.
        listView.addFooterView(emptyView);
        listView.setAdapter(commentAdapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        // All four loads start together, and the comment load uses comments.size(), which is 0
        // here, so it fetches the first 20.
        loadCustomerData(opportunityId);
        loadOpportunity(opportunityId);
        loadRecords(opportunityId);
        loadComments(opportunityId, comments.size(), 20);


        editLayout.setOnClickListener(this);
        followUpLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        addCommentButton.setOnClickListener(this);
        scrollToTopButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addcustomer_back_btn:
                finish();
                break;
            case R.id.opportunity_detail_edit_layout:
                // Opens the edit screen in type 1 mode for this id, and the 0x1016 result reloads
                // the detail.
                Intent intent = new Intent(this, CreateOpportunityActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("opportunityId", opportunityId);
                Bundle bundle = new Bundle();
                bundle.putSerializable("customer", customer);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0x1016);
                break;
            case R.id.opportunity_detail_record_layout:
                // Tapping the records area fetches the customer through a request attached to this
                // activity.
                new CustomerRequest(this).attach(this).fetchCustomer(customer.getId());
                break;
            case R.id.opportunity_add_iv:
                Intent addCommentIntent = new Intent(this, CreateOpportunityCommentActivity.class);
                // opportunity is set only after the detail load has answered; until then no name
                // is passed.
                addCommentIntent.putExtra("opportunityName", opportunity != null ? opportunity.getName() : null);
                addCommentIntent.putExtra("opportunityId", opportunityId);
                // Returning from this screen reloads comments only if it answers with result code
                // 20.
                startActivityForResult(addCommentIntent, 0x1017);
                break;
            case R.id.opportunity_follow_up_to_top_btn:
                listView.setSelection(0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for the edit request reloads the detail, whatever resultCode is.
        if (requestCode == 0x1016) {
            //编辑后重新加载机会
            loadOpportunity(opportunityId);
        }
        // Result code 20 is checked separately from the request code; it reloads the first 20
        // comments and jumps to the top.
        if (20 == resultCode) {

            loadComments(opportunityId, 0, 20);
            listView.setSelection(0);

        }
    }

    void loadOpportunity(long opportunityId) {
        OpportunityDetailApi api = new OpportunityDetailApi(opportunityId);
        new PelvaraHttpResponseHandler(this, api, new OpportunityDetailCallback(this));
        PelvaraRestClient.execute(api);
    }

    final void loadCustomerData(long id) {
        new Thread(new CustomerDataLoadTask(this, id)).start();
    }

    final void loadRecords(long opportunityId1) {
        new Thread(new RecordsLoadTask(this, opportunityId1)).start();
    }

    /**
     * Created with the activity object, before onCreate runs, and bound to this activity.
     */
    Handler handler = new OpportunityDetailHandler(this);

    /**
     * Requests count comments starting at offset, and the callback receives the same offset
     * together with the response.
     */
    void loadComments(long opportunityId, int offset, int count) {
        GetOpportunityCommentApi api = new GetOpportunityCommentApi(opportunityId, offset, count);
        new PelvaraHttpResponseHandler(this, api, new OpportunityCommentCallback(this, offset));
        PelvaraRestClient.execute(api);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(OnOpportunityChangedEvent event) {
        // An opportunity change reloads only the detail, not the comments.
        loadOpportunity(opportunityId);
    }

    public void onEvent(OnReplyOrLikeChangedEvent event) {
        // Refetches from the start as many comments as are already shown; for example 40 loaded
        // gives offset 0 and count 40, so the paging depth is kept.
        loadComments(opportunityId, 0, comments.size());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The jump-to-top button appears once row position 2 or later is the first visible row,
        // matching the first comment row in onItemClick.
        if (firstVisibleItem >= 2) {
            scrollToTopButton.setVisibility(View.VISIBLE);
        } else {
            scrollToTopButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Comment rows start at list position 2, so position 2 opens comments[0]; rows with a
        // negative id are skipped.
        if (id >= 0) {
            startActivity(CrmFollowUpActivity.newIntent(this, comments.get(position - 2)));
        }
    }

    /**
     * Left empty, because onCreate enables only pull-up.
     */
    @Override
    public final void onPullDownToRefresh() {

    }

    @Override
    public final void onPullUpToRefresh() {
        // The next page starts at the current count; for example with 20 loaded it asks for 20
        // more starting at index 20.
        loadComments(opportunityId, comments.size(), 20);
    }

}
