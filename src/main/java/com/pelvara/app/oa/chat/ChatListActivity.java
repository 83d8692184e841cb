/*
 * Main chat list screen. onCreate builds the views, attaches an adapter over chatList, registers
 * for EventBus events and starts loadChats, then asks ChatListManager to send the unread
 * broadcast. loadChats reads visible chats on a background thread, sorts them, and computes
 * mention flags. It then replaces chatList's contents on the UI thread. EventBus handlers refresh
 * rows on contact changes, resync and reload on chat list changes, update the title and network
 * bar on sync state changes, and toggle the conference menu items on permission events. The
 * options menu starts search, QR scanning, group or single chats, and conference calls.
 */
package com.pelvara.app.oa.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.event.PermittedEvent;
import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.app.oa.app.OnMsgSyncChanged;
import com.pelvara.app.oa.chat.adapter.ChatListAdapter;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.db.ChatMessageManager;
import com.pelvara.app.oa.chat.model.ChatData;
import com.pelvara.app.oa.work.WorkbenchController;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.OnContactBookChanged;
import com.lanritor.contact.ViewUtil;
import com.lanritor.libzxing.CaptureActivity;
import com.lanritor.module.FeatureDisableDialog;
import com.pelvara.app.oa.app.OnChatlistChanged;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ChatListActivity extends BaseActivity {
    private ListView chatListView;
    private ChatListAdapter chatListAdapter;

    /**
     * The adapter is built over this same list instance, so loadChats must clear and refill it in
     * place and then notify, rather than assign a new list.
     */
    private List<ChatData> chatList = new ArrayList<>();

    private RelativeLayout netStatusBar;

    private MenuItem voiceConferenceItem;
    private MenuItem videoConferenceItem;

    /**
     * The bar is hidden first so that each call recomputes it from scratch. For example, with no
     * pull in progress and status 0, the title stays the default and the bar is shown; with a pull
     * in progress, the title says connecting and the bar stays hidden.
     */
    void updateConnectionTitle(boolean isPullingMsg) {
        ChatListManager chatListManager = ChatListManager.getInstance();
        netStatusBar.setVisibility(View.GONE);
        String title = "企信";
        int status = MQTTAction.getMQTTActionInstance().getConnectStatus();
        // 状态 1 为连接中，0 为已断开
        if (isPullingMsg || status == 1) {
            title = "连接中...";
        } else {
            // A stored sync error shows the bar even when the connection status is not 0.
            if (chatListManager.getLastSyncError() != null || status == 0) {
                netStatusBar.setVisibility(View.VISIBLE);
            }
        }
        setTitle(title);
    }

    @Override
    protected void onSetupToolbar(Toolbar toolbar) {
        toolbar.setPopupTheme(R.style.ToolbarPopupThemeBelowToolbar);
        toolbar.setContentInsetsAbsolute(Utils.dp2px(16.0F), Utils.dp2px(16.0F));
    }

    /**
     * Must run after initView, which assigns chatListView. The adapter is created before
     * registering, so event handlers that call notifyDataSetChanged never see a null adapter.
     */
    public void initData() {
        chatListAdapter = new ChatListAdapter(this, chatList);
        chatListView.setAdapter(chatListAdapter);
        // Paired with unregister in onDestroy; registering twice without it would fail in
        // EventBus, so initData must run only once per instance.
        EventBus.getDefault().register(this);
        loadChats();
    }

    public void initView() {
        setContentView(R.layout.chatlist_layout);
        enableCustomTransition();
        initToolbar();
        setTitle("企信");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        chatListView = findViewById(R.id.chat_listview);
        netStatusBar = findViewById(R.id.mNetStatusBar);
        findViewById(R.id.mNetClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the bar only until the next updateConnectionTitle call recomputes it.
                netStatusBar.setVisibility(View.GONE);
            }
        });
        ViewUtil.bindToolbarToListView(toolbar, chatListView);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initView();
        initData();
        ChatListManager.getInstance().sendUnreadBroadcast();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_chat_list, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(OnContactBookChanged event) {
        chatListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                mBooleanIsSearch = true;
                Intent intent = SearchChatActivity.buildIntent(this);
                startActivity(intent);
                break;
            case R.id.qrcode_rich_scan:
                CaptureActivity.runActivity(this);
                break;
            case R.id.start_group_chat:
                PelvaraAgent.onEvent("M10483");
                ContactBookParam.ISelect selectListener = new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> selectedGrayIds, int chatType) {
                        ContactBookActivity.createGroupChat(ChatListActivity.this, selectedGrayIds, true);
                        return false;
                    }
                };
                // The current user's id is passed as a gray id in the picker, and the picked ids
                // go straight to createGroupChat.
                ArrayList<Long> cacheGrayIds = new ArrayList<>();
                cacheGrayIds.add(StringUtils.toLong(Account.getInstance().getUserId()));
                ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("发起群聊", selectListener);
                param.selectedGrayIds = cacheGrayIds;
                ContactBookActivity.runActivity(this, param);
                break;
            case R.id.start_chat:
                PelvaraAgent.onEvent("M10481");
                ContactBookParam singleParam = ContactBookParam.buildSingleUserSelectParam("发起聊天", new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> selectedGrayIds, int thirdSelectType) {
                        // Anything other than exactly one picked id is rejected without opening a
                        // chat.
                        if (selectedGrayIds.size() != 1) return false;
                        ChatMessageActivity.runActivity(ChatListActivity.this, selectedGrayIds.get(0).longValue(), true);
                        return true;
                    }
                });
                ContactBookActivity.runActivity(this, singleParam);
                break;
            case R.id.start_video_conference:
                ChannelManager.getInstance().startCallWithType(this, 2);
                break;
            case R.id.start_voice_conference:
                ChannelManager.getInstance().startCallWithType(this, 0);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The items are cached so the PermittedEvent handler can change them later; that handler
        // checks for null because the items stay unset until the menu has been prepared.
        voiceConferenceItem = menu.findItem(R.id.start_voice_conference);
        videoConferenceItem = menu.findItem(R.id.start_video_conference);
        // Both conference items are hidden unless Agora is enabled for the account and the
        // workbench contains code 15. Because this runs each time the menu is prepared, it can
        // override an earlier PermittedEvent.
        if (!Account.getInstance().agoraEnabled() || !WorkbenchController.containsCode(15)) {
            voiceConferenceItem.setVisible(false);
            videoConferenceItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the disable dialog appears each time the screen returns to
        // the foreground while IM is disabled.
        if (ProductVersionConfig.isImDisable()) {
            FeatureDisableDialog dialog = new FeatureDisableDialog(this);
            dialog.show();
        }
    }

    public void onEventMainThread(OnChatlistChanged event) {
        ChatListManager manager = ChatListManager.getInstance();
        // A server sync is started, then the local store is reloaded right away through loadChats.
        manager.syncFromServer();
        loadChats();
    }

    public void onEventMainThread(OnMsgSyncChanged event) {
        if (event == null) return;
        updateConnectionTitle(event.isPullingMsg);
    }

    public void onEventMainThread(PermittedEvent event) {
        if (voiceConferenceItem != null) {
            voiceConferenceItem.setVisible(event.permitted);
        }
        if (videoConferenceItem != null) {
            videoConferenceItem.setVisible(event.permitted);
        }
    }

    private void loadChats() {
        Task.callInBackground(new Callable<List<ChatData>>() {
            @Override
            public List<ChatData> call() {
                List<ChatData> results = ChatListManager.getInstance().getVisibleChats();
                if (results != null && results.size() > 0) {
                    ChatData.sort(results);
                    ChatMessageManager messageManager = ChatMessageManager.getInstance();
                    String myName = Account.getInstance().getUserName();
                    for (ChatData data : results) {
                        // The flag is false without any query when unread is "0" or the chat is
                        // not a group. For example, a group with unread "3" asks the message
                        // manager whether any of the last unread messages mention the user's name.
                        data.atMe = !"0".equals(data.unread) && data.isGroup() && messageManager.hasMention(data.targetId, data.unread, myName);
                    }
                }
                return results;
            }
        }).continueWith(new Continuation<List<ChatData>, Void>() {
            @Override
            public Void then(Task<List<ChatData>> task) throws Exception {
                List<ChatData> chats = task.getResult();
                // A faulted task, a null result or an empty result leaves the current list
                // untouched, so this path never empties the list on screen.
                if (!task.isFaulted() && chats != null && chats.size() > 0) {
                    chatList.clear();
                    chatList.addAll(chats);
                    chatListAdapter.notifyDataSetChanged();
                    // Clears the returned list only after its items have been copied into
                    // chatList.
                    chats.clear();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
