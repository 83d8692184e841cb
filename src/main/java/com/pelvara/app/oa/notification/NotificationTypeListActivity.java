/*
 * Hosts one notification type's list in a toolbar screen with up to two tabs, each backed by its
 * own lazily created fragment. onCreate reads the intent extras, then picks the data source from
 * the type code, then builds the title and tab selector. Each tab switch, refresh, page load or
 * successful clear goes through loadNotifications, whose callbacks write into whichever fragment
 * fragmentView points to when they run. Mark-all-read and clear are refused until the first load
 * has finished, because dataReturned is set only in the load's onFinish.
 */
package com.pelvara.app.oa.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnSimpleEvent;
import com.pelvara.app.oa.notification.data.AllReadNotificationDataImpl;
import com.pelvara.app.oa.notification.data.INotificationData;
import com.pelvara.app.oa.notification.data.NotificationDataImpl;
import com.pelvara.app.oa.notification.data.NotificationRequest;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.app.oa.notification.model.NotificationListData;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.app.oa.notification.view.IFragmentView;
import com.pelvara.app.oa.notification.view.INotificationTypeListFragment;
import com.pelvara.app.oa.notification.view.NotificationCenterTypeListFragment;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.lanritor.module.ModuleConstants;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知类型详情列表宿主界面
 * - 支持多Tab
 * - 支持查看全部已读消息
 */
public class NotificationTypeListActivity extends BaseActivity implements INotificationTypeListFragment {
    {
        // Runs before the constructor body for every instance and logs the construction.
        PelvaraLog.log(getClass(), ModuleConstants.LOG_CLASS_CONSTRUCTER);
    }

    private NotificationModule.NotificationTab currentTab;
    private int notificationType;
    /**
     * Each fragment is created at most once, in switchTab, and then only hidden or shown.
     */
    private Fragment allTabFragment, meRelatedFragment;
    /**
     * Always the fragment of the current tab; list results, errors and loading state go here.
     */
    private IFragmentView fragmentView;
    private TextView customTitleView;
    private INotificationData dataSource;
    /**
     * unreadOnly and showMeRelated default to true and may be replaced from the intent;
     * dataReturned starts false and is only ever set to true, in onFinish of a load.
     */
    private boolean unreadOnly = true, showMeRelated = true, dataReturned = false;

    public NotificationTypeListActivity() {
        currentTab = NotificationModule.NotificationTab.ALL;
    }

    /**
     * Builds exactly two selector items whose ids are the ALL and ME_RELATED tab values, so
     * onTypeChanged can map a chosen id back to a tab with NotificationTab.valueOf.
     */
    private List<CategorySelector.CategoryItem> buildCategoryItems(String title) {
        String[] tabs = {TextUtils.isEmpty(title) ? NotificationUtils.getTypeDisplayName(notificationType) : title, "与我相关"};
        List<CategorySelector.CategoryItem> items = new ArrayList<>(2);
        items.add(new CategorySelector.CategoryItem(NotificationModule.NotificationTab.ALL.value(), tabs[0]));
        items.add(new CategorySelector.CategoryItem(NotificationModule.NotificationTab.ME_RELATED.value(), tabs[1]));
        return items;
    }

    /**
     * Clears through the data source for the current tab and type; on success the current fragment
     * shows loading and the list is fetched again from the start with (0, "0").
     */
    private void clearNotifications() {
        dataSource.clearRead(currentTab.value(), notificationType,
                new NotificationRequest<String>() {
                    @Override
                    public void onSuccess(String s) {
                        PelvaraLog.log(TAG, "%s notifications delete");
                        fragmentView.showLoading();
                        loadNotifications(0, "0");
                    }
                });
    }

    /**
     * Returns a new list with the matching rows in their original order; a null source gives an
     * empty list rather than null.
     */
    private List<NotificationData> filterNotifications(List<NotificationData> src) {
        List<NotificationData> notificationDataList = new ArrayList<>();
        if (src == null) return notificationDataList;

        for (NotificationData notificationData : src) {
            if (NotificationUtils.isMeFlagSet(notificationData)) {
                notificationDataList.add(notificationData);
            }
        }
        return notificationDataList;
    }

    /**
     * Copies the fragment's list so that changes to the list itself leave the fragment's list
     * alone; the NotificationData elements are still shared.
     */
    private List<NotificationData> getCurrentNotifications() {
        return new ArrayList<>(fragmentView.getNotifications());
    }

    /**
     * In the deep-link path the type comes as a string key mapped to a code, and unreadOnly is
     * parsed with Boolean.valueOf, so a missing or non-"true" value gives false. Otherwise the
     * type is an int extra with -1 as the default.
     */
    private void readIntentExtras(Intent intent) {
        unreadOnly = intent.getBooleanExtra("unreadOnly", true);
        if (intent.getBooleanExtra("is_deep_link_flag", false)){
            notificationType = NotificationUtils.getTypeCodeByKey(intent.getStringExtra("type"));
            unreadOnly = Boolean.valueOf(intent.getStringExtra("unreadOnly"));
        }else {
            notificationType = intent.getIntExtra("type", -1);
        }
        showMeRelated = intent.getBooleanExtra("showMeRelated", true);
    }

    /**
     * For type -12, a first page with no rows becomes just the inserted header, size 1, so the
     * empty view is shown and refreshing is set to false. A page with 3 rows becomes size 4 and
     * takes the else branch.
     */
    private void handleListData(NotificationListData data, boolean shouldOverlay) {
        if (data != null) {
            List<NotificationData> items = data.items;
            // The me-related tab filters the returned page on the client and keeps only rows that
            // NotificationUtils.isMeFlagSet accepts.
            if (isMeRelatedTab()) {
                items = filterNotifications(data.items);
            }
            // insert a header item of type 302
            if (notificationType == -12 && shouldOverlay) {
                NotificationData notificationData = new NotificationData();
                notificationData.objectType = "302";
                notificationData.unread = "0";
                items.add(0, notificationData);
            }
            // Without a me-related filter this is the data source's own list, which now also holds
            // any inserted header.
            fragmentView.setNotifications(items, shouldOverlay);
            if (items.size() == 1 && notificationType == -12 && shouldOverlay) {

                fragmentView.showEmptyView();
                fragmentView.setRefreshing(false);
            }else{
                fragmentView.setRefreshing(true);
            }
        } else {
            fragmentView.showEmptyView();
        }
    }

    private boolean isMeRelatedTab() {
        return currentTab == NotificationModule.NotificationTab.ME_RELATED;
    }

    /**
     * The tab and type sent to the data source are read when the request is made, from currentTab
     * and notificationType. Exceptions thrown while starting the request are logged and dropped.
     */
    private void loadNotifications(final int startId, final String lastId) {
        try {
            dataSource.loadNotifications(startId, lastId,
                    currentTab.value(), notificationType, unreadOnly,
                    new NotificationRequest<NotificationListData>() {
                        @Override
                        public void onError(String code, String message) {
                            // The message goes to the fragment first, on every error; the branch
                            // below then adds either a toast or the error view.
                            fragmentView.showMessage(message);
                            // 如果列表有数据加载更多失败或加载失败
                            if (CollectionUtils.size(getCurrentNotifications()) != 0) {
                                App.showToast(message);
                            } else {
                                // With an empty list and type -12, the header row is still put in
                                // place before the error is shown, matching what handleListData
                                // inserts on success.
                                if (notificationType == -12){
                                    NotificationData notificationData = new NotificationData();
                                    notificationData.objectType = "302";
                                    notificationData.unread = "0";
                                    List<NotificationData> items = new ArrayList<>();
                                    items.add(0,notificationData);
                                    fragmentView.setNotifications(items, true);
                                }
                                fragmentView.showError(message);
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Runs after a success or an error and unlocks the mark and clear menu
                            // actions for the rest of the activity's life.
                            dataReturned = true;
                            fragmentView.stopLoading();
                        }

                        @Override
                        public void onSuccess(NotificationListData s) {
                            // Replacement is chosen when startId is 0 or lastId is "0". For
                            // example, (20, "57") appends, while (20, "0") replaces and, for type
                            // -12, also adds the header row.
                            boolean toOverwrite = startId == 0 || TextUtils.equals(lastId, "0");
                            handleListData(s, toOverwrite);
                        }
                    });
        } catch (Exception e){
            PelvaraLog.error(TAG,e.getMessage());
        }


    }

    /**
     * On success, every row already in the list gets unread "0" and the whole list is set back
     * with the replace flag, so no reload is needed. OnSimpleEvent(3) is then posted on the
     * default EventBus.
     */
    private void markAllRead() {
        dataSource.markAllRead(currentTab.value(), notificationType,
                new NotificationRequest<Object>() {
                    @Override
                    public void onSuccess(Object s) {
                        try {
                            PelvaraLog.log(TAG, "%s notifications marked read");
                        } catch (Exception e) {
                            PelvaraLog.logException(e);
                        }
                        List<NotificationData> notificationDataList = getCurrentNotifications();
                        for (NotificationData n : notificationDataList) {
                            if (!"0".equals(n.unread)) {
                                n.unread = "0";
                            }
                        }
                        fragmentView.setNotifications(notificationDataList, true);
                        EventBus.getDefault().post(new OnSimpleEvent(3));

                    }
                });
    }

    /**
     * currentTab is set before the fragment work because the load at the end queries the data
     * source with it. The other tab's fragment is hidden only when it exists and is added, so the
     * first switch works before both fragments exist.
     */
    private void switchTab(NotificationModule.NotificationTab newTab) {
        currentTab = newTab;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentTab != NotificationModule.NotificationTab.ALL) {
            // me related
            if (meRelatedFragment == null) {
                meRelatedFragment = NotificationCenterTypeListFragment.newInstance(NotificationModule.NotificationTab.ME_RELATED, this);
                ft.add(R.id.container, meRelatedFragment);
            }
            if (allTabFragment != null && allTabFragment.isAdded()) {
                ft.hide(allTabFragment);
            }
            ft.show(meRelatedFragment);
            fragmentView = (IFragmentView) meRelatedFragment;
        } else {
            if (allTabFragment == null) {
                allTabFragment = NotificationCenterTypeListFragment.newInstance(NotificationModule.NotificationTab.ALL, this);
                ft.add(R.id.container, allTabFragment);
            }
            if (meRelatedFragment != null && meRelatedFragment.isAdded()) {
                ft.hide(meRelatedFragment);
            }
            ft.show(allTabFragment);
            fragmentView = (IFragmentView) allTabFragment;
        }
        ft.commit();
        // Every switch reloads from the start, even when returning to a fragment that already
        // holds a list.
        fragmentView.showLoading();
        loadNotifications(0, "0");
    }

    /**
     * The title falls back to the type's display name. With showMeRelated the title becomes the
     * selector anchor, and each selection also renames it with the tab label. Both branches end
     * with the ALL tab loaded.
     */
    public void initView() {
        setTitle(R.string.notification_center_title);
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = NotificationUtils.getTypeDisplayName(notificationType);
        }
        if (!showMeRelated) {
            setTitle(title);
        } else {
            setCustomTitle(title);
            new CategorySelector(this, customTitleView,
                    buildCategoryItems(title),
                    new CategorySelector.OnTypeChangedListener() {
                        @Override
                        public void onTypeChanged(int type, String desc) {
                            setCustomTitle(desc);
                            switchTab(NotificationModule.NotificationTab.valueOf(type));
                        }
                    })
                    .select(0);
        }
        switchTab(NotificationModule.NotificationTab.ALL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_type_list_layout);
        // The extras must be read first, because the data source choice and initView both depend
        // on notificationType.
        readIntentExtras(getIntent());
        initToolbar();
        // dataSource has to exist before initView, since initView reaches loadNotifications
        // through switchTab.
        if (notificationType == -12) {
            dataSource = new AllReadNotificationDataImpl();
        } else {
            dataSource = new NotificationDataImpl();
        }
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null-checked because onDestroy can run before onCreate has assigned a data source.
        if (dataSource != null) {
            dataSource.destroy();
        }
    }

    /**
     * This fragment callback and onRefresh both load for currentTab; the tab argument is not used.
     */
    @Override
    public void onLoading(int startId, String lastId, NotificationModule.NotificationTab tab) {
        loadNotifications(startId, lastId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mark) {
            // Returning false here leaves the item unhandled and shows a toast instead.
            if (!dataReturned){
                App.showToast("数据未返回，暂时无法操作~");
                return false;
            }else {
                markAllRead();
                return true;
            }
        } else if (item.getItemId() == R.id.clear) {
            if (!dataReturned){
                App.showToast("数据未返回，暂时无法操作~");
                return false;
            }else {
                clearNotifications();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemClear = menu.findItem(R.id.clear);
        // Type -12 shows the clear item and leaves mark untouched. Every other type hides clear in
        // both branches and shows mark.
        if (notificationType == -12) {
            setMenuItemVisible(itemClear, true);
        } else {
            if (!unreadOnly) {
                setMenuItemVisible(itemClear, false);
            } else {
                setMenuItemVisible(itemClear, false);
            }
            MenuItem itemMark = menu.findItem(R.id.mark);
            itemMark.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefresh(int startId, String lastId, NotificationModule.NotificationTab tab) {
        loadNotifications(startId, lastId);
    }

    /**
     * Caches the custom title view for the CategorySelector. When that view exists, the toolbar's
     * own title is blanked so only the custom view shows the text; otherwise the plain activity
     * title is used.
     */
    public void setCustomTitle(CharSequence title) {
        TextView custom = findViewById(R.id.custom_title);
        customTitleView = custom;
        if (custom != null) {
            showView(custom);
            custom.setText(title);
            super.setTitle("");
        } else {
            super.setTitle(title);
        }
    }
}
