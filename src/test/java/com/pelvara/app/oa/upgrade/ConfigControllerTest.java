package com.pelvara.app.oa.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.core.dialog.UpgradeDialog;
import com.pelvara.app.oa.work.activity.MeSettingActivity;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * "Check for updates" in the settings asks the server's configuration for the newest release.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigControllerTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aNewerReleaseIsOfferedAndTheCurrentOneIsConfirmed() throws Exception {
        standIn.signIn();
        Activity settings = StandIn.open(new Intent(App.context, MeSettingActivity.class));
        settings.findViewById(R.id.check_for_update).performClick();
        StandIn.await("the answer", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog current = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(current.getContentView().getText().toString().contains("已经是最新版"));
        current.dismiss();

        JsonObject release = new JsonObject();
        release.addProperty("android", "310");
        release.addProperty("androidText", "1. 工作台支持卡片\\n2. 修复已知问题");
        release.addProperty("androidUrl", standIn.server().url() + "files/app-310.apk");
        release.addProperty("forceUpdate", "0");
        standIn.server().insert("releases", release);
        settings.findViewById(R.id.check_for_update).performClick();
        StandIn.await("the upgrade offer", () -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog
                && ShadowDialog.getLatestDialog().isShowing());
        TextView detail = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.guide_detail);
        assertEquals("1. 工作台支持卡片\\n2. 修复已知问题", detail.getText().toString());
    }
}
