/*
 * Covers the opportunity list and detail screens against the StandIn server. One test lists two
 * opportunities, opens one and searches for the other. Another gives the detail a follow-up feed
 * reply that has no item list. The last picks an action while the detail's portal request is still
 * held back. Each test signs in, creates a customer and opportunities through Crm, then drives the
 * screens from the intents they start.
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
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class OpportunityListActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theListShowsMyOpportunitiesOpensOneAndTheSearchFindsAnother() throws Exception {
        Crm.signIn(standIn);
        long customer = Crm.customer("星河贸易有限公司", "");
        Crm.opportunity(customer, "年度采购框架", 120000);
        Crm.opportunity(customer, "办公设备更新", 30000);

        Activity list = Crm.open("wbg://crm/opportunity");
        Crm.awaitShown(list, "年度采购框架");
        Crm.awaitShown(list, "办公设备更新");

        Crm.tap(list.getWindow().getDecorView(), "年度采购框架");
        Activity detail = StandIn.open(StandIn.startedBy(list));
        assertEquals(OpportunityDetailActivity.class, detail.getClass());
        // The detail shows the opportunity's stage name and its customer's name.
        Crm.awaitShown(detail, "初步接洽");
        Crm.awaitShown(detail, "星河贸易有限公司");

        Screen.tap(list, R.id.iv_right);
        Activity search = StandIn.open(StandIn.startedBy(list));
        ((EditText) search.findViewById(R.id.et_search)).setText("设备");
        Crm.awaitShown(search, "办公设备更新");
        assertFalse(Crm.shown(search).contains("年度采购框架"));
    }

    @Test
    public void anOpportunityWhoseFollowUpFeedHoldsNoItemsShowsItHasNoRecordsYet() throws Exception {
        Crm.signIn(standIn);
        Crm.opportunity(Crm.customer("星河贸易有限公司", ""), "年度采购框架", 120000);
        // the server leaves the items out of a feed that has none
        standIn.server().on("GET", "followup/feed/opportunity/{id}", call -> new com.google.gson.JsonParser()
                .parse("{\"operations\":[\"COMMENT_ACCESS\",\"COMMENT_CREATE\"]}"));
        // The stubbed feed grants comment access yet carries no items, and the detail is expected
        // to fall back to its no-records text.
        Activity list = Crm.open("wbg://crm/opportunity");
        Crm.awaitShown(list, "年度采购框架");
        Crm.tap(list.getWindow().getDecorView(), "年度采购框架");
        Activity detail = StandIn.open(StandIn.startedBy(list));
        Crm.awaitShown(detail, "还没有跟进记录哦");
    }

    @Test
    public void anActionPickedBeforeTheOpportunityHasLoadedIsRefused() throws Exception {
        Crm.signIn(standIn);
        long opportunity = Crm.opportunity(Crm.customer("星河贸易有限公司", ""), "年度采购框架", 120000);
        // the opportunity is still loading when the user picks an action of the add menu
        CountDownLatch answer = new CountDownLatch(1);
        // The handler blocks on the latch, so the portal reply cannot arrive while the test runs;
        // once released, it answers with a failure.
        standIn.server().on("GET", "opportunity/{id}/portal", call -> {
            answer.await();
            throw new StandInServer.Fail("1", "网络不给力");
        });
        try {
            Activity detail = StandIn.open(OpportunityDetailActivity.getIntent(App.context, opportunity));
            // The fab's add menu is opened and its follow-up item tapped while the detail is still
            // waiting, which the test expects to end in the no-permission toast.
            detail.findViewById(R.id.fab).performClick();
            Crm.tapInPopup(R.id.tv_create_follow);
            StandIn.await("the refusal", () -> "没有添加跟进记录的权限".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Releasing the latch in finally lets the server's blocked handler return even when an
            // assertion fails, instead of leaving it waiting for ever.
            answer.countDown();
        }
    }
}
