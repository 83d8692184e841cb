package com.pelvara.app.oa.work.activity;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanritor.contact.ContactBookActivity;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.activity.AgoraMainActivity;
import com.pelvara.app.oa.app.BaiduPushMessageReceiver;
import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.app.oa.chat.ChatListActivity;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.core.dialog.UpgradeDialog;
import com.pelvara.app.oa.mail.activity.EmailListActivity;
import com.pelvara.app.oa.upgrade.ConfigController;
import com.pelvara.app.oa.upgrade.UpgradeManager;
import com.pelvara.app.oa.upgrade.callback.IVersionCallback;
import com.pelvara.app.oa.work.FreeUserTipDialog;
import com.pelvara.app.oa.work.fragment.MessageFragment;
import com.pelvara.app.oa.work.model.ServerConfig;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.activity.ChoiceCompanyActivity;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

/**
 * 主界面：底部四个tab，消息(ChatListActivity)、通知(MessageFragment)、通讯录(ContactBookActivity)、
 * 工作台(WorkActivity)。Activity 类的 tab 由 LocalActivityManager 嵌入，未读数由
 * com.pelvara.oa.action.tab.unread.change 广播更新。打开时向服务器请求配置(ConfigController)。
 */
public class OAActivity extends BaseActivity {
    public static final String ACTION_TAB_UNREAD_CHANGE = "com.pelvara.oa.action.tab.unread.change";
    public static final int TAB_CHAT = 0;
    public static final int TAB_MESSAGE = 1;
    public static final int TAB_CONTACT = 2;
    public static final int TAB_WORK = 3;

    private static final String[] TAB_TAGS = {"chats", "message", "contact", "workbeach"};
    private static final int[] TAB_TITLES = {R.string.tab_chat, R.string.tab_message, R.string.tab_contact, R.string.tab_work};

    private LocalActivityManager localActivityManager;
    private FrameLayout container;
    private final View[] tabContents = new View[TAB_TAGS.length];
    private final TextView[] tabTitles = new TextView[TAB_TAGS.length];
    private final TextView[] tabBadges = new TextView[TAB_TAGS.length];
    private int currentTab = -1;

    private final BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            for (int i = 0; i < TAB_TAGS.length; i++) {
                if (TAB_TAGS[i].equals(type)) {
                    setUnread(i, intent.getIntExtra("unreadcount", 0));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa);
        localActivityManager = new LocalActivityManager(this, true);
        localActivityManager.dispatchCreate(savedInstanceState != null ? savedInstanceState.getBundle("local_activities") : null);
        container = findViewById(R.id.oa_container);
        LinearLayout tabBar = findViewById(R.id.oa_tabs);
        for (int i = 0; i < TAB_TAGS.length; i++) {
            tabBar.addView(createTabView(i), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(unreadReceiver, new IntentFilter(ACTION_TAB_UNREAD_CHANGE));
        EventBus.getDefault().register(this);
        selectTab(getIntent().getIntExtra("initial_tab", TAB_CHAT));
        handlePushExtras(getIntent());
        requestConfig();
    }

    /**
     * The server's configuration of the session: a newer release is offered, the id it gives
     * this device and the topic chat messages are sent to are kept, and a free-trial company gets
     * its tip.
     */
    private void requestConfig() {
        final ConfigController controller = ConfigController.create(this);
        controller.setVersionCallback(new IVersionCallback() {
            @Override
            public void shouldUpdate(ServerConfig.Version version) {
                if (controller.isApkValid(version)) {
                    UpgradeManager.showInstallDialog(new UpgradeDialog(OAActivity.this), version, controller);
                } else {
                    UpgradeManager.showDownloadDialog(new UpgradeDialog(OAActivity.this), version, controller);
                }
            }

            @Override
            public void noNeedUpdate() {
            }
        }).setDeviceCallback(device -> {
            SecurePref.getInstance().setDeviceId(device.id);
            WbgApplicationLike.reConfigHttpUserAgent();
        }).setMqttCallback(mqtt -> MQTTAction.setMqttSendTopic(mqtt.topic))
                .setFreeUserTipCallback(tip -> new FreeUserTipDialog(this, tip).show());
        controller.requestConfig();
    }

    private View createTabView(final int index) {
        FrameLayout tab = new FrameLayout(this);
        TextView title = new TextView(this);
        title.setText(TAB_TITLES[index]);
        title.setGravity(android.view.Gravity.CENTER);
        tab.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView badge = new TextView(this);
        badge.setBackgroundResource(R.drawable.bg_unread_count);
        badge.setTextColor(0xffffffff);
        badge.setTextSize(10);
        badge.setVisibility(View.GONE);
        tab.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP | android.view.Gravity.RIGHT));
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(index);
            }
        });
        tabTitles[index] = title;
        tabBadges[index] = badge;
        return tab;
    }

    /**
     * The first selection of a tab creates its screen; later selections show it again. Activity
     * tabs are started inside this one, the message tab is a fragment.
     */
    public void selectTab(int index) {
        if (index < 0 || index >= TAB_TAGS.length || index == currentTab) {
            return;
        }
        if (tabContents[index] == null) {
            if (index == TAB_MESSAGE) {
                FrameLayout holder = new FrameLayout(this);
                holder.setId(R.id.oa_message_container);
                container.addView(holder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.oa_message_container, new MessageFragment(), TAB_TAGS[index])
                        .commitAllowingStateLoss();
                tabContents[index] = holder;
            } else {
                Window window = localActivityManager.startActivity(TAB_TAGS[index], new Intent(this, tabActivityClass(index)));
                View decor = window.getDecorView();
                container.addView(decor, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tabContents[index] = decor;
            }
        }
        for (int i = 0; i < TAB_TAGS.length; i++) {
            if (tabContents[i] != null) {
                tabContents[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
            }
            tabTitles[i].setSelected(i == index);
        }
        currentTab = index;
    }

    private Class<?> tabActivityClass(int index) {
        switch (index) {
            case TAB_CHAT:
                return ChatListActivity.class;
            case TAB_CONTACT:
                return ContactBookActivity.class;
            default:
                return WorkActivity.class;
        }
    }

    private void setUnread(int index, int count) {
        TextView badge = tabBadges[index];
        // A negative count asks for a dot without a number.
        if (count == 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setText(count < 0 ? "" : count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Extras of a tapped push notification: type 0 opens the chat, 1 the mail list, 2 the
     * conference.
     */
    private void handlePushExtras(Intent intent) {
        String type = intent.getStringExtra("type");
        if (TextUtils.equals(type, BaiduPushMessageReceiver.PUSH_TYPE_MESSAGE)) {
            selectTab(TAB_CHAT);
            String objectId = intent.getStringExtra("objectid");
            if (!TextUtils.isEmpty(objectId)) {
                ChatMessageActivity.runActivity(this, StringUtils.toLong(objectId), false);
            }
        } else if (TextUtils.equals(type, BaiduPushMessageReceiver.PUSH_TYPE_MAIL)) {
            EmailListActivity.startActivity(this);
        } else if (TextUtils.equals(type, BaiduPushMessageReceiver.PUSH_TYPE_CONFERENCE)) {
            AgoraMainActivity.runActivity(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra("initial_tab")) {
            selectTab(intent.getIntExtra("initial_tab", TAB_CHAT));
        }
        handlePushExtras(intent);
    }

    /**
     * DeepLinkActivity posts the link before it brings this screen to the front.
     */
    public void onEventMainThread(String deepLink) {
        if ("wbg://chat/list".equals(deepLink)) {
            selectTab(TAB_CHAT);
        } else if ("wbg://contact".equals(deepLink)) {
            selectTab(TAB_CONTACT);
        }
    }

    public void onEventMainThread(ChoiceCompanyActivity.FinishOAActivityEvent event) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        localActivityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        localActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();
        localActivityManager.dispatchStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle state = localActivityManager.saveInstanceState();
        if (state != null) {
            outState.putBundle("local_activities", state);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unreadReceiver);
        localActivityManager.dispatchDestroy(isFinishing());
        super.onDestroy();
    }
}
