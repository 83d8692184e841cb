/*
 * Shows one customer's detail screen: a list header with the customer's name and entry rows with
 * counts for contacts, opportunities, contracts and follow-up people, above a comment list that
 * pages in more entries on pull-up. onCreate reads the serialized customer from the intent,
 * registers a broadcast receiver and the event bus, builds the header and an empty-state footer,
 * then starts the stats, follow-up and first comment loads. Background work runs on new threads
 * through helper runnables, and count updates go back to the UI via runOnUiThread. Event bus
 * events and activity results trigger reloads, and currentComment carries the clicked comment into
 * onActivityResult. onDestroy undoes both registrations and clears the handler.
 */
package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvara.oa.adapter.CommentClickListener;
import com.pelvara.oa.adapter.CrmCommentAdapter;
import com.pelvara.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.oa.crm.event.OnContractListChangedEvent;
import com.pelvara.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.oa.crm.event.OnOwnerChangedEvent;
import com.pelvara.oa.crm.event.OnReplyOrLikeChangedEvent;
import com.pelvara.oa.crm.model.CustomerPrincipal;
import com.pelvara.oa.model.CrmModel.ContactForOneCustomer;
import com.pelvara.oa.model.CrmModel.CrmCommentModel;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.net.CrmNet.CrmCommentDetailApi;
import com.pelvara.oa.net.CrmNet.CustomerCommentsApi;
import com.pelvara.oa.net.CrmNet.GetFollowUpPeopleApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.uicomp.widget.iconview.IconCompoundText;
import com.pelvara.uicomp.widget.refreshable.OnRefreshListener;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

public class CustomerDetailActivity extends RootActivity
        implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, CommentClickListener, OnRefreshListener<ListView> {

    /**
     * Copied from the customer extra in onCreate and turned into a string for each comment
     * request.
     */
    long customerId;
    ListView listView;
    View emptyView;
    RefreshableListView refreshableList;
    /**
     * Backing list shared with commentAdapter; its size is the start offset for the next page, and
     * list positions map to it at position - 2.
     */
    List<CrmCommentModel> comments = new ArrayList<CrmCommentModel>();
    private LinearLayout customerInfoLayout;

    TextView customerNameView;

    TextView contactCountView;
    private View contactsEntry;
    TextView opportunityCountView;
    private View opportunityEntry;
    TextView contractCountView;
    private View contractEntry;
    TextView followUpCountView;
    private View followUpEntry;

    CustomerModel customer;
    List<ContactForOneCustomer> contacts = new ArrayList<ContactForOneCustomer>();

    ProgressBar loadingProgress;
    private ImageView followUpButton;
    private ImageView scrollTopButton;
    private View backButton;
    CrmCommentAdapter commentAdapter;
    View headerBar;
    /**
     * Start offset of the first comment load; pull-up paging uses comments.size() instead, and a
     * reply or like event resets this to 0.
     */
    int offset = 0;
    CustomerPrincipal principal;

    /**
     * Set on item click or comment click and read by onActivityResult to refetch that comment's
     * detail after a child screen returns.
     */
    CrmCommentModel currentComment;

    /**
     * Registered in onCreate and unregistered in onDestroy, so both calls must stay paired.
     */
    private BroadcastReceiver refreshReceiver = new RefreshReceiverHolder(this);


    @Override
    public final void onPullUpToRefresh() {
        // The next page starts after the comments already held, e.g. with 20 loaded the request
        // asks for offset 20, count 20.
        loadComments(String.valueOf(customerId), comments.size(), FOLLOW_UP_FETCH_COUNT);
    }


    /**
     * The list is set to pull-up mode only in onCreate, so this is not expected to fire.
     */
    @Override
    public final void onPullDownToRefresh() {
        // no-op
    }

    @Override
    public final void onCommentClick(CrmCommentModel crmCommentModel) {
        // Remembered so a later activity result can refresh this comment.
        currentComment = crmCommentModel;
    }

    /**
     * Page size for every comment request except the reply or like reload.
     */
    static final int FOLLOW_UP_FETCH_COUNT = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        setContentView(R.layout.activity_customer_detail);
        // 注册广播
        IntentFilter filter = new IntentFilter();
        // The receiver listens for these two broadcast actions only.
        filter.addAction("com.pelvara.crm.action.refreshCustomerContacts");
        filter.addAction("com.pelvara.crm_action_refreshLocalCustomers");
        registerReceiver(refreshReceiver, filter);

        // Enables the onEvent methods below; must be undone in onDestroy.
        EventBus.getDefault().register(this);

        // The intent must carry a CustomerModel under "customerDetail", or customer.getId() throws
        // a NullPointerException.
        customer = (CustomerModel) getIntent().getSerializableExtra("customerDetail");
        customerId = customer.getId();
        backButton = this.findViewById(R.id.left_back_view);
        scrollTopButton = findViewById(R.id.scroll_top);

        headerBar = findViewById(R.id.header);
        loadingProgress = findViewById(R.id.loading_progress);
        loadingProgress.setVisibility(View.VISIBLE);

        // Inflated without a parent because it is attached below as a list header.
        View header = LayoutInflater.from(this).inflate(R.layout.customer_detail_topstatic, null);
        customerInfoLayout = header.findViewById(R.id.customer_layout);
        followUpButton = findViewById(R.id.right_image_view);

        customerNameView = header.findViewById(R.id.customer_name);

        contactCountView = header.findViewById(R.id.contact_count);
        contactsEntry = header.findViewById(R.id.contacts_entry);
        contactsEntry.setOnClickListener(this);

        opportunityCountView = header.findViewById(R.id.opportunity_count);
        opportunityEntry = header.findViewById(R.id.opportunity_entry);
        opportunityEntry.setOnClickListener(this);

        contractCountView = header.findViewById(R.id.contract_count);
        contractEntry = header.findViewById(R.id.contract_entry);
        contractEntry.setOnClickListener(this);

        followUpCountView = header.findViewById(R.id.follow_up_count);
        followUpEntry = header.findViewById(R.id.follow_up_entry);
        followUpEntry.setOnClickListener(this);

        customerNameView.setText(customer.getName());
        followUpButton.setImageResource(R.drawable.follow_up);
        followUpButton.setVisibility(View.VISIBLE);

        loadCustomerStats();

        refreshableList = this.findViewById(R.id.friend_circle_list);
        // 底拉刷新
        refreshableList.setLoadingDrawable(getResources().getDrawable(R.drawable.login_loading_dialog_anim));
        // Only pulling up at the end of the list loads more.
        refreshableList.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        refreshableList.setOnRefreshListener(this);

        listView = refreshableList.getRefreshableView();
        // Added as a non-selectable header before setAdapter, which older ListView versions
        // require.
        listView.addHeaderView(header, null, false);

        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        emptyView = LayoutInflater.from(this).inflate(R.layout.item_crm_comment_empty, null);
        ImageView emptyImageView = emptyView.findViewById(R.id.empty_image);
        TextView emptyTextView = emptyView.findViewById(R.id.empty_text);
        emptyImageView.setImageResource(R.drawable.no_followrecord);
        emptyTextView.setText("还没有客户记录哦，\n点击上方按钮添加新的跟进吧~");
        // The empty-state footer is always attached and, like the header, is not selectable.
        listView.addFooterView(emptyView, null, false);

        IconCompoundText titleText = findViewById(R.id.titlebar_text);
        titleText.setText("客户详情");
        // The adapter wraps the same comments list that paging and onItemClick use.
        commentAdapter = new CrmCommentAdapter(comments, this);
        commentAdapter.setClickToReply(this);
        listView.setAdapter(commentAdapter);

        loadFollowUps();

        // First page from offset 0.
        loadComments(String.valueOf(customerId), offset, FOLLOW_UP_FETCH_COUNT);

        customerInfoLayout.setClickable(true);
        customerInfoLayout.setOnClickListener(this);

        backButton.setOnClickListener(this);
        followUpButton.setOnClickListener(this);
        scrollTopButton.setOnClickListener(this);


    }

    /**
     * Posted to the UI thread so background callers can use it; onActivityResult passes the
     * principal count plus one.
     */
    void updateCommentCount(int count) {
        runOnUiThread(new UpdateCommentCountRunnable(this, count));
    }

    // Works through a loaded list on a background thread
    void processList(List list, boolean refresh) {
        new ListProcessThread(this, refresh, list).start();
    }

    /**
     * The three count setters post to the UI thread so they can be called from loader threads.
     */
    void showContactCount(int count) {
        runOnUiThread(new ContactCountRunnable(this, count));
    }

    void showOpportunityCount(int count) {
        runOnUiThread(new OpportunityCountRunnable(this, count));
    }

    void showContractCount(int count) {
        runOnUiThread(new ContractCountRunnable(this, count));
    }

    /**
     * Runs on a new thread; called when the contact list changes.
     */
    void loadCustomerInfo(CustomerModel customer) {
        // 刷新联系人数
        new Thread(new LoadCustomerInfoRunnable(this, customer)).start();
    }

    final void syncCustomer(CustomerModel customer) {
        new Thread(new SyncCustomerRunnable(this, customer)).start();
    }

    final void loadCustomerStats() {
        // This activity is both the loader's context and its listener.
        new CustomerStatsLoader(this).setListener(this).load(customerId);
    }

    /**
     * The callback gets this request's offset along with the activity.
     */
    void loadComments(String customerId, int offset, int count) {
        CustomerCommentsApi api = new CustomerCommentsApi(customerId, offset, count);
        new PelvaraHttpResponseHandler(this, api, new CommentsResponseCallback(this, offset));
        PelvaraRestClient.execute(api);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_back_view) {
            this.finish();
        } else if (id == R.id.customer_layout) {
            // 进入客户编辑界面
            Intent intent = CrmCustomerActivity.newIntentWithId(this, customerId);
            startActivity(intent);
        } else if (id == R.id.contacts_entry) {
            // 进入联系人列表
            Intent intent = new Intent(this, ShowSpecialContactActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("customer", customer);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (id == R.id.opportunity_entry) {
            // 进入商机列表
            Intent intent = new Intent(CustomerDetailActivity.this, OpportunityActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("customerModel", customer);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (id == R.id.contract_entry) {
            Intent intent = new Intent(this, CustomerContractsListActivity.class);
            intent.putExtra("customer", customer);
            // Request code 4127.
            startActivityForResult(intent, 4127);
        } else if (id == R.id.follow_up_entry) {
            // A local copy of the id is passed to the callback.
            final long customerId = this.customerId;
            // 客户跟进人
            showLoading();
            GetFollowUpPeopleApi api = new GetFollowUpPeopleApi(Long.toString(customerId));
            new PelvaraHttpResponseHandler(this, api, new FollowUpPeopleCallback(this, customerId));
            PelvaraRestClient.execute(api);
        } else if (id == R.id.right_image_view) {
            Intent intent = new Intent(this, FollowRecordActivity.class);
            intent.putExtra("customerName", customerNameView.getText().toString());
            intent.putExtra("customerId", customerId);
            // onActivityResult reloads the first page of comments when this returns with result
            // code 0x14.
            startActivityForResult(intent, 4109);
        } else if (id == R.id.scroll_top) {
            // Position 0 is the customer header, so this jumps to the top.
            listView.setSelection(0);
        }
    }

    final void loadFollowUps() {
        FollowUpLoader task = new FollowUpLoader(this);
        Thread thread = new Thread(task);
        thread.start();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Only result code 0x14 from the follow-record screen triggers the reload, and the list is
        // scrolled back to the top.
        if (requestCode == 4109 && 0x14 == resultCode) {
            loadComments(String.valueOf(customerId), 0, FOLLOW_UP_FETCH_COUNT);
            listView.setSelection(0);
        } else if (requestCode == 4108
                && resultCode == RESULT_OK
                && data.hasExtra("principal")) {
            CustomerPrincipal customerPrincipal = (CustomerPrincipal) data.getSerializableExtra("principal");
            if (customerPrincipal != null) {
                CustomerDetailActivity.this.principal = customerPrincipal;
                // The shown count is the principals list size plus one, e.g. two principals show
                // 3, and a null list shows 1.
                int size = principal.principals != null ? principal.principals.size() : 0;
                size = size + 1;
                updateCommentCount(size);
            }
        } else if (currentComment != null &&
                (requestCode == 4111 ||
                        requestCode == 4113 ||
                        requestCode == 4115 ||
                        requestCode == 4110 ||
                        requestCode == 4112 ||
                        requestCode == 4114)) {

            // Either result code refetches the detail of the comment the user opened.
            if (resultCode == 0x15 || resultCode == RESULT_OK) {
                CrmCommentDetailApi api = new CrmCommentDetailApi(String.valueOf(currentComment.getId()));
                new PelvaraHttpResponseHandler(this, api, new CommentDetailCallback(this));
                PelvaraRestClient.execute(api);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The button appears once item index 2 is at the top, e.g. index 1 hides it and index 2
        // shows it; INVISIBLE keeps its layout space.
        if (firstVisibleItem >= 2) {
            scrollTopButton.setVisibility(View.VISIBLE);
        } else {
            scrollTopButton.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and footer rows get an id of -1 from the list's header-wrapping adapter, so only
        // comment rows pass.
        if (id >= 0) {
            // Two rows come before the first comment, so position 2 maps to comments[0].
            currentComment = comments.get(position - 2);
            int type = currentComment.getType();
            // Types 10, 11 and 12 open attendance, report and task details for a result; any other
            // type opens the follow-up screen with no result.
            if (type == 10) {
                Intent intent = new Intent(this, AttendanceOutsideDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("attendanceId", String.valueOf(currentComment.getSubId()));
                startActivityForResult(intent, 4110);
            } else if (type == 11) {
                Intent intent = new Intent(this, ReportDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("reportId", Long.toString(currentComment.getSubId()));
                startActivityForResult(intent, 4112);
            } else if (type == 12) {
                Intent intent = new Intent(this, TaskDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("taskId", Long.toString(currentComment.getSubId()));
                startActivityForResult(intent, 4114);
            } else {
                // The comment model is given the customer's name before it is passed on.
                currentComment.setCustomerName(customer.getName());
                Intent intent = CrmFollowUpActivity.newIntent(this, currentComment);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations from onCreate and drops every pending handler message and
        // callback.
        unregisterReceiver(refreshReceiver);
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void onEvent(OnContactListChangedEvent event) {
        loadCustomerInfo(customer);
    }

    public void onEvent(OnOpportunityChangedEvent event) {
        syncCustomer(customer);
    }

    public void onEvent(CustomerReloadEvent event) {
        loadFollowUps();
    }

    public void onEvent(OnReplyOrLikeChangedEvent event) {
        // Reloads from 0 with the current count so everything already shown is refreshed in one
        // request, e.g. 40 loaded asks for 40; with none loaded the count is 0.
        offset = 0;
        loadComments(String.valueOf(customerId), offset, comments.size());
    }

    public void onEvent(OnOwnerChangedEvent event) {
        // The screen closes when the owner changes.
        CustomerDetailActivity.this.finish();
    }

    public void onEvent(OnContractListChangedEvent event) {
        loadCustomerStats();
    }

    /**
     * Created with the activity; its queue is cleared in onDestroy.
     */
    Handler handler = new HandlerCallbackHolder(this);

}
