package com.pelvara.app.oa.core.util;

import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.account.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ANR watchdog that the app starts: a main thread that answers nothing for more than five
 * seconds is reported to the server once, with the member's id.
 */
@RunWith(RobolectricTestRunner.class)
public class ANRHandlerTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aStuckMainThreadIsReported() throws Exception {
        standIn.signIn();
        Thread.sleep(11000);

        String member = "用户_ID" + Account.getInstance().getUserId() + ";";
        StandIn.await("the report", () -> standIn.server().findAll("feedback", "type", "100").stream()
                .anyMatch(report -> report.get("content").getAsString().contains(member)));
    }
}
