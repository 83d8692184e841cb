/*
 * An applicant who joined another person's company through its invitation link logs in and lands
 * on the pending-approval page. That page shows the company and the applied position. The
 * applicant then reminds the administrator, and the server stores the reminder as a notice.
 */
package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.account.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuccessfulApplicationInfoActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void anApplicantWaitingForApprovalSeesThePendingPageAndRemindsTheAdministrator() throws Exception {
        // The administrator registers a separate company so the StandIn constants stay free for
        // the applicant, and the returned token reads the invitation link.
        String admin = StandIn.token(standIn.registerCompany("甲方企业", "李四", "13900000002", "Admin#2024"));
        String invite = standIn.call(admin, "GET", "user/settings/invitation", null).getAsJsonObject("shareData").get("shareUrl").getAsString();
        standIn.applyToJoin(invite, StandIn.NAME, "销售", StandIn.MOBILE, StandIn.PASSWORD);

        Intent pending = standIn.logIn(StandIn.MOBILE, StandIn.PASSWORD);
        assertEquals(SuccessfulApplicationInfoActivity.class.getName(), pending.getComponent().getClassName());
        Activity page = StandIn.open(pending);
        assertEquals("甲方企业", ((TextView) page.findViewById(R.id.tv_corporation_name)).getText().toString());
        assertEquals("销售", ((TextView) page.findViewById(R.id.tv_user_position)).getText().toString());

        page.findViewById(R.id.btn_remind_admin).performClick();
        // The notices table gains a row once the reminder call lands, and its user and orgId tie
        // it to this applicant and company.
        StandIn.await("the reminder", () -> !standIn.server().table("notices").isEmpty());
        JsonObject notice = standIn.server().table("notices").get(0);
        assertEquals(StandIn.NAME, notice.get("user").getAsString());
        assertEquals(standIn.server().find("orgs", "fullname", "甲方企业").get("id").getAsString(), notice.get("orgId").getAsString());
    }
}
