/*
 * Covers the free-user tip the main screen shows after sign-in, across four company states: a new
 * trial company, a paid one, and one whose trial started fifteen days ago, seen first by the
 * administrator and then by an approved member. The trial is ended by moving the stored company's
 * trialStart back. The administrator and the member see different sets of views in the dialog, and
 * the test checks a pending application or a purchase notice on the server.
 */
package com.pelvara.app.oa.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The free-user tip the main screen shows from the server's configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeUserTipDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aNewTrialCompanysAdministratorIsWelcomedByTheTipTheServerNames() throws Exception {
        // signIn returns the main screen's intent, and opening it leads to the tip.
        StandIn.open(standIn.signIn());
        Dialog tip = awaitTip();
        assertEquals("欢迎试用", ((TextView) tip.findViewById(R.id.super_note_1)).getText().toString());
        // While the trial is running, the close button is shown.
        assertEquals(View.VISIBLE, tip.findViewById(R.id.dialog_close_btn).getVisibility());
    }

    @Test
    public void aPaidCompanySeesNoTip() throws Exception {
        // The plan is bought before sign-in, so the company is already paid when the main screen
        // asks for its configuration.
        standIn.buy("plan", 1);
        StandIn.open(standIn.signIn());
        // The tip's absence means something only after the configuration request was made and its
        // replies were delivered. Then every shown dialog is checked, not just the latest.
        StandIn.await("the configuration", () -> standIn.server().lastCall("POST", "config") != null);
        StandIn.awaitReplies();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof FreeUserTipDialog);
        }
    }

    @Test
    public void anEndedTrialKeepsTheTipOpenUntilTheAdministratorApplies() throws Exception {
        Intent main = standIn.signIn();
        // Fifteen days in milliseconds: 15 * 24 * 3600 * 1000L = 1,296,000,000, computed in long
        // because of the trailing 1000L. It is set after sign-in but before the main screen opens.
        standIn.server().find("orgs", "fullname", StandIn.COMPANY).addProperty("trialStart", System.currentTimeMillis() - 15 * 24 * 3600 * 1000L);
        StandIn.open(main);
        Dialog tip = awaitTip();
        assertEquals("试用已到期", ((TextView) tip.findViewById(R.id.super_note_1)).getText().toString());
        // The close button is GONE, so applying is the only way forward.
        assertEquals(View.GONE, tip.findViewById(R.id.dialog_close_btn).getVisibility());

        tip.findViewById(R.id.super_go_to_buy_2).performClick();
        // The apply button becoming disabled marks the finished application.
        StandIn.await("the application", () -> !tip.findViewById(R.id.super_go_to_buy_2).isEnabled());
        assertEquals(View.VISIBLE, tip.findViewById(R.id.bottom_tip_text).getVisibility());
        assertEquals("客服人员将尽快与您联系，请保持电话畅通", ((TextView) tip.findViewById(R.id.bottom_tip_text)).getText().toString());
        // The application is stored as pending while the company's plan stays "0", so applying
        // does not buy a plan.
        assertNotNull(standIn.server().find("applications", "status", "pending"));
        assertEquals("0", standIn.server().find("orgs", "fullname", StandIn.COMPANY).get("plan").getAsString());
    }

    @Test
    public void aMemberOfACompanyWhoseTrialEndedRemindsTheAdministrator() throws Exception {
        // The company is built step by step instead of with signIn. The admin registers and
        // fetches the invitation link, a member applies through it, and the admin approves that
        // member by the id the server stored for the mobile number. The member then signs in with
        // enter.
        String admin = StandIn.token(standIn.registerCompany(StandIn.COMPANY, StandIn.NAME, StandIn.MOBILE, StandIn.PASSWORD));
        standIn.applyToJoin(standIn.call(admin, "GET", "user/settings/invitation", null).getAsJsonObject("shareData").get("shareUrl").getAsString(),
                "李雷", "工程师", "13900000011", "Join#2024");
        standIn.call(admin, "POST", "user/approve", "{\"id\":\"" + standIn.server().find("users", "mobile", "13900000011").get("id").getAsString() + "\"}");
        standIn.server().find("orgs", "fullname", StandIn.COMPANY).addProperty("trialStart", System.currentTimeMillis() - 15 * 24 * 3600 * 1000L);
        StandIn.open(standIn.enter("13900000011", "Join#2024"));
        Dialog tip = awaitTip();
        assertEquals("试用已到期", ((TextView) tip.findViewById(R.id.constum_note_1)).getText().toString());

        tip.findViewById(R.id.constum_remind_btn).performClick();
        StandIn.await("the reminder", () -> !tip.findViewById(R.id.constum_remind_btn).isEnabled());
        // After the reminder, the server holds a notice whose userId is the signed-in member's id
        // and whose about field is "purchase".
        assertEquals("purchase", standIn.server().find("notices", "userId", standIn.me().get("id").getAsString()).get("about").getAsString());
    }

    /**
     * Waits until the newest dialog is a showing FreeUserTipDialog, then returns it.
     */
    private static Dialog awaitTip() {
        StandIn.await("the free-user tip", () -> ShadowDialog.getLatestDialog() instanceof FreeUserTipDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
