/*
 * Lists the users invited to one schedule in three grids by invite status: 0 pending, 1 accepted,
 * 2 declined. onCreate reads the "schedule_id" and "created_id" extras, starts the invite request
 * when the id is positive, and sets up three GroupUserAdapters with the same settings. The static
 * helpers work on the activity's package-visible lists, counters and labels. collectInvitedUsers
 * fills the lists, while showNonEmptyGroups and updateGroupLabels read the count fields rather
 * than the list sizes, so those fields must be updated before either is called.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.adapter.GroupUserAdapter;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ScheduleInviteDetailModel;
import com.pelvara.oa.model.ScheduleInviteDetailModel.InviteStatusItem;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.net.ScheduleInviteInfoAPI;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class ScheduleInvitedDetailActivity extends BaseActivity {
    MyGridView pendingGrid;
    MyGridView declinedGrid;
    MyGridView acceptedGrid;
    private View backButtonView;
    private TextView titleText;
    private String scheduleId;

    private HashMap<String, ArrayList<User>> usersByStatus = new HashMap<>();

    ArrayList<User> pendingUsers = new ArrayList<>();
    ArrayList<User> acceptedUsers = new ArrayList<>();
    ArrayList<User> declinedUsers = new ArrayList<>();
    GroupUserAdapter pendingAdapter;
    GroupUserAdapter declinedAdapter;
    GroupUserAdapter acceptedAdapter;
    TextView pendingLabel;
    TextView declinedLabel;
    TextView acceptedLabel;
    /**
     * Read by showNonEmptyGroups and updateGroupLabels; all start at zero.
     */
    int pendingCount = 0;
    int declinedCount = 0;
    int acceptedCount = 0;

    /**
     * Taken from the "created_id" extra; the creator is never added to any grid.
     */
    String creatorId;

    /**
     * 按邀请状态将受邀用户分组，跳过重复用户和创建者
     */
    static void collectInvitedUsers(ScheduleInvitedDetailActivity activity, ScheduleInviteDetailModel model) {
        // Each invite's userId is looked up in the local user store. A user who is not found, is
        // already in any of the three lists, or is the creator is skipped. Example: one user
        // listed twice, first as 0 and then as 1, stays in the pending list only. Status values
        // other than 0, 1 and 2 are dropped.
        for (InviteStatusItem item : model.singleInvited) {
            User user = UserModel.getInstance(activity).queryUserByUserId(String.valueOf(item.userId));
            if (user != null && !activity.acceptedUsers.contains(user) && !activity.pendingUsers.contains(user)
                    && !activity.declinedUsers.contains(user) && !activity.creatorId.equals(user.getUserId())) {
                switch (item.inviteStatus) {
                    case 0:
                        activity.pendingUsers.add(user);
                        break;
                    case 1:
                        activity.acceptedUsers.add(user);
                        break;
                    case 2:
                        activity.declinedUsers.add(user);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 显示有成员的分组
     */
    static void showNonEmptyGroups(ScheduleInvitedDetailActivity activity) {
        // The layouts are only ever shown here, never hidden; a zero count leaves a layout as it
        // was.
        if (activity.pendingCount > 0) {
            activity.findViewById(R.id.pending_layout).setVisibility(View.VISIBLE);
        }
        if (activity.acceptedCount > 0) {
            activity.findViewById(R.id.accepted_layout).setVisibility(View.VISIBLE);
        }
        if (activity.declinedCount > 0) {
            activity.findViewById(R.id.declined_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新分组标题中的人数
     */
    static void updateGroupLabels(ScheduleInvitedDetailActivity activity) {
        // A label is built as prefix + count + suffix and only for labels that are visible; for
        // example, pendingCount 3 gives the pending prefix, then "3", then the suffix.
        if (activity.pendingLabel.getVisibility() == View.VISIBLE) {
            activity.pendingLabel.setText(activity.getResources().getString(R.string.calendar_invite_pending) + activity.pendingCount
                    + activity.getResources().getString(R.string.calendar_invite_count_suffix));
        }
        if (activity.acceptedLabel.getVisibility() == View.VISIBLE) {
            activity.acceptedLabel.setText(activity.getResources().getString(R.string.calendar_invite_accepted) + activity.acceptedCount
                    + activity.getResources().getString(R.string.calendar_invite_count_suffix));
        }
        if (activity.declinedLabel.getVisibility() == View.VISIBLE) {
            activity.declinedLabel.setText(activity.getResources().getString(R.string.calendar_invite_declined) + activity.declinedCount
                    + activity.getResources().getString(R.string.calendar_invite_count_suffix));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduleinvite_detail);

        enableHideKeyboardOnTouch();

        scheduleId = getIntent().getStringExtra("schedule_id");
        creatorId = getIntent().getStringExtra("created_id");

        // The request is sent only for a positive id; zero or a negative id leaves every grid
        // empty.
        if (Long.valueOf(scheduleId) > 0) {
            getInviteInfo(scheduleId);
        }

        backButtonView = findViewById(R.id.titleLeftButton);
        titleText = findViewById(R.id.title_textview);
        titleText.setText(R.string.calendar_invite_info);

        pendingGrid = findViewById(R.id.pending_grid);
        acceptedGrid = findViewById(R.id.accepted_grid);
        declinedGrid = findViewById(R.id.declined_grid);

        pendingLabel = findViewById(R.id.pending_label);
        acceptedLabel = findViewById(R.id.accepted_label);
        declinedLabel = findViewById(R.id.declined_label);

        pendingAdapter = new GroupUserAdapter(this);
        declinedAdapter = new GroupUserAdapter(this);
        acceptedAdapter = new GroupUserAdapter(this);

        // All three adapters get the same settings: create off, role hidden, clickable.
        pendingAdapter.setCreate(false);
        pendingAdapter.setShowRole(false);
        pendingAdapter.setClickable(true);

        declinedAdapter.setCreate(false);
        declinedAdapter.setShowRole(false);
        declinedAdapter.setClickable(true);

        acceptedAdapter.setCreate(false);
        acceptedAdapter.setShowRole(false);
        acceptedAdapter.setClickable(true);

        backButtonView.setOnClickListener(new ScheduleInvitedDetailBackListener(this));
    }

    private void getInviteInfo(String scheduleId) {
        // The loading dialog is shown before the request is built and sent.
        showLoading(getResources().getString(R.string.calendar_invite_loading));
        ScheduleInviteInfoAPI api = new ScheduleInviteInfoAPI(scheduleId);
        // The response handler is built with the api and InviteInfoResponseHandler before execute
        // sends the request.
        new PelvaraHttpResponseHandler(this, api, new InviteInfoResponseHandler(this));
        PelvaraRestClient.execute(api);
    }
}
