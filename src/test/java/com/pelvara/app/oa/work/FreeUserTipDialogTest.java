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
        StandIn.open(standIn.signIn());
        Dialog tip = awaitTip();
        assertEquals("欢迎试用", ((TextView) tip.findViewById(R.id.super_note_1)).getText().toString());
        assertEquals(View.VISIBLE, tip.findViewById(R.id.dialog_close_btn).getVisibility());
    }

    @Test
    public void aPaidCompanySeesNoTip() throws Exception {
        standIn.buy("plan", 1);
        StandIn.open(standIn.signIn());
        StandIn.await("the configuration", () -> standIn.server().lastCall("POST", "config") != null);
        StandIn.awaitReplies();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof FreeUserTipDialog);
        }
    }

    @Test
    public void anEndedTrialKeepsTheTipOpenUntilTheAdministratorApplies() throws Exception {
        Intent main = standIn.signIn();
        standIn.server().find("orgs", "fullname", StandIn.COMPANY).addProperty("trialStart", System.currentTimeMillis() - 15 * 24 * 3600 * 1000L);
        StandIn.open(main);
        Dialog tip = awaitTip();
        assertEquals("试用已到期", ((TextView) tip.findViewById(R.id.super_note_1)).getText().toString());
        assertEquals(View.GONE, tip.findViewById(R.id.dialog_close_btn).getVisibility());

        tip.findViewById(R.id.super_go_to_buy_2).performClick();
        StandIn.await("the application", () -> !tip.findViewById(R.id.super_go_to_buy_2).isEnabled());
        assertNotNull(standIn.server().find("applications", "status", "pending"));
        assertEquals("0", standIn.server().find("orgs", "fullname", StandIn.COMPANY).get("plan").getAsString());
    }

    private static Dialog awaitTip() {
        StandIn.await("the free-user tip", () -> ShadowDialog.getLatestDialog() instanceof FreeUserTipDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
