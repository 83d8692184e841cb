/*
 * Shows the notification history in two tabs, all and related to me, which are switched through a
 * category selector on the title. Each tab is a HistoryNotificationFragment that is added once
 * under its own tag and after that only hidden or shown, so a tab keeps its loaded list while it
 * is out of view. currentFragment tracks the visible tab and receives the mark-read and clear menu
 * actions.
 */
package com.pelvara.app.oa.notification;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.app.oa.notification.view.HistoryNotificationFragment;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification history (wbg://notify/allread): all read notifications, or only those related to
 * me, each in its own HistoryNotificationFragment. The menu marks all read or clears the list of
 * the tab on screen.
 */
public class NotificationCenterActivity extends BaseActivity {

    /**
     * The tags let switchTab find fragments that the fragment manager restored, for example after
     * recreation, instead of adding duplicates.
     */
    private static final String TAG_ALL = "history_all";
    private static final String TAG_ME_RELATED = "history_me_related";

    private HistoryNotificationFragment allFragment, meRelatedFragment;
    private HistoryNotificationFragment currentFragment;
    /**
     * Set by setCustomTitle and then used by CategorySelector as the view it attaches to.
     */
    private TextView customTitleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_type_list_layout);
        initToolbar();
        String title = NotificationUtils.getTypeDisplayName(NotificationModule.NotificationType.NOTIFICATION_TYPE_ALL);
        setCustomTitle(title);
        List<CategorySelector.CategoryItem> items = new ArrayList<>(2);
        items.add(new CategorySelector.CategoryItem(NotificationModule.NotificationTab.ALL.value(), title));
        items.add(new CategorySelector.CategoryItem(NotificationModule.NotificationTab.ME_RELATED.value(), "与我相关"));
        // setCustomTitle has to run before this line so that customTitleView has already been
        // looked up.
        new CategorySelector(this, customTitleView, items,
                new CategorySelector.OnTypeChangedListener() {
                    @Override
                    public void onTypeChanged(int type, String desc) {
                        setCustomTitle(desc);
                        switchTab(NotificationModule.NotificationTab.valueOf(type));
                    }
                })
                .select(0);
        // Shows the all tab directly, without waiting for the selector's callback; switchTab
        // reuses a fragment that is already added, so calling it again for the same tab adds
        // nothing.
        switchTab(NotificationModule.NotificationTab.ALL);
    }

    /**
     * Fragment type 1 lists all history, type 2 only what relates to me.
     */
    private void switchTab(NotificationModule.NotificationTab tab) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // After recreation these fields are null while the fragments still exist, so each is
        // looked up by its tag before a new one is created.
        if (allFragment == null) {
            allFragment = (HistoryNotificationFragment) getSupportFragmentManager().findFragmentByTag(TAG_ALL);
        }
        if (meRelatedFragment == null) {
            meRelatedFragment = (HistoryNotificationFragment) getSupportFragmentManager().findFragmentByTag(TAG_ME_RELATED);
        }
        if (tab == NotificationModule.NotificationTab.ME_RELATED) {
            if (meRelatedFragment == null) {
                // Created lazily: the related fragment is added only the first time that tab is
                // chosen.
                meRelatedFragment = HistoryNotificationFragment.newInstance(2);
                ft.add(R.id.container, meRelatedFragment, TAG_ME_RELATED);
            }
            if (allFragment != null) {
                ft.hide(allFragment);
            }
            currentFragment = meRelatedFragment;
        } else {
            if (allFragment == null) {
                allFragment = HistoryNotificationFragment.newInstance(1);
                ft.add(R.id.container, allFragment, TAG_ALL);
            }
            if (meRelatedFragment != null) {
                ft.hide(meRelatedFragment);
            }
            currentFragment = allFragment;
        }
        // Needed because a fragment hidden by an earlier switch stays hidden until it is shown.
        ft.show(currentFragment);
        ft.commit();
    }

    private void setCustomTitle(CharSequence title) {
        // Looked up on every call. When the custom view exists, the toolbar title is blanked so
        // the text does not appear twice; otherwise the toolbar title is used.
        customTitleView = findViewById(R.id.custom_title);
        if (customTitleView != null) {
            showView(customTitleView);
            customTitleView.setText(title);
            super.setTitle("");
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both items are made visible at each preparation, whichever tab is showing.
        setMenuItemVisible(menu.findItem(R.id.mark), true);
        setMenuItemVisible(menu.findItem(R.id.clear), true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mark || item.getItemId() == R.id.clear) {
            // Both wait until the tab on screen has had its first answer from the server.
            if (currentFragment == null || !currentFragment.isLoaded()) {
                App.showToast("数据未返回，暂时无法操作~");
                // Returning false leaves the click unhandled after the toast.
                return false;
            }
            if (item.getItemId() == R.id.mark) {
                currentFragment.markAllRead();
            } else {
                currentFragment.clearAllRead();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
