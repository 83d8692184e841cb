/*
 * Opens the main screen from the intent that signing in returns and checks its tab bar, its tab
 * pages and its unread badges. A tab's page is added to the container the first time that tab is
 * chosen, and a page is hidden rather than removed when another tab is shown. Unread counts arrive
 * as local broadcasts and are shown on the matching tab's badge.
 */
package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OAActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theLoginOpensTheMainScreenWithItsTabsAndBadges() throws Exception {
        Intent main = standIn.signIn();
        assertEquals("wbg://main", main.getDataString());
        OAActivity oa = (OAActivity) StandIn.open(main);

        ViewGroup tabs = oa.findViewById(R.id.oa_tabs);
        assertEquals(4, tabs.getChildCount());
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.append(((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0)).getText()).append(' ');
        }
        assertEquals("消息 通知 通讯录 工作台 ", titles.toString());
        FrameLayout container = oa.findViewById(R.id.oa_container);
        // At start only the first tab's page exists in the container.
        assertEquals(1, container.getChildCount());

        tabs.getChildAt(OAActivity.TAB_WORK).performClick();
        // Tapping the work tab adds its page as a second child and sets the first page to GONE.
        assertEquals(2, container.getChildCount());
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, container.getChildAt(1).getVisibility());

        // A broadcast reporting 120 unread items for the chats tab.
        Intent unread = new Intent(OAActivity.ACTION_TAB_UNREAD_CHANGE).putExtra("type", "chats").putExtra("unreadcount", 120);
        LocalBroadcastManager.getInstance(oa).sendBroadcast(unread);
        // LocalBroadcastManager's sendBroadcast delivers through the main looper, so the looper is
        // idled before the badge is read.
        ShadowLooper.idleMainLooper();
        TextView badge = (TextView) ((ViewGroup) tabs.getChildAt(OAActivity.TAB_CHAT)).getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Counts above 99 are capped on the badge, so 120 shows as 99+.
        assertEquals("99+", badge.getText().toString());
    }
}
