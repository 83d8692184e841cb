/*
 * Shows the settings for a one-to-one chat with the user given by the "chat_user_id" extra. The
 * member grid holds only that user, and two switches edit the chat's pinned and notify settings on
 * the server, keyed by that same user id. A broadcast receiver registered in onCreate and removed
 * in onDestroy lets other screens close this one.
 */
package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.adapter.ChatUserAdapter;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.chat.ChatDataManager;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.net.EditGroupApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.MyGridView;
import com.pelvara.uicomp.widget.switchbutton.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天信息页面.
 */
public class ChatInfoActivity extends BaseActivity implements View.OnClickListener {

    private View backButton;

    private TextView titleText;

    private MyGridView memberGrid;

    private ChatUserAdapter memberAdapter;

    private View clearHistoryItem;

    // 聊天消息合并设置开关按钮
    SwitchButton notifySwitch;

    // 消息置顶
    SwitchButton pinSwitch;

    ChatData chatData;

    /**
     * Holds exactly one entry, the chat partner, added in onCreate.
     */
    private List<User> members = new ArrayList<User>();

    // 聊天用户id
    String chatUserId;

    /**
     * 接收关闭聊天页面广播的Receiver.
     */
    private BroadcastReceiver finishReceiver = new FinishChatReceiver(this);

    /**
     * 置顶功能
     */
    void updatePinned(Boolean isChecked) {
        showLoading(getResources().getString(R.string.uploading));
        // The chat partner's user id is used as the target id for the edit, the same way the group
        // screen uses the group id.
        EditGroupApi api = new EditGroupApi(chatUserId, isChecked, null);
        new PelvaraHttpResponseHandler(this, api, new ChatEditPinnedResponseHandler(this, isChecked));
        PelvaraRestClient.execute(api);
    }

    /**
     * 合并消息推送功能
     */
    void updateNotify(Boolean isChecked) {
        showLoading(getResources().getString(R.string.uploading));
        // The pinned value is passed as null so that only the notify setting changes.
        EditGroupApi api = new EditGroupApi(chatUserId, null, isChecked);
        new PelvaraHttpResponseHandler(this, api, new ChatEditNotifyResponseHandler(this, isChecked));
        PelvaraRestClient.execute(api);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_info_new);

        // 注册关闭聊天页面的广播
        registerReceiver(finishReceiver, new IntentFilter("com.pelvara.oa.action.finishchatpage"));

        memberGrid = findViewById(R.id.sort_grid);
        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.title_submitgroup);

        // 对返回按钮,标题按钮进行设置
        backButton.setOnClickListener(this);
        titleText.setText(R.string.set_title);

        clearHistoryItem = findViewById(R.id.group_info_clear);

        // 下面的两个开关
        notifySwitch = (SwitchButton) findViewById(R.id.group_info_notify);
        pinSwitch = findViewById(R.id.group_info_message_merge);

        clearHistoryItem.setOnClickListener(this);

        memberAdapter = new ChatUserAdapter(this);

        chatUserId = getIntent().getStringExtra("chat_user_id");

        // 通过用户id获取聊天的对象(即谁跟你聊天)
        User user = UserModel.getInstance(this).queryUserByUserId(chatUserId);

        // The looked-up user is added as returned, without any check.
        members.add(user);

        memberAdapter.setUserList(members);

        memberGrid.setAdapter(memberAdapter);

        // 获取与该用户的聊天数据
        String objectId = chatUserId;
        try {
            chatData = ChatDataManager.getInstance().getChatData(objectId);

            // Without cached chat data the switches keep their layout defaults and get no
            // listeners.
            if (chatData != null) {
                // The states are set before the listeners are attached, so showing them sends no
                // request; the notify switch shows the inverse of chatData.notify.
                pinSwitch.setChecked(chatData.pinned);
                notifySwitch.setChecked(!chatData.notify);

                pinSwitch.setOnCheckedChangeListener(new ChatPinChangeListener(this));
                notifySwitch.setOnCheckedChangeListener(new ChatNotifyChangeListener(this));

            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_info_clear:
                // 清空聊天历史记录: 仅提示
                Toast.makeText(this, R.string.dis_clear_group_chat, Toast.LENGTH_SHORT).show();
                break;

            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {

        // 解除对于finishReceiver的注册
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

}
