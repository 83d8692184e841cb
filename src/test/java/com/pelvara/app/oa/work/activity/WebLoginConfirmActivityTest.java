/*
 * Drives a web sign-in by QR code from end to end. The web side asks the server for a new code,
 * and the phone opens the code's scan link. The test then checks that the server records first the
 * scan and then a confirmation tied to the signed-in member.
 */
package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebLoginConfirmActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aScannedWebLoginCodeIsConfirmedFromThePhone() throws Exception {
        standIn.signIn();
        // The code is requested with no token, as a browser that is not signed in would ask. Its
        // qrId links the scan link, the server's qrcodes row and the final query.
        String qrId = standIn.call(null, "GET", "auth/qrcode/new", null).get("qrId").getAsString();

        Activity confirm = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://qrcode/scan?qrId=" + qrId)));
        assertTrue(confirm instanceof WebLoginConfirmActivity);
        // Opening the link must mark the server's qrcodes row as "scanned" before the confirm
        // button is pressed.
        StandIn.await("the scan", () -> "scanned".equals(standIn.server().find("qrcodes", "qrId", qrId).get("status").getAsString()));
        confirm.findViewById(R.id.btn_confirm).performClick();
        // The confirm screen finishing marks the end of its request, so the web-side query below
        // reads the result and not the earlier "scanned" state.
        StandIn.await("the confirmation", confirm::isFinishing);

        JsonObject web = standIn.call(null, "GET", "auth/qrcode/" + qrId, null);
        assertEquals("confirmed", web.get("status").getAsString());
        assertEquals(standIn.me().get("id").getAsString(), web.get("userId").getAsString());
    }
}
