/*
 * Opens the card workbench through the main screen and switches to its apps tab. It then walks the
 * grouped app list: group 2 is "行政管理", whose nested list holds "公告" at position 1, and tapping
 * that entry must start AnnounceListActivity. The list and row helpers from WorkActivityTest find
 * the outer list by adapter type and bind rows that may not be laid out yet.
 */
package com.pelvara.app.oa.work.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.announce.activity.AnnounceListActivity;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.work.activity.WorkActivityTest;
import com.pelvara.app.oa.work.adapter.QuickGroupSettingAdaper;
import com.pelvara.lib.account.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The apps tab of the card workbench: the company's apps grouped by category; a tap opens one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsFragmentTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theAppsTabGroupsTheCompanysAppsByCategoryAndAnAppOpensItsModule() throws Exception {
        android.content.Intent main = standIn.signIn().putExtra("initial_tab", OAActivity.TAB_WORK);
        // Switching to workbench 2 on the server before opening makes the main screen start in
        // card mode, which is where tab_apps exists.
        standIn.call(Account.getInstance().getAccessToken(), "POST", "api/hp/wb/use/2", "{}");
        Activity oa = WorkActivityTest.workbench(StandIn.open(main));
        StandIn.await("the card workbench", () -> oa.findViewById(R.id.tab_apps) != null);
        oa.findViewById(R.id.tab_apps).performClick();

        RecyclerView[] apps = new RecyclerView[1];
        StandIn.await("the apps", () -> (apps[0] = WorkActivityTest.list(oa.getWindow().getDecorView(), QuickGroupSettingAdaper.class)) != null
                && apps[0].getAdapter().getItemCount() == 4);
        View administration = WorkActivityTest.row(apps[0], 2);
        assertEquals("行政管理", ((TextView) administration.findViewById(R.id.tvTitle)).getText().toString());
        // The group row's own RecyclerView is passed to row again, which binds the app entry
        // inside the already-bound group.
        View announcements = WorkActivityTest.row((RecyclerView) administration.findViewById(R.id.recycler), 1);
        assertEquals("公告", ((TextView) announcements.findViewById(R.id.tvName)).getText().toString());
        announcements.performClick();
        assertEquals(AnnounceListActivity.class.getName(), StandIn.startedBy(oa).getComponent().getClassName());
    }
}
