/*
 * Lets the user manage the people in the current channel: mute, remove, promote or demote one
 * person, or select several and remove them together. Row actions come from AgoraManagerAdapter
 * callbacks; removal, promotion and demotion first ask for confirmation in a dialog, then call
 * ChannelManager. The selectionMode flag ties the options menu, the adapter's edit mode and the
 * confirm bar together and is changed only through setSelectionMode plus the bar's visibility.
 * EventBus events refresh the list, and a phone-state event hangs up and moves on to
 * ChannelFinishActivity.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.adapter.AgoraManagerAdapter;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.event.PhoneStatusEvent;
import com.pelvara.app.oa.agora.event.RoleChangeEvent;
import com.pelvara.app.oa.agora.event.UserJoinedEvent;
import com.pelvara.app.oa.agora.event.UserMuteAudioEvent;
import com.pelvara.app.oa.agora.event.UserRemoveEvent;
import com.pelvara.design.app.BaseActivity;
import com.lanritor.contact.ContactBookActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

// 频道管理
public class AgoraManagerActivity extends BaseActivity {

    private ChannelManager channelManager;
    /**
     * True while rows can be checked for batch removal; read by onPrepareOptionsMenu and
     * onBackPressed.
     */
    private boolean selectionMode;
    private AgoraManagerAdapter adapter;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.tv_ok)
    TextView tv_ok;
    @BindView(R.id.ll_ok)
    LinearLayout ll_ok;

    public static void runActivity(Context context) {
        Intent intent = new Intent(context, AgoraManagerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_manager_activity);
        initToolbar();
        setTitle("会议管理");
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        channelManager = ChannelManager.getInstance();
        initView();
    }

    private void initView() {
        // Starts the confirm button at a count of 0; onSelectionCountChanged updates it as rows
        // are checked.
        tv_ok.setText(getResources().getString(R.string.agora_contact_ok, 0));
        adapter = new AgoraManagerAdapter(this);
        adapter.setClickListener(new AgoraManagerAdapter.OnClickListener() {
            @Override
            public void onMuteClick(View v, long userId) {
                // Mute runs at once, with no dialog, unlike the other row actions.
                ChannelManager.getInstance().muteUser(userId);
            }

            @Override
            public void onRemoveClick(View v, long userId) {
                showRemoveDialog(userId);
            }

            @Override
            public void onToGuestClick(View v, long userId) {
                showPromoteDialog(userId);
            }

            @Override
            public void onToAudienceClick(View v, long userId) {
                showDemoteDialog(userId);
            }

            @Override
            public void onSelectionCountChanged(int count) {
                tv_ok.setText(getResources().getString(R.string.agora_contact_ok, count));
            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
    }

    @OnClick(R.id.tv_ok)
    public void ok(View v) {
        // A null or empty selection only shows a toast and leaves selection mode on.
        List<Long> params = adapter.getSelectedUserIds();
        if (params != null && params.size() > 0) {
            // Leaves selection mode and hides the bar before the request, so the list is back to
            // normal whatever the outcome.
            setSelectionMode(false);
            ll_ok.setVisibility(View.GONE);
            // The false flag is passed as given to ChannelManager.kickOutUsers.
            channelManager.kickOutUsers(params, false);
        } else {
            showToast("勾选人员不能为空");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode; only a second back closes the screen.
        if (selectionMode) {
            setSelectionMode(false);
            ll_ok.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete_all, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The first menu item shows only outside selection mode and the second only inside it, so
        // the menu resource must keep this item order.
        if (selectionMode) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(true);
        } else {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.delete_all) {
            setSelectionMode(true);
            ll_ok.setVisibility(View.VISIBLE);
        } else if (id == R.id.select_all) {
            // Any other item id is consumed without action because the method returns true.
            adapter.selectAll();
        }
        return true;
    }

    private void setSelectionMode(boolean isSelectionMode) {
        this.selectionMode = isSelectionMode;
        // call onCreateOptionsMenu
        invalidateOptionsMenu();
        // The adapter switches to edit mode with the same flag, so rows show checkboxes only in
        // selection mode.
        adapter.setEditMode(selectionMode);
    }

    private void showPromoteDialog(final long userId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content("确定切换观众为嘉宾吗？");
        builder.positiveText("确定");
        builder.negativeText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                // Confirming hands the choice to ChannelManager.checkAndSwitchAudience with this
                // activity as context.
                ChannelManager.getInstance().checkAndSwitchAudience(AgoraManagerActivity.this, userId);
            }
        });
        builder.show();
    }

    private void showDemoteDialog(final long userId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content("确定切换嘉宾为观众吗？");
        builder.positiveText("确定");
        builder.negativeText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                // Confirming hands the choice to ChannelManager.checkAndInviteAudience with this
                // activity as context.
                ChannelManager.getInstance().checkAndInviteAudience(AgoraManagerActivity.this, userId);
            }
        });
        builder.show();
    }

    private void showRemoveDialog(final long userId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // The dialog text says guest or audience based on isGuest; the removal call is the same
        // either way.
        if (channelManager.isGuest(userId)) {
            builder.content("确定将嘉宾移除会议吗？");
        } else {
            builder.content("确定将观众移除会议吗？");
        }
        builder.positiveText("确定");
        builder.negativeText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                ChannelManager.getInstance().kickOut(userId);
            }
        });
        builder.show();
    }

    public void onEventMainThread(PhoneStatusEvent event) {
        // Only state 1 ends the meeting from this screen; other states are ignored.
        if (event.state == 1) {
            finishCurrentActivity();
        }
    }

    private void finishCurrentActivity() {
        dismissDialog();
        channelManager.hangUp(new ChannelManager.Callback() {
            @Override
            public void onError(String error) {
                // An error goes down the success path, so the screen leaves the channel whether or
                // not hang-up worked.
                onSuccess();
            }

            @Override
            public void onSuccess() {
                ContactBookActivity.closeAllActivity();
                // Passes the session id, -1, 2 and the join type from ChannelManager before
                // finishing.
                ChannelFinishActivity.runActivity(AgoraManagerActivity.this,
                        channelManager.getSessionId(), -1, 2, channelManager.getJoinType());
                EventBus.getDefault().post(new LeaveChannelEvent());
                AgoraManagerActivity.this.finish();
            }
        });
    }

    public void onEventMainThread(UserMuteAudioEvent event) {
        // Mute, role, join and remove events each reload the whole list through adapter.refresh.
        adapter.refresh();
    }

    public void onEventMainThread(RoleChangeEvent event) {
        adapter.refresh();
    }

    public void onEventMainThread(UserJoinedEvent event) {
        adapter.refresh();
    }

    public void onEventMainThread(UserRemoveEvent event) {
        adapter.refresh();
    }
}
