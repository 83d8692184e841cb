/*
 * Tests writing a customer follow-up through CreateFollowRecordActivity, opened directly with the
 * customer's id, name and the CUSTOMER_COMMENT type. Both tests wait for the call to
 * crm/auth/comment/relation before acting. One saves text and checks the crmComments record and
 * the customer detail page. The other saves nothing and expects the empty-content toast and no
 * comment POST.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.crm.Crm;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateFollowRecordActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aFollowUpIsWrittenOnTheCustomerAndShownOnIt() throws Exception {
        Crm.signIn(standIn);
        long customer = Crm.customer("星河贸易有限公司", "");
        Activity form = StandIn.open(CreateFollowRecordActivity.buildIntent(App.context, customer, "星河贸易有限公司",
                CreateFollowRecordActivity.CUSTOMER_COMMENT));
        // The save tap waits until this relation call has been recorded, so it does not run before
        // the form has asked for its follow-up rules.
        StandIn.await("the follow-up rules", () -> standIn.server().lastCall("GET", "crm/auth/comment/relation") != null);
        ((EditText) form.findViewById(R.id.report_content)).setText("电话沟通了需求，约了周三上门");
        // Save is tapped on each poll until the comment POST is recorded. After that the form must
        // finish.
        StandIn.await("the form", () -> {
            Screen.tap(form, R.id.tv_right);
            return standIn.server().lastCall("POST", "customer/{id}/comment") != null;
        });
        StandIn.await("the form to close", form::isFinishing);

        // The saved comment is found by customerId, which is stored as a string, and its content
        // must match the typed text.
        JsonObject saved = standIn.server().find("crmComments", "customerId", String.valueOf(customer));
        assertEquals("电话沟通了需求，约了周三上门", saved.get("content").getAsString());
        // The customer detail link takes the id as a query parameter, and the page must list the
        // new follow-up.
        Activity detail = Crm.open("wbg://crm/customer/detail?id=" + customer);
        Crm.awaitShown(detail, "电话沟通了需求，约了周三上门");
    }

    @Test
    public void anEmptyFollowUpIsNotSent() throws Exception {
        Crm.signIn(standIn);
        long customer = Crm.customer("星河贸易有限公司", "");
        Activity form = StandIn.open(CreateFollowRecordActivity.buildIntent(App.context, customer, "星河贸易有限公司",
                CreateFollowRecordActivity.CUSTOMER_COMMENT));
        StandIn.await("the follow-up rules", () -> standIn.server().lastCall("GET", "crm/auth/comment/relation") != null);
        // The tap is repeated until the 跟进信息不能为空 toast appears. After that no comment POST may
        // have been recorded.
        StandIn.await("the check", () -> {
            Screen.tap(form, R.id.tv_right);
            return "跟进信息不能为空".equals(ShadowToast.getTextOfLatestToast());
        });
        assertNull(standIn.server().lastCall("POST", "customer/{id}/comment"));
    }
}
