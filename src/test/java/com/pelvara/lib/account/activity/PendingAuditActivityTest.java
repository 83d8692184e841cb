/*
 * Signs in, builds a small department tree and two applications through the invitation link, then
 * works the pending-audit list. The first applicant is approved into a chosen sub-department, the
 * second is rejected, and the rejected list then shows the second. Results between screens are
 * handed on by hand with Robolectric's receiveResult. Server tables are read to check what each
 * action stored.
 */
package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.account.activity.ApproveNewWithDepartment;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PendingAuditActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theAdministratorApprovesOneApplicationAndRejectsTheOtherWhoIsListedAsRejected() throws Exception {
        standIn.signIn();
        // This invitation link, read from the settings call, is what both applicants join with.
        String invite = standIn.call(Account.getInstance().getAccessToken(), "GET", "user/settings/invitation", null)
                .getAsJsonObject("shareData").get("shareUrl").getAsString();
        // the company's departments, 前端组 made last under 研发部
        for (String dept : new String[]{"研发部", "销售部"}) {
            standIn.call(Account.getInstance().getAccessToken(), "POST", "organizations", "{\"fullname\":\"" + dept + "\",\"parentId\":\""
                    + Account.getInstance().getOrganizationId() + "\"}");
        }
        // The id of 研发部 exists only on the server, so it is read from the departments table to
        // parent 前端组.
        String rd = standIn.server().find("departments", "fullname", "研发部").get("id").getAsString();
        standIn.call(Account.getInstance().getAccessToken(), "POST", "organizations", "{\"fullname\":\"前端组\",\"parentId\":\"" + rd + "\"}");
        // The list shows 赵六 first, as the deptIds check after the approval proves.
        standIn.applyToJoin(invite, "赵六", "设计", "13600000004", "Join#2024");
        standIn.applyToJoin(invite, "钱七", "财务", "13600000005", "Join#2024");

        Activity invitation = StandIn.open(new Intent(App.context, InviteMembersActivity.class));
        invitation.findViewById(R.id.to_be_permitted).performClick();
        Activity pending = StandIn.open(StandIn.startedBy(invitation));
        ListView list = pending.findViewById(R.id.listview_pending_audit);
        // The row helper skips a header item, so a count of 3 is the header plus two applications.
        // The later counts 2 and 1 mean one application and then none are left.
        StandIn.await("the applications", () -> list.getAdapter().getCount() == 3);

        // Agreeing does not approve at once; it starts ApproveNewWithDepartment so a department
        // can be picked.
        row(list, 0).findViewById(R.id.agree_btn).performClick();
        Intent department = StandIn.startedBy(pending);
        assertEquals(ApproveNewWithDepartment.class.getName(), department.getComponent().getClassName());
        // the department picker lists the tree in order, each department under its parent, indented
        Activity approve = StandIn.open(department);
        approve.findViewById(com.pelvara.app.oa.R.id.relativelayout_approvenew_department).performClick();
        Intent picker = StandIn.startedBy(approve);
        Activity choose = StandIn.open(picker);
        ListView depts = choose.findViewById(R.id.listview_deptname);
        // The four rows are the company root, 研发部, 前端组 and 销售部.
        StandIn.await("the departments", () -> depts.getAdapter() != null && depts.getAdapter().getCount() == 4);
        String[] shown = new String[4];
        for (int i = 0; i < 4; i++) {
            View row = depts.getAdapter().getView(i, null, depts);
            // A row reads as its spacer text plus its name. The expected string shows four spaces
            // per level below the root, so 前端组, two levels down, gets eight.
            shown[i] = ((TextView) row.findViewById(R.id.textview_choosedept_space)).getText() + ((TextView) row.findViewById(R.id.textview_choosedept_name)).getText().toString();
        }
        assertEquals(StandIn.COMPANY + "|    研发部|        前端组|    销售部", String.join("|", shown));
        // Position 2 is 前端组 in the order checked above; the view argument is null, and the
        // position and id are both 2.
        depts.performItemClick(null, 2, 2);
        // Robolectric does not deliver results back by itself, so the picker's result code and
        // intent are passed into the approval screen by hand. The same is done below for the
        // pending list.
        shadowOf(approve).receiveResult(picker, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("前端组", ((TextView) approve.findViewById(com.pelvara.app.oa.R.id.textview_approvenew_deptname)).getText().toString());
        approve.findViewById(com.pelvara.app.oa.R.id.textview_approvenew_acceptchoose).performClick();
        shadowOf(pending).receiveResult(department, shadowOf(approve).getResultCode(), shadowOf(approve).getResultIntent());
        // Approval takes 赵六 off the list, leaving the header plus one, and the server stores 前端组's
        // id alone in that user's deptIds.
        StandIn.await("the approval", () -> list.getAdapter().getCount() == 2);
        assertEquals("[\"" + standIn.server().find("departments", "fullname", "前端组").get("id").getAsString() + "\"]",
                standIn.server().find("users", "fullname", "赵六").get("deptIds").toString());

        // Row 0 is now 钱七, the remaining applicant.
        row(list, 0).findViewById(R.id.refuse_btn).performClick();
        StandIn.await("the rejection", () -> list.getAdapter().getCount() == 1);
        // With no application left, the empty-state layout is shown.
        assertEquals(View.VISIBLE, pending.findViewById(R.id.pending_audit_null_ll).getVisibility());
        // The test expects audit "1" on the approved user and "4" on the rejected one.
        assertEquals("1", standIn.server().find("users", "fullname", "赵六").get("audit").getAsString());
        assertEquals("4", standIn.server().find("users", "fullname", "钱七").get("audit").getAsString());

        invitation.findViewById(R.id.have_been_denied).performClick();
        Activity rejected = StandIn.open(StandIn.startedBy(invitation));
        ListView rejections = rejected.findViewById(R.id.listview_pending_audit);
        // The rejected screen uses the same list id and header, so a count of 2 is the header plus
        // 钱七.
        StandIn.await("the rejected applicant", () -> rejections.getAdapter().getCount() == 2);
        assertEquals("钱七", ((TextView) row(rejections, 0).findViewById(R.id.user_name_tv)).getText().toString());
    }

    /**
     * The row of the position-th application (the list's first item is its header).
     */
    private static View row(ListView list, int position) {
        // Adding one skips the header, so position 0 asks the adapter for item 1.
        return list.getAdapter().getView(position + 1, null, list);
    }
}
