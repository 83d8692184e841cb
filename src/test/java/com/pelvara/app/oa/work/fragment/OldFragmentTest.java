/*
 * Seeds both previews on the server: a colleague's approval routed to the member, and a schedule
 * for the member ending within today. It then opens the classic workbench and reads each preview's
 * single row. The rows helper returns -1 for a missing list, so the wait can tell an absent list
 * from an empty one.
 */
package com.pelvara.app.oa.work.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.work.activity.WorkActivityTest;
import com.pelvara.design.widget.calendar.common.CalendarUtil;
import com.pelvara.lib.account.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The previews of the classic workbench (job 17): an approval waiting for the member and the
 * member's schedule, each a row of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class OldFragmentTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theWorkbenchPreviewsTheApprovalToApproveAndTheSchedule() throws Exception {
        Intent main = standIn.signIn().putExtra("initial_tab", OAActivity.TAB_WORK);
        Colleagues.join(standIn, "李雷", "13900000002");
        String token = Colleagues.logIn(standIn, "13900000002");
        // The colleague files a general request and then starts the system-general process on it.
        // The id returned by the first call ties the two calls together.
        String id = Colleagues.api(standIn, token, "POST", "general", "{\"properties\":{\"content\":\"采购显示器\"}}")
                .getAsJsonObject().get("id").getAsString();
        Colleagues.api(standIn, token, "PUT", "general/" + id + "/process", "{\"processId\":\"system-general\",\"status\":\"0\"}");
        // the last hour of today, whatever the time: the preview lists today's schedules that have not ended
        long end = CalendarUtil.calSyncIndexStartAndEnd()[1] - 1;
        standIn.call(Account.getInstance().getAccessToken(), "POST", "schedule", "{\"content\":\"周会\",\"startAt\":\"" + (end + 1 - 3600000)
                + "\",\"endAt\":\"" + end + "\",\"alertTime\":-1,\"alert\":0,\"invited\":{\"singleInviteItems\":[]}}");

        Activity oa = WorkActivityTest.workbench(StandIn.open(main));
        // Each list must have exactly one child: one approval and one schedule.
        StandIn.await("the previews", () -> rows(oa, R.id.approval_list) == 1 && rows(oa, R.id.schedule_list) == 1);
        View approval = ((ViewGroup) oa.findViewById(R.id.approval_list)).getChildAt(0);
        assertEquals("李雷", text(approval, R.id.tv_proposer));
        // The only approval row hides its divider but keeps its space, and it carries no add
        // button.
        assertEquals(View.INVISIBLE, approval.findViewById(R.id.work_branch_devider).getVisibility());
        assertNull(approval.findViewById(R.id.add));
        View schedule = ((ViewGroup) oa.findViewById(R.id.schedule_list)).getChildAt(0);
        assertEquals("周会", text(schedule, R.id.tv_schedule_content));
        // The creator shown is the signed-in member, who posted the schedule with their own token.
        assertEquals(StandIn.NAME, text(schedule, R.id.tv_schedule_create_by));
    }

    private static int rows(Activity oa, int list) {
        View group = oa.findViewById(list);
        return group == null ? -1 : ((ViewGroup) group).getChildCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
