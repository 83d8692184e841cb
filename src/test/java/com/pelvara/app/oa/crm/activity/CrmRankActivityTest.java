/*
 * Checks the monthly customer leaderboard: after the signed-in member enters two customers, the
 * first row of the rank list shows the member with a count of 2 and rank 1.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.crm.Crm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CrmRankActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theLeaderboardRanksTheMemberByCustomersEnteredThisMonth() throws Exception {
        Crm.signIn(standIn);
        Crm.customer("星河贸易有限公司", "");
        Crm.customer("远山科技", "");

        // The time parameter is the current instant, so both customers created just before fall
        // within the period being ranked.
        Activity rank = Crm.open("wbg://crm/rank?type=customer&time=" + System.currentTimeMillis());
        Crm.awaitShown(rank, StandIn.NAME);
        RecyclerView list = rank.findViewById(R.id.pull_refresh_list);
        // The list fills asynchronously, so the test polls until a first row exists and its count
        // reads 2.
        StandIn.await("the count", () -> list.getChildCount() > 0
                && "2".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_count)).getText().toString()));
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_rank_score)).getText().toString());
    }
}
