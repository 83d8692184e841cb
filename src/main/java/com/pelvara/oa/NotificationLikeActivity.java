/*
 * Shows the list of likes in a pull-to-refresh view and opens the liked item's detail screen when
 * a row is tapped. loadLikes builds a NotificationLikeListApi request for pageSize items starting
 * at an offset and runs it through PelvaraRestClient. The reply goes to a LikeLoadResponseHandler
 * that holds this activity and the load flag. The loading field lets loadLikes start only one
 * request until resetLoading clears it. LikeData rows live in the likes list that the adapter was
 * built on.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvara.oa.adapter.NotificationLikeAdapter;
import com.pelvara.oa.model.LikeData;
import com.pelvara.oa.net.NotificationLikeListApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.uicomp.widget.refreshable.OnRefreshListener;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

public class NotificationLikeActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener<ListView> {

    ProgressBar progressBar;
    private ListView listView;
    NotificationLikeAdapter adapter;
    private TextView backButton;
    private TextView titleView;
    protected PullToRefreshBase<ListView> refreshListView;
    /**
     * Passed to NotificationLikeAdapter in onCreate, so it must be changed in place rather than
     * replaced.
     */
    List<LikeData> likes = new ArrayList<LikeData>();
    protected PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.BOTH;
    /**
     * Set by loadLikes when it starts a request and cleared only by resetLoading; while it is
     * true, loadLikes returns without doing anything.
     */
    boolean loading = false;
    /**
     * Sent as the page size on every request, as the string "20".
     */
    private int pageSize = 20;
    /**
     * Start index sent for any load whose flag is not 2000; it starts at 0.
     */
    int offset = 0;

    // Opens the detail screen of a liked item by its type code
    void openLikeDetail(String typeCode, String relatedId) {
        // The code goes through ScreenTextUtils.parseInt. Codes with no case, such as 220, 221 and
        // the 405 to 407 CRM codes that the notification center handles, open nothing. Codes 101
        // to 106 and 218 add isFromLike true, 107 adds it as false, and the other approval codes
        // and 219 add none.
        switch (ScreenTextUtils.parseInt(typeCode)) {
            case 101:
                // intent is declared here and reused by the later cases, which works because the
                // switch body is one scope.
                Intent intent = new Intent(this, ReportDetailActivity.class);
                intent.putExtra("reportId", relatedId);
                intent.putExtra("isFromLike", true);
                startActivity(intent);
                break;
            case 102:
                intent = new Intent(this, AttendanceOutsideDetailActivity.class);
                intent.putExtra("attendanceId", relatedId);
                intent.putExtra("isFromLike", true);
                startActivity(intent);
                break;
            case 103:
                intent = new Intent(this, TaskDetailActivity.class);
                intent.putExtra("taskId", relatedId);
                intent.putExtra("isFromLike", true);
                startActivity(intent);
                break;
            case 104:
                intent = new Intent(this, AnnouncementDetailActivity.class);
                intent.putExtra("announcementId", relatedId);
                intent.putExtra("isFromLike", true);
                startActivity(intent);
                break;
            case 105:
                intent = new Intent(this, PostDetailActivity.class);
                intent.putExtra("postId", relatedId);
                intent.putExtra("isFromLike", true);
                startActivity(intent);
                break;
            case 106:
                intent = new Intent(this, AttendanceOutsideDetailActivity.class);
                intent.putExtra("attendanceId", relatedId);
                intent.putExtra("isFromLike", true);
                startActivity(intent);
                break;
            case 107:
                intent = new Intent(this, ScheduleDetailActivity.class);
                intent.putExtra("schedule_id", relatedId);
                intent.putExtra("isFromLike", false);
                startActivity(intent);
                break;
            case 211:
                intent = new Intent(this, ApprovalDetailActivity.class);
                intent.putExtra("mCategory", "conference");
                intent.putExtra("approvalId", relatedId);
                startActivity(intent);
                break;
            case 212:
                intent = new Intent(this, ApprovalDetailActivity.class);
                intent.putExtra("mCategory", "general");
                intent.putExtra("approvalId", relatedId);
                startActivity(intent);
                break;
            case 213:
                intent = new Intent(this, ApprovalDetailActivity.class);
                intent.putExtra("mCategory", "outgoing");
                intent.putExtra("approvalId", relatedId);
                startActivity(intent);
                break;
            case 214:
                intent = new Intent(this, ApprovalDetailActivity.class);
                intent.putExtra("mCategory", "overtime");
                intent.putExtra("approvalId", relatedId);
                startActivity(intent);
                break;
            case 215:
                intent = new Intent(this, ApprovalDetailActivity.class);
                intent.putExtra("mCategory", "purchase");
                intent.putExtra("approvalId", relatedId);
                startActivity(intent);
                break;
            case 216:
                intent = new Intent(this, ApprovalDetailActivity.class);
                intent.putExtra("mCategory", "travel");
                intent.putExtra("approvalId", relatedId);
                startActivity(intent);
                break;
            case 217:
                intent = new Intent(this, ApprovalDetailActivity.class);
                intent.putExtra("mCategory", "vehicle");
                intent.putExtra("approvalId", relatedId);
                startActivity(intent);
                break;
            case 218:
                intent = new Intent(this, ApprovalDetailActivity.class);
                intent.putExtra("mCategory", "vacate");
                intent.putExtra("approvalId", relatedId);
                intent.putExtra("isFromLike", true);
                startActivity(intent);
                break;
            case 219:
                // Only the id is passed; no category extra is set here.
                intent = new Intent(this, ReimburseDetailActivity.class);
                intent.putExtra("reimburseId", relatedId);
                startActivity(intent);
                break;
        }
    }

    boolean resetLoading() {
        // Clears the in-flight flag so that the next loadLikes call can send a request; the return
        // value is always false.
        loading = false;
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903306);
        // The view with this id must be a RefreshableListView, or the cast fails.
        refreshListView = (RefreshableListView) findViewById(2131428541);
        refreshListView.setMode(mode);
        listView = refreshListView.getRefreshableView();
        refreshListView.setLoadingDrawable(getResources().getDrawable(2130838460));
        refreshListView.setOnRefreshListener(this);
        progressBar = findViewById(R.id.progress_bar);
        backButton = findViewById(R.id.btn_back);
        backButton.setText(2131231534);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.title);
        titleView.setText(2131231540);
        // Taps go to LikeItemClickListener, which receives this activity.
        listView.setOnItemClickListener(new LikeItemClickListener(this));
        adapter = new NotificationLikeAdapter(this, likes);
        listView.setAdapter(adapter);
        // The first load uses flag 1000, so it starts from the offset field, which is 0 at this
        // point.
        loadLikes(1000);
    }

    /**
     * Created during construction, before onCreate runs.
     */
    Handler handler = new LikeHandler(this);

    private void loadLikes(final int flag) {
        // A call made while a request is pending is dropped, not queued, so a pull made during
        // loading fetches nothing.
        if (!loading) {
            loading = true;
            //加载最新数据，把offset重置为0
            int of = 0;
            // Flag 2000 forces offset 0, and any other flag sends the stored offset. Example: a
            // pull-down sends start "0" and size "20", while a pull-up or the first load sends
            // String.valueOf(offset).
            if (flag != 2000)
                of = offset;
            NotificationLikeListApi likeListRequest = new NotificationLikeListApi(String.valueOf(of), String.valueOf(pageSize));
            // The response handler receives the request and a LikeLoadResponseHandler that holds
            // this activity and the flag. It is built before execute and kept in no field.
            new PelvaraHttpResponseHandler(likeListRequest, new LikeLoadResponseHandler(this, flag));
            PelvaraRestClient.execute(likeListRequest);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public final void onPullDownToRefresh() {
        // The indicator closes at once; flag 2000 makes loadLikes restart at offset 0.
        refreshListView.onRefreshComplete();
        loadLikes(2000);
    }

    @Override
    public final void onPullUpToRefresh() {
        // Flag 1000 makes loadLikes use the stored offset field.
        refreshListView.onRefreshComplete();
        loadLikes(1000);
    }
}
