/*
 * Drives the contact create form under Robolectric. It fills name, phone and title, saves, and
 * waits for the form to finish. It then checks the record stored on the server held by standIn,
 * reopens the contact list and runs a search. The search checks both that the new contact shows
 * and that the last filter request carried the typed keyword.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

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

@RunWith(RobolectricTestRunner.class)
public class CrmContactActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aNewContactIsSavedAndListed() throws Exception {
        Crm.signIn(standIn);
        CrmContactActivity form = (CrmContactActivity) Crm.open("wbg://crm/contact/create");
        Crm.awaitShown(form, "姓名");
        ((CrmCustomEditText) form.findViewById(R.id.et_name)).getEditText().setText("李采购");
        ((CrmCustomEditText) form.findViewById(R.id.et_phone)).getEditText().setText("13912345678");
        ((CrmCustomEditText) form.findViewById(R.id.et_title)).getEditText().setText("采购经理");
        Screen.tap(form, R.id.tv_right);
        // Saving runs asynchronously, so the server record is looked up only after the form
        // reports it is finishing.
        StandIn.await("the form to close", form::isFinishing);

        JsonObject saved = standIn.server().find("crmContacts", "name", "李采购");
        assertEquals("13912345678", saved.get("phone").getAsString());

        Activity list = Crm.open("wbg://crm/contact");
        Crm.awaitShown(list, "李采购");

        Screen.tap(list, R.id.menu_search);
        Activity search = StandIn.open(StandIn.startedBy(list));
        ((EditText) search.findViewById(R.id.et_search)).setText("采购");
        Crm.awaitShown(search, "李采购");
        // The typed fragment must reach the server as the item field of the last contact/filter/my
        // call.
        assertEquals("采购", standIn.server().lastCall("POST", "contact/filter/my").json().get("item").getAsString());
    }
}
