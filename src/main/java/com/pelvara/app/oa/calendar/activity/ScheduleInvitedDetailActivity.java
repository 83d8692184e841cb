/*
 * Shows who was invited to a schedule: a line of invitee names and a five-column grid of users,
 * grouped under headers by invite status. onCreate builds an empty grid adapter first, then
 * requests the invite data for the id extra. On success, parseInvitedUsers fills the name text and
 * the pending, accepted and rejected lists, and updateItems turns those lists into header and user
 * cells. Tapping a user cell opens that user's contact detail.
 */
package com.pelvara.app.oa.calendar.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.model.ScheduleInvited;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class ScheduleInvitedDetailActivity extends BaseActivity {

    @BindView(R.id.users_grid)
    RecyclerView recyclerView;
    @BindView(R.id.department_content)
    TextView textView;

    private ScheduleUserAdapter userAdapter;

    /**
     * Filled by parseInvitedUsers. The same list objects are passed to the adapter while still
     * empty, and again to updateItems once filled.
     */
    private ArrayList<UserMeta> pendingUsers = new ArrayList<>();
    private ArrayList<UserMeta> acceptedUsers = new ArrayList<>();
    private ArrayList<UserMeta> rejectedUsers = new ArrayList<>();

    /**
     * Typed group entries collected by parseInvitedUsers; they feed only the name line.
     */
    private ArrayList<UserMeta> groupUsers = new ArrayList<>();
    private ArrayList<UserMeta> memberUsers = new ArrayList<>();
    private String inviteNames = "";

    private String currentUserId;

    private void parseInvitedUsers(ScheduleInvited users) {
        if (null == users) {
            return;
        }
        // The name line joins single invitees other than currentUserId, then type-11 entries, then
        // type 1 or 8 entries, then the type-12 entry, each followed by a separator. Example:
        // single invitees A and B plus a type-11 entry G build A、B、G、, and the trailing separator
        // is cut to give A、B、G.
        StringBuilder sb = new StringBuilder();
        List<UserMeta> singleUsers = users.singleInviteItemsInfo;

        if (singleUsers != null) {
            for (UserMeta user : singleUsers) {
                if (!user.id.equals(currentUserId)) {
                    sb.append(user.fullname).append("、");
                }
            }
        }

        List<UserMeta> groupItemUsers = users.groupInviteItemsInfo;
        UserMeta createBy = null;
        if (groupItemUsers != null) {
            for (UserMeta user : groupItemUsers) {
                int itemType = user.type;
                if (itemType == 11) {
                    groupUsers.add(user);
                }
                if (itemType == 1 || itemType == 8) {
                    memberUsers.add(user);
                }
                // If several entries have type 12, only the last one seen is appended.
                if (itemType == 12) {
                    createBy = user;
                }
            }
        }
        for (UserMeta user : groupUsers) {
            sb.append(user.fullname).append("、");
        }
        for (UserMeta user : memberUsers) {
            sb.append(user.fullname).append("、");
        }
        if (createBy != null) {
            sb.append(createBy.fullname).append("、");
        }

        // The length check keeps an empty builder, when nobody was listed, from being indexed.
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '、') {
            sb.deleteCharAt(sb.length() - 1);
        }
        inviteNames = sb.toString();

        List<ScheduleInvited.InvitedItem> invitedItems = users.singleInvited;
        if (invitedItems == null) {
            return;
        }

        for (int i = 0; i < invitedItems.size(); i++) {
            ScheduleInvited.InvitedItem item = invitedItems.get(i);
            if (null == item) {
                continue;
            }
            // Statuses other than 0, 1 and 2 put the user in no group. Only the accepted branch
            // leaves out currentUserId; pending and rejected entries keep it.
            Integer status = StringUtils.toInt(item.inviteStatus);
            if (status == 1) {//已接受
                if (!item.userId.equals(currentUserId)) {
                    acceptedUsers.add(item.userIdInfo);
                }
            } else if (status == 0) {//未处理
                pendingUsers.add(item.userIdInfo);
            } else if (status == 2) {//已拒绝
                rejectedUsers.add(item.userIdInfo);
            }
        }
    }

    private void loadInvitedUsers(String scheduleId) {
        showDialog();
        // The id is formatted into the path, e.g. id 42 requests schedule/42/invite. The request
        // is tagged with this activity.
        BaseRequest request = PelvaraRestClient.get(String.format("schedule/%s/invite", scheduleId));
        request.tag(this);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<ScheduleInvited>>() {
                    @Override
                    public void onSuccess(WbgResponse<ScheduleInvited> response) {
                        // The adapter was built with empty lists in initView, so updateItems adds
                        // the sections now that parsing has filled the lists.
                        ScheduleInvitedDetailActivity.this.parseInvitedUsers(response.data);
                        //刷新UI
                        userAdapter.updateItems(pendingUsers, acceptedUsers, rejectedUsers);
                        textView.setText(inviteNames);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        App.showToast("请求失败");
                    }

                    @Override
                    public void onFinish() {
                        // Runs after either success or error and closes the loading dialog opened
                        // above.
                        dismissDialog();
                    }
                });
    }

    private void initData() {
        // This id is the one left out of the name line and the accepted group.
        currentUserId = getIntent().getStringExtra("createdById");
        String scheduleId = getIntent().getStringExtra("id");
        loadInvitedUsers(scheduleId);
    }

    private void initView() {
        setTitle("被邀请人");
        // Five spans per row. The span lookup in ScheduleUserAdapter lets headers take all five.
        GridLayoutManager grid = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(grid);
        userAdapter = new ScheduleUserAdapter(this, pendingUsers, acceptedUsers, rejectedUsers, grid);
        recyclerView.setAdapter(userAdapter);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_invited_detail_layout);
        ButterKnife.bind(this);

        initToolbar();
        // initView must run first so that userAdapter exists when the response callback uses it.
        initView();
        initData();
    }

    /**
     * One grid cell: a header carries text and a null user, and a user cell carries a user and
     * empty text.
     */
    private static class GridItem {
        public boolean isHeader;
        public String text; //标题description. Only present in header
        public UserMeta user; //Only present in item

        public GridItem(boolean isHeader, String text, UserMeta user) {
            this.isHeader = isHeader;
            this.text = text;
            this.user = user;
        }
    }

    private static class ScheduleViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private View dividerView;
        private SimpleDraweeView photoView;

        /**
         * type follows getItemViewType: 1 binds the header views and 0 the user views. The other
         * pair stays null, so bind relies on item.isHeader agreeing with the view type.
         */
        public ScheduleViewHolder(View view, int type) {
            super(view);
            if (type == 1) {
                nameView = view.findViewById(R.id.section);
                dividerView = view.findViewById(R.id.divider);
            }
            if (type == 0) {
                photoView = view.findViewById(R.id.user_photo);
                nameView = view.findViewById(R.id.user_name);
            }
        }

        public void bind(final GridItem item, int position) {
            if (item.isHeader) {
                nameView.setText(item.text);
                // Position 0 is the first section, so it has no divider above it.
                if (position == 0) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            } else {
                final UserMeta user = item.user;
                // A user cell with a null user is cleared of any earlier binding.
                if (user == null) {
                    photoView.setImageURI((Uri) null);
                    nameView.setText("");
                    itemView.setOnClickListener(null);
                    return;
                }
                // The avatar is loaded at the small image size.
                photoView.setImageURI(ImageUtil.getImageUrl(user.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                nameView.setText(item.user.fullname);
                itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(final View v) {//点击进入人员详情
                        UserContactDetailActivity.runActivity(itemView.getContext(), item.user.id);
                    }
                });
            }
        }
    }

    private static class ScheduleUserAdapter extends RecyclerView.Adapter<ScheduleViewHolder> {
        private ArrayList<GridItem> items = new ArrayList<>();

        private LayoutInflater inflater;

        public ScheduleUserAdapter(Context context, List<UserMeta> pendingUsers, List<UserMeta> acceptedUsers, List<UserMeta> rejectedUsers, GridLayoutManager layoutManager) {
            this.inflater = LayoutInflater.from(context);
            addItems(pendingUsers, acceptedUsers, rejectedUsers);
            // The lookup reads items at layout time, so it also covers cells that updateItems adds
            // later. Example: 7 pending users give a full-width header, then a row of 5 and a row
            // of 2.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return items.get(position).isHeader ? layoutManager.getSpanCount() : 1;
                }
            });
        }

        /**
         * Sections go in pending, accepted, rejected order, each as a header with its count
         * followed by one cell per user; an empty list adds no header. Example: 3 pending, 0
         * accepted and 2 rejected give 7 items: a header, 3 users, a header, 2 users.
         */
        public void addItems(List<UserMeta> pendingUsers, List<UserMeta> acceptedUsers, List<UserMeta> rejectedUsers) {
            if (!pendingUsers.isEmpty()) {
                items.add(new GridItem(true, "未处理 · " + pendingUsers.size(), null));
                for (UserMeta user : pendingUsers) {
                    items.add(new GridItem(false, "", user));
                }
            }
            if (!acceptedUsers.isEmpty()) {
                items.add(new GridItem(true, "已接受 · " + acceptedUsers.size(), null));
                for (UserMeta user : acceptedUsers) {
                    items.add(new GridItem(false, "", user));
                }
            }
            if (!rejectedUsers.isEmpty()) {
                items.add(new GridItem(true, "已拒绝 · " + rejectedUsers.size(), null));
                for (UserMeta user : rejectedUsers) {
                    items.add(new GridItem(false, "", user));
                }
            }
        }

        @Override
        public void onBindViewHolder(ScheduleViewHolder holder, int position) {
            holder.bind(items.get(position), position);
        }

        @Override
        public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Type 1 inflates the header layout and any other type the user layout. Both inflate
            // against parent without attaching, so the grid's layout params apply.
            if (viewType == 1) {
                view = inflater.inflate(R.layout.header_receipt_item, parent, false);
            } else {
                view = inflater.inflate(R.layout.like_user_list_item, parent, false);
            }
            return new ScheduleViewHolder(view, viewType);
        }

        /**
         * Appends to the existing items rather than replacing them, then redraws the whole list.
         */
        public void updateItems(List<UserMeta> pendingUsers, List<UserMeta> acceptedUsers, List<UserMeta> rejectedUsers) {
            addItems(pendingUsers, acceptedUsers, rejectedUsers);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(final int position) {
            // Must agree with onCreateViewHolder and ScheduleViewHolder: 1 for headers, 0 for
            // users.
            int type = 0;
            GridItem item = items.get(position);
            if (item.isHeader) {
                type = 1;
            }
            return type;
        }
    }
}
