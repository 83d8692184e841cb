/*
 * Each test stores one release row, signs in as the administrator of a new company and opens the
 * main screen. It then searches the shown dialogs for the UpgradeDialog and checks whether it can
 * be closed. Only the build number and the forceUpdate flag change between tests. Only the forced
 * case sets an active network; the others keep Robolectric's default network.
 */
package com.pelvara.app.oa.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.core.dialog.UpgradeDialog;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The release the server's configuration names, offered when the main screen opens: a forced one
 * (on Wi-Fi) or one more than 15 builds ahead (on mobile data) can't be put off.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aForcedReleaseLeavesNoWayToCloseItsOffer() throws Exception {
        // The active network is set to Wi-Fi, subtype 0, available and connected.
        ConnectivityManager network = (ConnectivityManager) App.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Dialog offer = offer("310", "1");
        // The close icon is INVISIBLE, so it keeps its space but cannot be tapped. The
        // don't-remind checkbox is GONE.
        assertEquals(View.INVISIBLE, offer.findViewById(R.id.imgClose).getVisibility());
        assertEquals(View.GONE, offer.findViewById(R.id.check_box_no_remind).getVisibility());
    }

    @Test
    public void aReleaseMoreThanFifteenBuildsAheadLeavesNoWayToCloseItsOffer() throws Exception {
        // Build 319 with forceUpdate "0" locks the offer only through how far ahead it is, unlike
        // build 310 in the other tests.
        Dialog offer = offer("319", "0");
        assertEquals(View.INVISIBLE, offer.findViewById(R.id.imgClose).getVisibility());
    }

    @Test
    public void anOrdinaryReleaseMayBePutOff() throws Exception {
        // This uses the same build as the forced case but with forceUpdate "0", so the flag is the
        // only difference. Clicking the close icon must dismiss the dialog.
        Dialog offer = offer("310", "0");
        assertEquals(View.VISIBLE, offer.findViewById(R.id.imgClose).getVisibility());
        offer.findViewById(R.id.imgClose).performClick();
        assertFalse(offer.isShowing());
    }

    /**
     * The vendor publishes the release; the administrator of a new company opens the main screen.
     */
    private Dialog offer(String build, String forceUpdate) throws Exception {
        // The release carries no download URL, since only the offer dialog is under test.
        JsonObject release = new JsonObject();
        release.addProperty("android", build);
        release.addProperty("androidText", "新版本 " + build);
        release.addProperty("forceUpdate", forceUpdate);
        standIn.server().insert("releases", release);
        // signIn returns the main screen's intent, and opening it triggers the offer.
        StandIn.open(standIn.signIn());
        Dialog[] offer = new Dialog[1];
        StandIn.await("the upgrade offer", () -> {
            // Every shown dialog is scanned, not just the latest, so a dialog shown after the
            // offer does not hide it. The last showing UpgradeDialog is kept, and non-matching
            // dialogs leave the earlier pick unchanged.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                offer[0] = dialog instanceof UpgradeDialog && dialog.isShowing() ? dialog : offer[0];
            }
            return offer[0] != null;
        });
        return offer[0];
    }
}
