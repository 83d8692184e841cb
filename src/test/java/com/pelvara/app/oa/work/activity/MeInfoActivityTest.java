/*
 * Covers the me tab opened by its app link. For a normal session it checks the member's name and
 * that the settings and FAQ buttons start their screens. For a session entered through a company
 * registration link, it checks what applying for a formal account does: a confirmation dialog
 * shows, the server records a pending application, and the company's plan stays at "0".
 */
package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.core.util.CommonFunc;
import com.pelvara.lib.account.dialog.ProbationApplyDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeInfoActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theMePageShowsTheSignedInMemberAndLeadsToTheSettings() throws Exception {
        standIn.signIn();
        Activity me = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting")));

        // Waits for the unread-count request the page makes on open, then lets every reply be
        // handled before the name is read.
        StandIn.await("the unread counts", () -> standIn.server().lastCall("GET", "notifications/unreadcount") != null);
        StandIn.awaitReplies();
        assertEquals(StandIn.NAME, ((TextView) me.findViewById(R.id.username)).getText().toString());
        me.findViewById(R.id.btn_setting).performClick();
        assertEquals(MeSettingActivity.class.getName(), StandIn.startedBy(me).getComponent().getClassName());
        me.findViewById(R.id.btn_faq).performClick();
        assertEquals(FaqActivity.class.getName(), StandIn.startedBy(me).getComponent().getClassName());
    }

    @Test
    public void aTrialSessionAppliesForAFormalAccountAndStaysOnTheTrial() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // registerCompany returns a link, and handling it as an app scheme on a plain Activity
        // enters the new company's session.
        CommonFunc.handleAppScheme(standIn.registerCompany(StandIn.COMPANY, StandIn.NAME, StandIn.MOBILE, StandIn.PASSWORD), page);
        // The start this triggers is taken and not checked further.
        StandIn.startedBy(page);
        Activity me = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting")));

        me.findViewById(R.id.btn_apply).performClick();
        // The test takes the ProbationApplyDialog showing as the sign that the application was
        // sent.
        StandIn.await("the application sent", () -> ShadowDialog.getLatestDialog() instanceof ProbationApplyDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView know = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_probation_apply_know);
        // The message is read as the first child of the confirm button's parent, so this lookup
        // relies on that layout order.
        assertEquals("开通申请已提交，我们的客服人员将尽快与您联系", ((TextView) ((ViewGroup) know.getParent()).getChildAt(0)).getText().toString());
        assertEquals("我知道了", know.getText().toString());
        assertEquals("pending", standIn.server().find("applications", "mobile", StandIn.MOBILE).get("status").getAsString());
        // The plan stays "0" after applying, because the application is only recorded as pending.
        assertEquals("0", standIn.server().find("orgs", "fullname", StandIn.COMPANY).get("plan").getAsString());
    }
}
