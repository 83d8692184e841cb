/*
 * Checks the company chooser shown after login. The first test sets up two companies on the
 * server: one the user registers, and one the user joins by invitation and is approved in. It then
 * picks each company in turn, first from the login flow and then from the setting screen, and
 * checks that the chosen company and its user id become the current account. The second test feeds
 * the chooser a hand-built profile and checks which companies it lists and whether the
 * last-company button shows.
 */
package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChoiceCompanyActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theUserChoosesACompanyAfterLoginAndSwitchesToTheOtherLater() throws Exception {
        // Another company's administrator lets the user join from the invitation link.
        String link = standIn.registerCompany("甲方企业", "李四", "13900000002", "Admin#2024");
        // The administrator token from the registration link is used to fetch the invitation URL,
        // to find the pending member and to approve it.
        String admin = StandIn.token(link);
        String invite = standIn.call(admin, "GET", "user/settings/invitation", null).getAsJsonObject("shareData").get("shareUrl").getAsString();
        standIn.registerCompany(StandIn.COMPANY, StandIn.NAME, StandIn.MOBILE, StandIn.PASSWORD);
        standIn.applyToJoin(invite, StandIn.NAME, "销售", StandIn.MOBILE, StandIn.PASSWORD);
        // Only this test's application was made, so item 0 of the pending list is the new member's
        // id in the other company.
        String member = standIn.call(admin, "GET", "user/pending?status=0", null).getAsJsonArray("items").get(0).getAsJsonObject().get("id").getAsString();
        standIn.call(admin, "POST", "user/approve", "{\"id\":\"" + member + "\",\"deptIds\":[]}");

        ChoiceCompanyActivity chooser = (ChoiceCompanyActivity) StandIn.open(standIn.logIn(StandIn.MOBILE, StandIn.PASSWORD));
        ListView companies = chooser.findViewById(R.id.company_list);
        assertEquals(2, companies.getAdapter().getCount());
        // The list order is not fixed by this test, so the user's own company is found by name:
        // index 0 if it matches, otherwise 1.
        int mine = ((Profile.CompanyBean) companies.getAdapter().getItem(0)).organization.fullname.equals(StandIn.COMPANY) ? 0 : 1;
        companies.performItemClick(null, mine, mine);
        assertEquals("wbg://main", StandIn.startedBy(chooser).getDataString());
        assertEquals(StandIn.COMPANY, Account.getInstance().getOrganizationName());

        Activity me = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting")));
        me.findViewById(com.pelvara.app.oa.R.id.btn_company).performClick();
        ChoiceCompanyActivity again = (ChoiceCompanyActivity) StandIn.open(StandIn.startedBy(me));
        ListView list = again.findViewById(R.id.company_list);
        // 1 - mine is the other of the two rows.
        list.performItemClick(null, 1 - mine, 1 - mine);
        assertEquals("wbg://main", StandIn.startedBy(again).getDataString());
        assertEquals("甲方企业", Account.getInstance().getOrganizationName());
        // After the switch, the user id is the member id approved in 甲方企业, not the one in the
        // user's own company.
        assertEquals(member, Account.getInstance().getUserId());
    }

    @Test
    public void companiesOnPlans45To47AreNotListedAndPlans45And46HideTheLastCompany() {
        Profile.ProfileBean profile = new Profile.ProfileBean();
        profile.organization = organization("C", 46);
        profile.allProfiles = new ArrayList<>();
        // Of plans 45, 10, 47, 46 and 0, only 10 and 0 are listed, and they come back as plan 0
        // then plan 10, the reverse of the order they were added.
        for (int plan : new int[]{45, 10, 47, 46, 0}) {
            Profile.CompanyBean company = new Profile.CompanyBean();
            company.organization = organization("plan " + plan, plan);
            profile.allProfiles.add(company);
        }
        ChoiceCompanyActivity chooser = Robolectric.buildActivity(ChoiceCompanyActivity.class,
                ChoiceCompanyActivity.getIntent(App.context, "", profile, false)).setup().get();
        ListView companies = chooser.findViewById(R.id.company_list);
        assertEquals(2, companies.getAdapter().getCount());
        assertEquals("plan 0", ((Profile.CompanyBean) companies.getAdapter().getItem(0)).organization.fullname);
        assertEquals("plan 10", ((Profile.CompanyBean) companies.getAdapter().getItem(1)).organization.fullname);
        // The current organization is on plan 46, and the last-company button is hidden; the
        // chooser stays open rather than finishing.
        assertEquals(View.GONE, chooser.findViewById(R.id.last_btn).getVisibility());
        assertTrue(!chooser.isFinishing());
    }

    private static Profile.OrganizationBean organization(String name, int plan) {
        Profile.OrganizationBean organization = new Profile.OrganizationBean();
        organization.fullname = name;
        organization.id = name;
        organization.plan = plan;
        return organization;
    }
}
