package com.pelvara.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.oa.mail.activity.setup.AccountSetupBasics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The other version's screens whose layouts lacked the views their classes look up open from the
 * intents their callers build and show their content.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensLayoutATest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theMailSetupShowsItsTitleAndAccountFields() {
        AccountSetupBasics setup = (AccountSetupBasics) StandIn.open(new Intent(App.context, AccountSetupBasics.class)
                .putExtra("InnerAdd", false));
        assertEquals("添加邮箱", ((TextView) setup.findViewById(R.id.text_title_center)).getText().toString());
        assertEquals(View.VISIBLE, setup.findViewById(R.id.email_and_pwd).getVisibility());
        assertFalse(setup.isFinishing());
    }

    @Test
    public void theScheduleDetailListsTheScheduleAboveItsComments() {
        ScheduleDetailActivity detail = (ScheduleDetailActivity) StandIn.open(new Intent(App.context, ScheduleDetailActivity.class)
                .putExtra("schedule_id", "s1").putExtra("type", "update"));
        StandIn.awaitReplies();
        assertEquals("日程详情", ((TextView) detail.findViewById(R.id.title_textview)).getText().toString());
        ListView comments = (ListView) detail.findViewById(R.id.meetingDetailsListView);
        assertEquals(1, comments.getHeaderViewsCount());
        assertNotNull(comments.findViewById(R.id.containerLayout));
    }
}
