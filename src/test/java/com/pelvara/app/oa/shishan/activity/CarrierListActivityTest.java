package com.pelvara.app.oa.shishan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.shishan.model.CarrierModel;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarrierListActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theCarriersAreListedSortedAndOneOpensWithItsDetails() throws Exception {
        standIn.signIn();
        // carriers are entered in the company's back office
        carrier("A座", "12000", "9.5");
        carrier("B座", "8000", "3.0");

        Activity list = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://carrier/list")));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The adapter wraps header and footer rows, so the count of two is read from the inner
        // adapter.
        StandIn.await("both carriers", () -> rows.getAdapter() != null
                && ((HeaderAndFooterRecyclerViewAdapter) rows.getAdapter()).getInnerAdapter().getItemCount() == 2);

        list.findViewById(R.id.tvArea).performClick();
        // A one-element array lets the lambda hand out the intent it captured, since the locals a
        // lambda uses must be effectively final.
        Intent[] detail = new Intent[1];
        // sorted by built area, smallest first: the first row opens B座
        StandIn.await("the smaller carrier first", () -> {
            // The re-sorted data arrives asynchronously. Each attempt lays the list out again so
            // holders exist for the current rows, taps row 0 and takes whatever activity that
            // started.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 4000);
            rows.findViewHolderForAdapterPosition(0).itemView.performClick();
            detail[0] = shadowOf(list).getNextStartedActivity();
            // The row's carrier travels as a serializable CarrierModel under the "zaiti" extra.
            // Ascending by area, with 12000 and 8000, the 8000 carrier B座 comes first.
            return detail[0] != null && "B座".equals(((CarrierModel) detail[0].getSerializableExtra("zaiti")).getName());
        });
        // The sort is also checked on the last list request itself: orderByField must be
        // buildSpace and orderByRule must be asc.
        assertEquals("buildSpace", standIn.server().lastCall("GET", "api/work/carrier/list").query("orderByField"));
        assertEquals("asc", standIn.server().lastCall("GET", "api/work/carrier/list").query("orderByRule"));
        Activity page = StandIn.open(detail[0]);
        assertEquals(CarrierDetailActivity.class, page.getClass());
    }

    /**
     * Inserts one carrier for the signed-in user's organisation. Area and tax are stored as
     * strings, and the number is built from the name, e.g. "ZT-A座".
     */
    private void carrier(String name, String area, String tax) {
        JsonObject row = new JsonObject();
        row.addProperty("orgId", Account.getInstance().getOrganizationId());
        row.addProperty("name", name);
        row.addProperty("number", "ZT-" + name);
        row.addProperty("buildSpace", area);
        row.addProperty("allTax", tax);
        row.addProperty("address", "科技园");
        standIn.server().insert("carriers", row);
    }
}
