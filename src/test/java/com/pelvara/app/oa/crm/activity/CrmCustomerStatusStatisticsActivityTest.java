package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.crm.Crm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrmCustomerStatusStatisticsActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theChartCountsTheCustomersOfTheFirstStatus() throws Exception {
        Crm.signIn(standIn);
        Crm.customer("星河贸易有限公司", "", 1);
        Crm.customer("远山科技", "", 1);
        Crm.customer("海岸物流", "", 2);

        Activity chart = Crm.open("wbg://crm/statistics/customerstatus");
        TextView name = (TextView) chart.findViewById(R.id.tv_status_name);
        TextView count = (TextView) chart.findViewById(R.id.tv_status_count);
        StandIn.await("the first status", () -> "初访".equals(name.getText().toString()) && "2".equals(count.getText().toString()));
    }
}
