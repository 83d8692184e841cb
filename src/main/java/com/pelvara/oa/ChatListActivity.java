/*
 * Shows the list of chats, first from local data and then refreshed by syncing with the server.
 * onCreate starts a thread that loads the cached chats, and onStart asks the server for changes
 * since the stored chat and message versions. The sync response goes to ChatSyncResponseHandler,
 * its data is processed off the UI thread by SyncDataHandleThread, and the Handler created for
 * each instance links those threads back to this activity. Unread totals are sent out as a
 * broadcast for the tab bar.
 */
package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pelvara.oa.adapter.ChatListAdapter;
import com.pelvara.oa.app.AppContext;
import com.pelvara.oa.chat.ConfigStore;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.model.SyncDataModel;
import com.pelvara.oa.net.DataSyncApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.ChatMorePopupWindow;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class ChatListActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;

    ProgressBar progressBar;

    ChatListAdapter chatAdapter;

    List<ChatData> chats = new ArrayList<ChatData>();

    /**
     * Guards syncData against overlapping requests; syncData sets it and does not clear it.
     */
    boolean loading = false;

    protected PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;

    // 更多按钮
    private View moreButton;

    // 更多按钮弹出窗口
    ChatMorePopupWindow morePopup;

    Handler handler;

    {
        // Created in an instance initializer, so the handler exists before onCreate runs and
        // before any thread is started.
        handler = new ChatListHandler(this);
    }

    /**
     * 接收刷新聊天列表广播的Receiver.
     */
    private BroadcastReceiver refreshReceiver = new ChatListRefreshReceiver(this);

    /**
     * Set in onCreate; sendUnreadCount depends on it, so that method must not run before onCreate.
     */
    Context context;

    /**
     * 在线程中处理同步下来的数据.
     */
    void handleSyncData(SyncDataModel model) {
        new SyncDataHandleThread(this, model).start();
    }

    /**
     * 统计未读数并广播给tab.
     */
    void sendUnreadCount(List<ChatData> list) {
        // Sums the unread strings and skips empty ones, so "3", "" and "5" give 8. A value that is
        // not a number throws, and the catch then drops the whole broadcast.
        try {
            int count = 0;
            for (ChatData data : list) {
                count = !TextUtils.isEmpty(data.unread) ? Integer.valueOf(data.unread).intValue() + count : count;
            }
            Intent intent = new Intent();
            intent.setAction("com.pelvara.oa.action.tab.unread.change");
            intent.putExtra("unreadcount", count);
            intent.putExtra("type", "chats");
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableDoubleBackExit();

        context = this;

        // 去掉标题bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat_list_new);

        listView = findViewById(R.id.lv_msgcenter_chat);

        // ProgressBar显示同步聊天列表数据.
        progressBar = (ProgressBar) findViewById(R.id.pb_msgcenter_chat_loading);

        moreButton = findViewById(R.id.header_more);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(this);

        // 设置列表的适配器
        chatAdapter = new ChatListAdapter(this, chats);

        listView.setAdapter(chatAdapter);

        // Registered here and unregistered in onDestroy; both calls must stay paired.
        registerReceiver(refreshReceiver, new IntentFilter("com.pelvara.oa.action.refreshchatlist"));

        loadChats();
    }

    @Override
    protected void onStart() {

        super.onStart();

        // 第一次登陆的时候后台传送的消息体个数为10个
        if (ConfigStore.getInstance().getLong("userloaddatafirsttime") != 1) {
            ConfigStore.getInstance().putLong("userloaddatafirsttime", 1L);
            // 同步数据 数据的个数为第一次的时候为10个
            syncData("10");
        } else {
            // 后续同步数据的时候数据直接取100个
            syncData("100");
        }
    }

    /**
     * 读取缓存数据.
     */
    final void loadChats() {
        try {
            LocalChatLoadThread localChatLoadThread = new LocalChatLoadThread(this);
            localChatLoadThread.start();
        } catch (Exception e) {
        }
    }

    /**
     * 数据同步.
     */
    private void syncData(String maxChangesReturned) {

        try {
            // If a sync is already marked as running, this call returns without sending anything.
            if (loading)
                return;
            loading = true;
            AppContext.getInstance().syncing = true;

            String AppUserKey = AppSettings.getUserId(context);
            long lastMessageId = ConfigStore.getInstance().getLong("lastmessageid");
            //获取聊天和群组改变的版本
            //群组-聊天
            long lastChatId = ConfigStore.getInstance().getLong("lastchatid");

            // 群组聊天列表
            DataSyncApi.ParamModel change = new DataSyncApi.ParamModel();
            // The chat and group change list always requests up to 1000 changes, and only the
            // message batch size varies with the argument.
            change.version = String.valueOf(lastChatId);
            change.maxChangesReturned = "1000";

            // 消息列表
            DataSyncApi.ParamModel msg = new DataSyncApi.ParamModel();
            msg.version = String.valueOf(lastMessageId);
            msg.maxChangesReturned = maxChangesReturned;

            // 请求接口
            DataSyncApi api = new DataSyncApi(change, msg, null);
            // The user id is read before the request is sent and is handed to the response
            // handler.
            new PelvaraHttpResponseHandler(this, api, new ChatSyncResponseHandler(this, AppUserKey));
            PelvaraRestClient.execute(api);

        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.header_more:
                // 弹出更多菜单
                morePopup = new ChatMorePopupWindow(this, new ChatMoreMenuListener(ChatListActivity.this));
                int height = getResources().getDimensionPixelSize(R.dimen.more_popup_height);
                int bottom = v.getBottom();

                // The popup's vertical offset is height minus the button's bottom minus 15; for
                // example a height of 200 px and a bottom of 120 px give an offset of 65 px.
                morePopup.showAsDropDown(v, 0, height - bottom - 15);

                break;
        }
    }
}
