/*
 * Opens an opportunity's detail, moves to its progress screen and changes the stage through the
 * dialog. It then checks the success toast and that the stored opportunity carries the new stage
 * id and name.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.crm.Crm;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpportunityProgressActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theOpportunityMovesToTheChosenStage() throws Exception {
        Crm.signIn(standIn);
        long customer = Crm.customer("星河贸易有限公司", "");
        long id = Crm.opportunity(customer, "年度采购框架", 120000);

        Activity detail = StandIn.open(OpportunityDetailActivity.getIntent(App.context, id));
        Crm.awaitShown(detail, "初步接洽");
        detail.findViewById(R.id.csp_progress).performClick();
        Activity progress = StandIn.open(StandIn.startedBy(detail));

        progress.findViewById(R.id.cv_change).performClick();
        // The stage list fills the dialog asynchronously. Crm.tap throws AssertionError while the
        // stage text is absent, and the lambda turns that into false, so StandIn.await keeps
        // polling until the tap succeeds.
        StandIn.await("the stages", () -> {
            try {
                Crm.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "方案报价");
                return true;
            } catch (AssertionError e) {
                return false;
            }
        });
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        StandIn.await("the change", () -> "修改商机成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject saved = standIn.server().find("opportunities", "id", String.valueOf(id));
        // The chosen stage is stored as stageId 3, with its name in progressName.
        assertEquals(3, saved.get("stageId").getAsInt());
        assertEquals("方案报价", saved.get("progressName").getAsString());
    }
}
