/*
 * Checks that a company's request to open mail on its own domain reaches the server. The test
 * opens the apply screen with the feature name mail and checks that a domain with a space leaves
 * the OK button disabled. It then sends a valid domain and reads the stored application for the
 * signed-in user's organisation.
 */
package com.pelvara.app.oa.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MailApplyActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theCompanyAppliesToOpenMailOnItsDomain() throws Exception {
        standIn.signIn();
        Activity guide = Robolectric.buildActivity(Activity.class).setup().get();
        MailApplyActivity.actionStart(guide, "mail");
        Activity apply = StandIn.open(StandIn.startedBy(guide));
        EditText domain = apply.findViewById(R.id.et_domain);
        domain.setText("trial example");
        // A domain containing a space is not accepted, so the OK button stays disabled until a
        // valid domain is typed.
        assertFalse(apply.findViewById(R.id.btn_ok).isEnabled());
        domain.setText("trial.example");

        apply.findViewById(R.id.btn_ok).performClick();
        // The screen finishing after the tap marks the end of the request. The toast then shows
        // the app's success string.
        StandIn.await("the application sent", apply::isFinishing);
        assertEquals(App.context.getString(R.string.application_has_succeed), ShadowToast.getTextOfLatestToast());
        // The stored application is looked up by the signed-in user's organisation id, and it must
        // carry both the domain and the feature.
        JsonObject sent = standIn.server().find("featureApplies", "orgId", StandInServer.str(standIn.me(), "orgId"));
        assertEquals("trial.example", StandInServer.str(sent, "domain"));
        assertEquals("mail", StandInServer.str(sent, "feature"));
    }
}
