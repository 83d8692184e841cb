/*
 * Checks the customer check screen: typing one customer's phone number shows that customer and not
 * the other, which has a different number.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.widget.EditText;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.crm.Crm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerCheckingActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aNumberFindsTheCustomerThatHasIt() throws Exception {
        Crm.signIn(standIn);
        Crm.customer("星河贸易有限公司", "02166668888");
        Crm.customer("远山科技", "02155557777");

        Activity check = Crm.open("wbg://crm/customer/check");
        ((EditText) check.findViewById(R.id.et_search_customer)).setText("02166668888");

        Crm.awaitShown(check, "星河贸易有限公司");
        // The absence check runs only after the match is shown, so it inspects the filtered result
        // rather than a screen still loading.
        org.junit.Assert.assertFalse(Crm.shown(check).contains("远山科技"));
    }
}
