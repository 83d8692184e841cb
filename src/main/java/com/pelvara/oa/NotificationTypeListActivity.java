/*
 * Lists notifications limited to one type or a group of types, chosen by the "type" extra of the
 * starting intent, and adds a filter dialog and a scroll-to-top button. Types 108 and 103 start a
 * MultiTypeLoadThread with a comma-separated list of codes. Other types are mapped to one code and
 * start a SingleTypeLoadThread. Rows live in the notifications list that is shared with
 * NotificationListAdapter.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvara.oa.adapter.NotificationListAdapter;
import com.pelvara.oa.dialog.SelectionDialog;
import com.pelvara.oa.model.NotificationData;

import java.util.ArrayList;
import java.util.List;

public class NotificationTypeListActivity extends BaseActivity implements View.OnClickListener {

    ProgressBar progressBar;
    private ListView listView;
    NotificationListAdapter adapter;
    private TextView backButton;
    private ImageView filterButton;
    private TextView titleView;
    ImageView scrollToTopButton;
    /**
     * Shared with the adapter built in onCreate, so it must be changed in place.
     */
    List<NotificationData> notifications = new ArrayList<NotificationData>();
    /** Set by the filter: only unread notifications are listed. */
    boolean unreadOnly;
    /** The type codes listed (comma separated), as the load threads last asked for. */
    String types;

    void sendRefreshBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.pelvara.oa.action.refreshlocalnotification");
        sendBroadcast(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903364);
        progressBar = findViewById(R.id.progress_bar);
        backButton = findViewById(R.id.btn_back);
        backButton.setText(2131231361);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.title);
        titleView.setText(2131231534);
        filterButton = findViewById(R.id.btn_func);
        filterButton.setImageResource(2130838468);
        filterButton.setVisibility(View.VISIBLE);
        filterButton.setOnClickListener(this);
        // A plain ListView here, with no pull-to-refresh wrapper.
        listView = findViewById(R.id.notification_list_id);
        scrollToTopButton = findViewById(R.id.scroll_to_top);
        scrollToTopButton.setOnClickListener(this);
        listView.setOnScrollListener(new TypeListScrollListener(this));
        listView.setOnItemClickListener(new TypeListItemClickListener(this));
        adapter = new NotificationListAdapter(this, notifications);
        listView.setAdapter(adapter);
        // The title extra replaces the resource title set a few lines above.
        String title = getIntent().getStringExtra("title");
        titleView.setText(title);
        // A missing extra gives 0, which matches no named type below.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 108) {
            // Concatenation starts from a String, so each int is appended as text rather than
            // summed, giving "405,406,407".
            loadNotificationTypes(String.valueOf("") + 405 + "," + 406 + "," + 407);
        } else if (type == 103) {
            // Builds "219,218,220,211,212,213,214,215,216,217,221", the approval and reimbursement
            // codes that openNotificationDetail routes.
            loadNotificationTypes(String.valueOf("") + 219 + "," + 218 + "," + 220 + "," + 211 + "," + 212
                    + "," + 213 + "," + 214 + "," + 215 + "," + 216 + "," + 217 + "," + 221);
        } else {
            String real_type = "";
            // The intent's type is translated to a notification type code. 102 becomes "106", 104
            // becomes "103" and 106 becomes "104", while 101 and 107 keep their value. Any other
            // type leaves real_type empty and still starts the thread.
            switch (type) {
                case 101:
                    real_type = "101";
                    break;
                case 102:
                    real_type = "106";
                    break;
                case 104:
                    real_type = "103";
                    break;
                case 106:
                    real_type = "104";
                    break;
                case 107:
                    real_type = "107";
                    break;
            }
            new SingleTypeLoadThread(this, real_type).start();
        }
    }

    private void loadNotificationTypes(String types) {
        // The types parameter shadows the field of the same name; this method does not set that
        // field.
        new MultiTypeLoadThread(this, types).start();
    }

    Handler handler = new TypeListHandler(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_func:
                // Opens the same selection dialog as the notification center, but with the
                // argument 1.
                new SelectionDialog(NotificationTypeListActivity.this,
                        new TypeListFilterSelectListener(this), 1).show();
                break;
            case R.id.scroll_to_top:
                listView.smoothScrollToPosition(0);
                break;
        }
    }
}
