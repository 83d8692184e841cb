package com.pelvara.lib.statistic;

import static org.junit.Assert.assertNotNull;

import com.pelvara.app.oa.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Usage telemetry: the actions recorded while the user works reach the server when the company is
 * chosen (ChoiceCompanyActivity uploads the log).
 */
@RunWith(RobolectricTestRunner.class)
public class PelvaraAgentTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theLoggedActionsOfTheLoginAreUploaded() throws Exception {
        standIn.signIn();
        StandIn.await("the uploaded actions", () -> standIn.server().find("actions", "a", "M10007") != null);
        assertNotNull(standIn.server().lastCall("POST", "statistics/actions"));
    }
}
