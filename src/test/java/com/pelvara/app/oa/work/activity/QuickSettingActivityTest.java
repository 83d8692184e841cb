/*
 * Signs in with the work tab as the first tab, switches the member to workbench 2 on the server,
 * and opens the quick-entry card's settings from its setting button. It then checks the settings
 * title, that the group titles are rendered as tvTitle views, and that apps are listed in the
 * recycler.
 */
package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.account.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The quick entries of the card workbench (job 20): their settings list every app under its
 * group's title.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickSettingActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theQuickEntrySettingsShowTheAppsUnderTheirGroupTitles() throws Exception {
        Intent main = standIn.signIn().putExtra("initial_tab", OAActivity.TAB_WORK);
        // Workbench 2 is chosen through the API before the main screen opens, so the work tab
        // already loads it.
        standIn.call(Account.getInstance().getAccessToken(), "POST", "api/hp/wb/use/2", "{}");
        Activity oa = WorkActivityTest.workbench(StandIn.open(main));
        StandIn.await("the quick entry card", () -> Screen.find(oa.getWindow().getDecorView(), "快捷入口") != null);
        // The setting button shares a parent with the card's title, so the title's parent is
        // searched for it.
        ViewGroup card = (ViewGroup) Screen.find(oa.getWindow().getDecorView(), "快捷入口").getParent();
        card.findViewById(R.id.tvSetting).performClick();

        Activity settings = StandIn.open(StandIn.startedBy(oa));
        // the first groups on the screen: business, then personnel
        StandIn.await("the group titles", () -> Screen.shows(settings, "业务管理") && Screen.shows(settings, "智能人事"));
        assertEquals("管理快捷入口", settings.getTitle().toString());
        TextView title = Screen.find(settings.getWindow().getDecorView(), "业务管理");
        // The group title is a header view with id tvTitle, not one of the app items.
        assertEquals(R.id.tvTitle, title.getId());
        assertNotNull(Screen.find(settings.findViewById(R.id.recycler), "外勤"));
    }
}
