/*
 * Signs in, posts one announcement through the API addressed to the signed-in user's own
 * organisation, and opens the main screen on its work tab. It then checks that the workbench's
 * announcement bar shows that title with a total of one, and that tapping the title starts the
 * detail screen carrying the id the POST returned.
 */
package com.pelvara.app.oa.announce;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.work.activity.WorkActivityTest;
import com.pelvara.lib.account.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The announcement bar of the classic workbench: the company's announcements, opened from the bar.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementBarTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theWorkbenchShowsTheCompanysAnnouncementAndOpensIt() throws Exception {
        Intent main = standIn.signIn().putExtra("initial_tab", OAActivity.TAB_WORK);
        // The reply's data is the new announcement's id as a JSON primitive; putting the user's
        // orgId in userScope makes the signed-in user one of its readers.
        String id = Colleagues.api(standIn, Account.getInstance().getAccessToken(), "POST", "announcements",
                "{\"title\":\"国庆放假通知\",\"content\":\"十月一日至七日放假\",\"userScope\":[" + standIn.me().get("orgId").getAsString() + "]}").getAsString();

        Activity oa = WorkActivityTest.workbench(StandIn.open(main));
        // The bar fills in only after the announcements load, so the test waits until the layout
        // exists and is shown before reading it.
        StandIn.await("the announcement bar", () -> oa.findViewById(R.id.top_announcement_layout) != null
                && oa.findViewById(R.id.top_announcement_layout).isShown());
        TextSwitcher title = oa.findViewById(R.id.top_announcement_title);
        assertEquals("国庆放假通知", ((TextView) title.getCurrentView()).getText().toString());
        // The indicator shows the total after a slash, so one announcement gives "/1".
        assertEquals("/1", ((TextView) oa.findViewById(R.id.top_announcement_num_indicator_tol)).getText().toString());

        title.performClick();
        // The started intent is the one the workbench fired, and it must name the detail screen
        // and the same id.
        Intent detail = StandIn.startedBy(oa);
        assertEquals(AnnouncementDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("announcementId"));
    }
}
