/*
 * Lists the user's notifications in a pull-to-refresh list and opens the screen each one points
 * to. loadNotifications starts a CenterLoadThread with an offset and a flag, and loaded pages
 * reach showLoadedNotifications. That method appends them to the notifications list, which the
 * adapter was built on, so the activity and the adapter share one list instance. onCreate and
 * pull-down reload from offset 0, while pull-up continues from the current row count. markAsRead
 * reports a read state to the server, and the static openNotificationDetail maps a type code to a
 * detail screen for any activity.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvara.oa.adapter.NotificationListAdapter;
import com.pelvara.oa.crm.controller.CrmDetailController;
import com.pelvara.oa.dialog.SelectionDialog;
import com.pelvara.oa.model.NotificationData;
import com.pelvara.oa.net.NotificationReadApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.uicomp.widget.refreshable.OnRefreshListener;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

public class NotificationCenterActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener<ListView> {

    /**
     * Declared as the generic base but filled from a RefreshableListView in onCreate; listView is
     * the inner ListView that it wraps.
     */
    protected PullToRefreshBase<ListView> refreshListView;
    private ListView listView;
    NotificationListAdapter adapter;
    ProgressBar progressBar;
    TextView emptyView;
    ImageView scrollToTopButton;
    /**
     * The same instance is handed to NotificationListAdapter in onCreate, so it must be changed in
     * place (addAll) and never replaced, or the adapter would keep showing the old list.
     */
    List<NotificationData> notifications = new ArrayList<NotificationData>();
    /** Set by the filter: only unread notifications are listed. */
    boolean unreadOnly;
    /**
     * BOTH enables pulling down and pulling up; onCreate applies it before the refresh listener is
     * attached.
     */
    protected PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.BOTH;
    private TextView backButton;
    private ImageView filterButton;
    private TextView titleView;

    // Appends a loaded page of notifications and toggles the empty view
    @SuppressWarnings("unchecked")
    void showLoadedNotifications(Message message) {
        // The progress bar is hidden whether or not anything came back. message.obj must be a
        // List; the cast is unchecked, so the element type is not tested here.
        progressBar.setVisibility(View.GONE);
        List<NotificationData> loaded = (List<NotificationData>) message.obj;
        // An empty page leaves the list as it is and skips notifyDataSetChanged.
        if (loaded.size() > 0) {
            notifications.addAll(loaded);
            adapter.notifyDataSetChanged();
            // addAll has already copied the element references into notifications, so emptying the
            // received list leaves the shown rows in place.
            loaded.clear();
        }
        // Decided on the whole accumulated list, not on the page: if earlier rows exist, a later
        // empty page keeps the empty text hidden.
        if (notifications.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the same request as the first load in onCreate: offset 0, flag 1000.
     */
    void reloadNotifications() {
        loadNotifications(0, 1000);
    }

    /**
     * Sends an implicit broadcast that carries only the action string, with no extras.
     */
    void sendRefreshBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.pelvara.oa.action.refreshlocalnotification");
        sendBroadcast(intent);
    }

    void openLikeActivity() {
        startActivity(new Intent(this, NotificationLikeActivity.class));
    }

    /***
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view with id fragment_list must be a RefreshableListView, or the cast below fails.
        setContentView(2130903361);
        refreshListView = (RefreshableListView) findViewById(R.id.fragment_list);
        refreshListView.setMode(mode);
        // Scroll, click and adapter wiring all go on this inner ListView, not on the refresh
        // wrapper.
        listView = refreshListView.getRefreshableView();
        refreshListView.setLoadingDrawable(getResources().getDrawable(2130838460));
        refreshListView.setOnRefreshListener(this);
        progressBar = findViewById(R.id.progress_bar);
        // Hidden at start; showLoadedNotifications hides it again after each page.
        progressBar.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_text);
        scrollToTopButton = findViewById(R.id.scroll_to_top);
        scrollToTopButton.setOnClickListener(this);
        // Each listener receives this activity so it can reach the activity's fields and methods.
        listView.setOnScrollListener(new CenterScrollListener(this));
        backButton = findViewById(R.id.btn_back);
        backButton.setText(2131231361);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.title);
        titleView.setText(2131231534);
        filterButton = findViewById(R.id.btn_func);
        filterButton.setImageResource(2130838468);
        filterButton.setVisibility(View.VISIBLE);
        filterButton.setOnClickListener(this);
        listView.setOnItemClickListener(new CenterItemClickListener(this));
        listView.setOnItemLongClickListener(new CenterItemLongClickListener(this));
        // The adapter is bound to the notifications field itself, so later appends show after
        // notifyDataSetChanged.
        adapter = new NotificationListAdapter(this, notifications);
        listView.setAdapter(adapter);
        // The adapter is attached before the first load starts, so a returning page has a list to
        // update.
        loadNotifications(0, 1000);
    }

    /**
     * Field initializers run during construction, so the handler exists before onCreate starts the
     * first load thread, even though it is declared after onCreate.
     */
    Handler handler = new CenterHandler(this);

    /**
     * Each call starts a new thread; nothing here stops a second load from overlapping one that is
     * still running.
     */
    final void loadNotifications(int offset, int flag) {
        new CenterLoadThread(this, offset, flag).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Opens the filter dialog with CenterFilterSelectListener and the argument 0;
            // NotificationTypeListActivity opens the same dialog with 1.
            case R.id.btn_func:
                new SelectionDialog(NotificationCenterActivity.this,
                        new CenterFilterSelectListener(this), 0).show();
                break;
            case R.id.scroll_to_top:
                listView.smoothScrollToPosition(0);
                break;
        }
    }

    public final void markAsRead(NotificationData notification) {
        // Builds a read request from the notification id and the fixed value "3", then runs it.
        // The response handler is created with the request and with a MarkReadResponseHandler
        // bound to this notification. It is built before execute and kept in no field.
        NotificationReadApi request = new NotificationReadApi(notification.id, "3");
        new PelvaraHttpResponseHandler(this, request, new MarkReadResponseHandler(this, notification));
        PelvaraRestClient.execute(request);
    }

    //打开相应通知细节
    public static void openNotificationDetail(Activity activity, String typeCode, String relatedId, String relatedType) {
        // The type code goes through ScreenTextUtils.parseInt. The switch has no default, so a
        // code with no case opens nothing. Example: typeCode "213" opens ApprovalDetailActivity
        // with mCategory "outgoing" and approvalId set to relatedId.
        switch (ScreenTextUtils.parseInt(typeCode)) {
            case 101:
                // intent is declared here and reassigned in later cases. This compiles because the
                // whole switch body is one scope, and each later case must assign it before use.
                Intent intent = new Intent(activity, ReportDetailActivity.class);
                intent.putExtra("reportId", relatedId);
                activity.startActivity(intent);
                break;
            case 102:
                // Codes 102 and 106 both open AttendanceOutsideDetailActivity with the same extra.
                intent = new Intent(activity, AttendanceOutsideDetailActivity.class);
                intent.putExtra("attendanceId", relatedId);
                activity.startActivity(intent);
                break;
            case 103:
                intent = new Intent(activity, TaskDetailActivity.class);
                intent.putExtra("taskId", relatedId);
                activity.startActivity(intent);
                break;
            case 104:
                intent = new Intent(activity, AnnouncementDetailActivity.class);
                intent.putExtra("announcementId", relatedId);
                activity.startActivity(intent);
                break;
            case 105:
                intent = new Intent(activity, PostDetailActivity.class);
                intent.putExtra("postId", relatedId);
                activity.startActivity(intent);
                break;
            case 106:
                intent = new Intent(activity, AttendanceOutsideDetailActivity.class);
                intent.putExtra("attendanceId", relatedId);
                activity.startActivity(intent);
                break;
            case 107:
                intent = new Intent(activity, ScheduleDetailActivity.class);
                intent.putExtra("schedule_id", relatedId);
                // Besides the id, the schedule screen receives type "update".
                intent.putExtra("type", "update");
                activity.startActivity(intent);
                break;
            case 211:
                // Codes 211 to 218 and 220 open ApprovalDetailActivity with a fixed category per
                // code; 219 goes to ReimburseDetailActivity instead.
                intent = new Intent(activity, ApprovalDetailActivity.class);
                intent.putExtra("mCategory", "conference");
                intent.putExtra("approvalId", relatedId);
                activity.startActivity(intent);
                break;
            case 212:
                intent = new Intent(activity, ApprovalDetailActivity.class);
                intent.putExtra("mCategory", "normal");
                intent.putExtra("approvalId", relatedId);
                activity.startActivity(intent);
                break;
            case 213:
                intent = new Intent(activity, ApprovalDetailActivity.class);
                intent.putExtra("mCategory", "outgoing");
                intent.putExtra("approvalId", relatedId);
                activity.startActivity(intent);
                break;
            case 214:
                intent = new Intent(activity, ApprovalDetailActivity.class);
                intent.putExtra("mCategory", "overtime");
                intent.putExtra("approvalId", relatedId);
                activity.startActivity(intent);
                break;
            case 215:
                intent = new Intent(activity, ApprovalDetailActivity.class);
                intent.putExtra("mCategory", "purchase");
                intent.putExtra("approvalId", relatedId);
                activity.startActivity(intent);
                break;
            case 216:
                intent = new Intent(activity, ApprovalDetailActivity.class);
                intent.putExtra("mCategory", "travel");
                intent.putExtra("approvalId", relatedId);
                activity.startActivity(intent);
                break;
            case 217:
                intent = new Intent(activity, ApprovalDetailActivity.class);
                intent.putExtra("mCategory", "vehicle");
                intent.putExtra("approvalId", relatedId);
                activity.startActivity(intent);
                break;
            case 218:
                intent = new Intent(activity, ApprovalDetailActivity.class);
                intent.putExtra("mCategory", "vacate");
                intent.putExtra("approvalId", relatedId);
                activity.startActivity(intent);
                break;
            case 219:
                intent = new Intent(activity, ReimburseDetailActivity.class);
                intent.putExtra("mCategory", "reimburse");
                intent.putExtra("reimburseId", relatedId);
                activity.startActivity(intent);
                break;
            case 220:
                intent = new Intent(activity, ApprovalDetailActivity.class);
                intent.putExtra("mCategory", "standard");
                intent.putExtra("approvalId", relatedId);
                activity.startActivity(intent);
                break;
            case 221:
                // This is the only case that reads relatedType: it is passed through as the
                // category, so the caller must supply it for code 221.
                intent = new Intent(activity, ApprovalDetailActivity.class);
                intent.putExtra("mCategory", relatedType);
                intent.putExtra("approvalId", relatedId);
                activity.startActivity(intent);
                break;
            case 405:
                // CRM codes 405 to 407 are handed to CrmDetailController, which receives only
                // relatedId.
                new CrmDetailController(activity).openCustomerWarning(relatedId);
                break;
            case 406:
                new CrmDetailController(activity).openCustomerTransfer(relatedId);
                break;
            case 407:
                new CrmDetailController(activity).openCustomerRecall(relatedId);
                break;
        }
    }

    @Override
    public final void onPullDownToRefresh() {
        // The refresh indicator closes at once, before the load thread has run. Offset 0 and flag
        // 1000 match the first load.
        refreshListView.onRefreshComplete();
        loadNotifications(0, 1000);
    }

    @Override
    public final void onPullUpToRefresh() {
        refreshListView.onRefreshComplete();
        // The next page starts at one less than the ListView's current count, with flag 1001. For
        // example, if the list reports 21 rows, the offset sent is 20.
        loadNotifications(listView.getCount() - 1, 1001);
    }
}
