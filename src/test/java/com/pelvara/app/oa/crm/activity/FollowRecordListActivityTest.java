/*
 * Tests the follow-up record list and its detail. A follow-up written for a customer shows in the
 * list opened with an empty ArrayList. Tapping it opens FollowRecordDetailActivity showing the
 * customer. Liking it stores the signed-in member as the author of the first like.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.crm.Crm;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FollowRecordListActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aFollowUpOfTheListIsOpenedAndLiked() throws Exception {
        Crm.signIn(standIn);
        long customer = Crm.customer("星河贸易有限公司", "");
        long comment = Crm.followUp(customer, "拜访了采购部，下周报价");

        // getIntent gets an empty list, and the follow-up must still be listed.
        Activity list = StandIn.open(FollowRecordListActivity.getIntent(App.context, new ArrayList<>()));
        Crm.awaitShown(list, "拜访了采购部，下周报价");
        Crm.tap(list.getWindow().getDecorView(), "拜访了采购部，下周报价");
        Activity detail = StandIn.open(StandIn.startedBy(list));
        assertEquals(FollowRecordDetailActivity.class, detail.getClass());
        Crm.awaitShown(detail, "星河贸易有限公司");

        detail.findViewById(R.id.btn_like).performClick();
        // The server record is read only after the 已赞 toast, so the like request has been
        // answered.
        StandIn.await("the like", () -> "已赞".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject saved = standIn.server().find("crmComments", "id", String.valueOf(comment));
        // The member's id must be the createdById of the first entry in the comment's likeList.
        assertEquals(standIn.me().get("id").getAsString(),
                saved.getAsJsonArray("likeList").get(0).getAsJsonObject().get("createdById").getAsString());
    }
}
