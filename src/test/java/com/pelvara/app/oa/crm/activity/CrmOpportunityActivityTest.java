/*
 * Tests the opportunity create form in three ways: a save tied to a customer chosen in
 * SelectCustomerActivity, the amount sent under a German default locale, and the refusal of an
 * amount with three decimals. The create helper does the shared path. It opens the create link,
 * follows the form it starts, fills name and amount, picks the customer through the picker and
 * saves. It then returns the stored opportunity, looked up by name.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.Locale;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.crm.Crm;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrmOpportunityActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theCreateLinkSavesAnOpportunityForTheCustomerPicked() throws Exception {
        Crm.signIn(standIn);
        long customer = Crm.customer("星河贸易有限公司", "");
        JsonObject saved = create("120000");
        assertEquals(String.valueOf(customer), saved.get("customerId").getAsString());
        // The amount typed as the text 120000 is stored as a number, compared here within a 0.001
        // tolerance.
        assertEquals(120000, saved.get("expectedAmount").getAsDouble(), 0.001);
    }

    @Test
    public void anAmountWithDecimalsIsSentWithAPointOnAPhoneSetToGerman() throws Exception {
        Crm.signIn(standIn);
        Crm.customer("星河贸易有限公司", "");
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma, so formatting with the default locale
        // would give 1234,5; the assertion demands the point form 1234.5.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("1234.5", create("1234.5").get("expectedAmount").getAsString());
        } finally {
            // Restoring in finally keeps a failed assertion from leaking the German locale into
            // later tests.
            Locale.setDefault(before);
        }
    }

    /** Fills the create form for the customer 星河贸易有限公司 and returns the opportunity saved. */
    private JsonObject create(String amount) {
        Activity link = Crm.open("wbg://crm/opportunity/create");
        CrmOpportunityActivity form = (CrmOpportunityActivity) StandIn.open(StandIn.startedBy(link));
        ((CrmCustomEditText) form.findViewById(R.id.et_name)).getEditText().setText("年度采购框架");
        ((CrmCustomEditText) form.findViewById(R.id.et_amount)).getEditText().setText(amount);

        form.findViewById(R.id.item_customer).performClick();
        Activity picker = StandIn.open(StandIn.startedBy(form));
        // Asserting the picker class makes a change of the started screen fail here rather than at
        // the text lookup.
        assertEquals(SelectCustomerActivity.class, picker.getClass());
        Crm.awaitShown(picker, "星河贸易有限公司");
        Crm.tap(picker.getWindow().getDecorView(), "星河贸易有限公司");
        Screen.tap(picker, R.id.ok);
        // Waiting for the customer name on the form confirms the picker's result was delivered
        // before saving.
        Crm.awaitShown(form, "星河贸易有限公司");

        Screen.tap(form, R.id.tv_right);
        StandIn.await("the form to close", form::isFinishing);
        return standIn.server().find("opportunities", "name", "年度采购框架");
    }

    @Test
    public void anAmountWithThreeDecimalsIsNotSent() throws Exception {
        Crm.signIn(standIn);
        Activity link = Crm.open("wbg://crm/opportunity/create");
        CrmOpportunityActivity form = (CrmOpportunityActivity) StandIn.open(StandIn.startedBy(link));
        ((CrmCustomEditText) form.findViewById(R.id.et_name)).getEditText().setText("年度采购框架");
        ((CrmCustomEditText) form.findViewById(R.id.et_amount)).getEditText().setText("10.125");

        Screen.tap(form, R.id.tv_right);

        // 10.125 has three decimal places, so the form toasts the two-decimal limit and no
        // opportunity/create request is recorded.
        assertEquals("商机成交金额小数位不能超过2位", ShadowToast.getTextOfLatestToast());
        assertNull(standIn.server().lastCall("POST", "opportunity/create"));
    }
}
