/*
 * Tests the customer create form reached through the create link, once with a valid save and once
 * with the required name left empty. openForm signs in, opens the link and casts the activity that
 * the link screen starts to CrmCustomerActivity, so both tests depend on the link starting that
 * form.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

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
public class CrmCustomerActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private CrmCustomerActivity openForm() throws Exception {
        standIn.signIn();
        Activity link = Crm.open("wbg://crm/customer/create");
        return (CrmCustomerActivity) StandIn.open(StandIn.startedBy(link));
    }

    @Test
    public void theCreateLinkSavesANewCustomerOfTheMember() throws Exception {
        CrmCustomerActivity form = openForm();
        ((CrmCustomEditText) form.findViewById(R.id.et_name)).getEditText().setText("星河贸易有限公司");
        ((CrmCustomEditText) form.findViewById(R.id.et_phone)).getEditText().setText("02166668888");

        Screen.tap(form, R.id.tv_right);
        StandIn.await("the form to close", form::isFinishing);

        JsonObject saved = standIn.server().find("customers", "name", "星河贸易有限公司");
        assertEquals("02166668888", saved.get("phone").getAsString());
        // The owner of the saved record must equal the id from standIn.me(), so the form assigns
        // the new customer to the signed-in member.
        assertEquals(standIn.me().get("id").getAsString(), saved.get("owner").getAsString());
    }

    @Test
    public void aCustomerWithoutNameIsNotSent() throws Exception {
        CrmCustomerActivity form = openForm();
        ((CrmCustomEditText) form.findViewById(R.id.et_phone)).getEditText().setText("02166668888");

        Screen.tap(form, R.id.tv_right);

        // Validation happens before any request: the name toast, the form staying open and no
        // recorded customer/create call together show the save was refused on the phone.
        assertEquals("请填写客户名称", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
        assertNull(standIn.server().lastCall("POST", "customer/create"));
    }
}
