/*
 * Lets the user pick one guest from a list, then asks ChannelManager.changeRoles to change roles
 * between that guest and the audience member passed in the "audienceId" extra. The screen closes
 * when the change succeeds. Events about joins, removals, mutes and role changes only make the
 * adapter reload its users. A phone state of 1 hangs up the whole call and opens the finish
 * screen.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.adapter.AgoraConfirmUserAdapter;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.event.PhoneStatusEvent;
import com.pelvara.app.oa.agora.event.RoleChangeEvent;
import com.pelvara.app.oa.agora.event.UserJoinedEvent;
import com.pelvara.app.oa.agora.event.UserMuteAudioEvent;
import com.pelvara.app.oa.agora.event.UserRemoveEvent;
import com.pelvara.design.app.BaseActivity;
import com.lanritor.contact.ContactBookActivity;

import de.greenrobot.event.EventBus;

public class AgoraConfirmContactActivity extends BaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;

    private AgoraConfirmUserAdapter userAdapter;
    private long audienceId;
    private ChannelManager channelManager;

    private void finishCurrentActivity() {
        dismissDialog();
        // Failure is handled like success, so the screen always moves on to the finish screen. It
        // passes reason -1 and 2 where the audio screen passes 0.
        channelManager.hangUp(new ChannelManager.Callback() {


            @Override
            public void onSuccess() {
                ContactBookActivity.closeAllActivity();
                ChannelFinishActivity.runActivity(AgoraConfirmContactActivity.this, channelManager.getSessionId(), -1, 2, channelManager.getJoinType());
                EventBus.getDefault().post(new LeaveChannelEvent());
                finish();
            }

            @Override
            public void onError(String msg) {
                onSuccess();
            }
        });
    }

    private void initView() {
        userAdapter = new AgoraConfirmUserAdapter(this);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(userAdapter);
    }

    public static void runActivity(Context context, long uid) {
        Intent intent = new Intent(context, AgoraConfirmContactActivity.class);
        intent.putExtra("audienceId", uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_confirm_contact_activity);
        initToolbar();
        setTitle("嘉宾列表");
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        channelManager = ChannelManager.getInstance();
        audienceId = getIntent().getLongExtra("audienceId", 0);
        // 0 is the default used when the extra is missing.
        if (audienceId == 0) {
            showToast("未知错误");
            finish();
        }
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm_user, menu);
        return true;
    }

    public void onEventMainThread(UserJoinedEvent event) {
        userAdapter.refreshUsers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.change) {
            // This local shadows the field. A value of 0 means no guest is checked.
            long audienceId = userAdapter.getSelectedUserId();
            if (audienceId == 0) {
                showToast("勾选人员不能为空");
            } else {
                showDialog();
                // The selected guest is the first argument and the extra is the second. The
                // progress dialog stays up until the callback runs. On error only that dialog
                // closes, so the user can pick again.
                channelManager.changeRoles(audienceId, this.audienceId, new ChannelManager.Callback() {

                    @Override
                    public void onSuccess() {
                        dismissDialog();
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        dismissDialog();
                    }
                });
            }
        }
        // Returning true marks every item as handled, including ones other than the change action.
        return true;
    }

    public void onEventMainThread(UserRemoveEvent event) {
        userAdapter.refreshUsers();
    }

    public void onEventMainThread(UserMuteAudioEvent event) {
        userAdapter.refreshUsers();
    }

    public void onEventMainThread(RoleChangeEvent event) {
        userAdapter.refreshUsers();
    }

    public void onEventMainThread(PhoneStatusEvent event) {
        // Only state 1 hangs up; other states are ignored.
        if (event.state == 1) {
            finishCurrentActivity();
        }
    }
}
