/*
 * Checks that a zero-byte file placed in the app's WBG/Patch folder and handed to TinkerInstaller
 * is refused. It also checks that the refusal reaches the server as a row in hotfixReports,
 * carrying the patch-failure state and the signed-in user's id.
 */
package com.pelvara.app.oa.hotfix;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * A downloaded patch is handed to Tinker (a host framework: its stand-in checks and refuses); a
 * patch that fails the check is reported to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class HotFixTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void anEmptyDownloadedPatchIsRefusedAndReported() throws Exception {
        // Signing in first gives Account a user id, which the report is expected to carry.
        standIn.signIn();
        File dir = new File(App.context.getFilesDir(), "WBG/Patch/");
        dir.mkdirs();
        File patch = new File(dir, "patch-303.apk");
        patch.createNewFile();

        TinkerInstaller.onReceiveUpgradePatch(App.context, patch.getAbsolutePath());
        // The report arrives asynchronously, so the table is polled until any row appears; only
        // the first row is then checked.
        StandIn.await("the report", () -> !standIn.server().table("hotfixReports").isEmpty());
        JsonObject report = standIn.server().table("hotfixReports").get(0);
        assertEquals(HotFixStatistic.State.patchFailure, report.get("status").getAsInt());
        assertEquals(Account.getInstance().getUserId(), report.get("userId").getAsString());
    }
}
