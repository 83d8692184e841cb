/*
 * Checks the business-register search end to end. Two companies are inserted into the server's
 * register collection, and the search link is opened with a key that matches only one of them. The
 * test expects that company and its person to be listed and the other to be absent. Tapping the
 * result must open BusinessDetailActivity showing the stored scope.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.crm.Crm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusinessSearchActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Every company gets the same status and scope, so only the name and person tell them apart.
     * The scope is the text the detail check at the end waits for.
     */
    private void register(String name, String person) {
        JsonObject company = new JsonObject();
        company.addProperty("name", name);
        company.addProperty("person", person);
        company.addProperty("status", "在业");
        company.addProperty("scope", "办公用品批发");
        standIn.server().insert("register", company);
    }

    @Test
    public void theRegisterIsSearchedByName() throws Exception {
        Crm.signIn(standIn);
        register("星河贸易有限公司", "陈立");
        register("远山科技有限公司", "周远");

        // The key is passed through Uri.encode because it is non-ASCII text placed inside a query
        // string.
        Activity search = Crm.open("wbg://crm/business?key=" + Uri.encode("星河"));
        Crm.awaitShown(search, "星河贸易有限公司");
        Crm.awaitShown(search, "陈立");
        assertFalse(Crm.shown(search).contains("远山科技有限公司"));

        Crm.tap(search.getWindow().getDecorView(), "星河贸易有限公司");
        Activity detail = StandIn.open(StandIn.startedBy(search));
        assertEquals(BusinessDetailActivity.class, detail.getClass());
        Crm.awaitShown(detail, "办公用品批发");
    }
}
