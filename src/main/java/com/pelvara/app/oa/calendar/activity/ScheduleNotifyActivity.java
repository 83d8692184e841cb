/*
 * Shows the users to be notified about one schedule entry, which arrives as a serialized intent
 * extra, and lets the entry's creator change them. Only the creator sees the notify menu item.
 * Tapping it either goes straight to the contact picker or, for a repeating entry, first asks
 * whether the change applies to the current occurrence or to later ones. That choice is kept in
 * notifyTime and notifyOption until the picker returns and submitNotifyIds saves. A successful
 * save replaces scheduleData with the server's copy, refreshes the list, posts a ScheduleDataEvent
 * and sets an OK result carrying a "notify" flag.
 */
package com.pelvara.app.oa.calendar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.event.ScheduleDataEvent;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.utils.ScheduleDataUtil;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ScheduleNotifyActivity extends BaseActivity {

    private ScheduleData scheduleData;
    private ScheduleUserAdapter userAdapter;
    private List<UserMeta> notifyUsers;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    View empty_view;
    @BindView(R.id.empty_image)
    ImageView empty_image;
    @BindView(R.id.tv_empty_title)
    TextView tv_empty_title;
    @BindView(R.id.tv_empty_hint)
    TextView tv_empty_hint;


    /**
     * Reads the activity's notifyUsers field directly, so a new list must be assigned to that
     * field before notifyDataSetChanged is called.
     */
    private class ScheduleUserAdapter extends RecyclerView.Adapter<ScheduleViewHolder> {
        @Override
        public void onBindViewHolder(ScheduleViewHolder holder, int position) {
            holder.bindUser(notifyUsers.get(position));
        }

        @Override
        public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.schedule_notify_item, parent, false);
            return new ScheduleViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // notifyUsers is still null before initView runs, so the list shows zero rows instead
            // of throwing.
            return notifyUsers == null ? 0 : notifyUsers.size();
        }
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.avatar)
        SimpleDraweeView avatar;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.job)
        TextView job;

        public ScheduleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindUser(final UserMeta user) {
            avatar.setImageURI(ImageUtil.getImageUrl(user.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            name.setText(user.fullname);
            // Group entries have no job title or detail page. The click listener is cleared
            // because holders are recycled, and a group row would otherwise keep the listener of a
            // user bound to it earlier.
            if (user.isGroup()) {
                job.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
            } else {
                job.setVisibility(View.VISIBLE);
                // The job title comes from a lookup by user id, not from the UserMeta itself.
                job.setText(UserObj.fromUserId(user.id).getJobTitle());
                itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        UserContactDetailActivity.runActivity(itemView.getContext(), user.id);
                    }
                });
            }

        }
    }

    public static final String SCHEDULE_DATA = "scheduleData";

    public static void runActivity(Activity activity, ScheduleData data) {
        Intent intent = new Intent(activity, ScheduleNotifyActivity.class);
        intent.putExtra(SCHEDULE_DATA, data);
        // The result set in submitNotifyIds' success callback comes back to the caller under
        // request code 1001.
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_notify_layout);
        ButterKnife.bind(this);
        initToolbar();
        initData();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_schedule, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.notify) {
            showRepeatNotifyDialog();
        }
        // super is called even after the notify item is handled, so the base class still sees
        // every selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Needs scheduleData to be loaded, which onCreate does before any menu is prepared. The
        // notify item is hidden unless the signed-in user created the entry.
        boolean isCurrentUserId = Account.getInstance().isCurrentUserId(scheduleData.getCreateById());
        menu.findItem(R.id.notify).setVisible(isCurrentUserId);
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Set just before the contact picker opens and read by submitNotifyIds. It is 0 for a
     * non-repeating entry and otherwise the start of the day of the entry's start time.
     */
    private long notifyTime;
    /**
     * 提醒选项 0：全部 1：当前 2：之后
     */
    private int notifyOption;

    private void showRepeatNotifyDialog() {
        // A non-repeating entry skips the dialog and uses option 0 with a zero time.
        if (!scheduleData.isRepeatSchedule()) {
            notifyTime = 0;
            notifyOption = 0;
            openContactPicker();
            return;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(getString(R.string.schedule_tip_title));
        builder.negativeText(R.string.schedule_current);
        builder.negativeColor(getResources().getColor(R.color.official_blue));
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // "Current only" sends the change for this day's occurrence with repeat type and
                // status set to 0. Those fields change on a copy that is sent with the save.
                notifyTime = ScheduleUtil.startOfDay(scheduleData.getStartAt());
                notifyOption = 1;
                dialog.dismiss();
                openContactPicker();
            }
        });

        builder.positiveText(R.string.schedule_later);
        builder.positiveColor(getResources().getColor(R.color.official_blue));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // "Later" uses the same day-start time as "current", so the server tells the two
                // apart only by notifyOption 2 versus 1.
                notifyTime = ScheduleUtil.startOfDay(scheduleData.getStartAt());
                notifyOption = 2;
                dialog.dismiss();
                openContactPicker();
            }
        });
        builder.show();
    }

    private void openContactPicker() {
        // The picker opens with the current notify ids preselected. The selection is written into
        // scheduleData before submitting, so both the shared object and the copy made for option 1
        // carry the new ids.
        ContactBookParam param = ContactBookParam.buildMultiSelectParam(getResources().getString(R.string.schedule_notify), scheduleData.getNotifyIds(), new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> selectedUserIds, int selectedUserCount) {
                scheduleData.setNotifyIds(selectedUserIds);
                submitNotifyIds();
                return true;
            }
        });
        // The signed-in user's id, parsed from the account's string id, is passed as a gray id in
        // the picker.
        ArrayList<Long> mGrayIds = new ArrayList<>();
        mGrayIds.add(StringUtils.toLong(Account.getInstance().getUserId()));
        param.selectedGrayIds = mGrayIds;
        ContactBookActivity.runActivity(ScheduleNotifyActivity.this, param);
    }

    /**
     * Receives the UserMeta list even though the parameter is named notifyIds. A null list and an
     * empty list both show the empty view and hide the list.
     */
    private void updateEmptyState(List<UserMeta> notifyIds) {
        if (notifyIds == null || notifyIds.size() == 0) {
            empty_view.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            empty_image.setImageResource(R.drawable.empty_notify);
            tv_empty_title.setText("暂无知会人");
            tv_empty_hint.setText("点击右上角添加知会人");
        } else {
            empty_view.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void submitNotifyIds() {
        showDialog();
        ScheduleData data = scheduleData;
        if (notifyOption == 1) {
            // A JSON round trip gives a separate copy. The repeat fields are zeroed only on what
            // is sent, while scheduleData keeps its repeat settings until the server reply
            // replaces it.
            data = Convert.fromJson(Convert.toJson(scheduleData), ScheduleData.class);
            data.setRepeatType(0);
            data.setRepeatStatus(0);
        }
        ScheduleDataUtil.getInstance().modifySchedule(data, notifyTime, notifyOption, new ScheduleDataUtil.NetCallback() {

            @Override
            public void onError(String errorCode, String e) {
                // On failure the list and the activity result are left as they were.
                dismissDialog();
                showToast("知会人员更新失败");
            }

            @Override
            public void onSuccess(ScheduleData s) {
                // The server's object becomes the new source of truth, and the list is rebuilt
                // from its getNotifyIdsInfo.
                scheduleData = s;
                EventBus.getDefault().post(new ScheduleDataEvent(scheduleData));
                notifyUsers = scheduleData.getNotifyIdsInfo();
                updateEmptyState(notifyUsers);
                userAdapter.notifyDataSetChanged();

                dismissDialog();
                Intent intent = new Intent();
                intent.putExtra("notify", true);
                setResult(Activity.RESULT_OK, intent);

                showToast("知会人员更新成功");
            }
        });

    }

    private void initData() {
        // The extra must be present, because initView and onPrepareOptionsMenu dereference
        // scheduleData without checking for null.
        scheduleData = (ScheduleData) getIntent().getSerializableExtra(SCHEDULE_DATA);
    }

    private void initView() {

        setTitle(R.string.schedule_notify);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        userAdapter = new ScheduleUserAdapter();
        recyclerView.setAdapter(userAdapter);

        // The layout manager and adapter are attached first, so the empty state and the first data
        // refresh apply to a ready list.
        notifyUsers = scheduleData.getNotifyIdsInfo();
        updateEmptyState(notifyUsers);
        userAdapter.notifyDataSetChanged();
    }
}
