/*
 * Checks the customer list and its search. Both of the member's customers are listed, and the
 * search button opens CustomerSearchActivity. Typing part of a name narrows the results and is
 * sent as the item field of the filter request.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.crm.Crm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CustomerListActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theListShowsMyCustomersAndTheSearchFindsOne() throws Exception {
        Crm.signIn(standIn);
        Crm.customer("星河贸易有限公司", "02166668888");
        Crm.customer("远山科技", "");

        Activity list = Crm.open("wbg://crm/customer");
        Crm.awaitShown(list, "星河贸易有限公司");
        Crm.awaitShown(list, "远山科技");

        Screen.tap(list, R.id.iv_right);
        Activity search = StandIn.open(StandIn.startedBy(list));
        assertEquals(CustomerSearchActivity.class, search.getClass());
        ((EditText) search.findViewById(R.id.et_search)).setText("远山");
        Crm.awaitShown(search, "远山科技");
        // The absence check follows the wait, so it judges the filtered results.
        assertFalse(Crm.shown(search).contains("星河贸易有限公司"));
        // The typed fragment must be the item field of the last customer/web/filter/my call.
        assertEquals("远山", standIn.server().lastCall("POST", "customer/web/filter/my").json().get("item").getAsString());
    }
}
