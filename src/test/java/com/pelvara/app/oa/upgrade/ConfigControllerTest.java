/*
 * Runs the update check twice from the settings screen. With no release stored, the reply produces
 * the already-latest MaterialDialog. After a build-310 release row is inserted, the check shows
 * the UpgradeDialog with its notes. The download step creates, binds and starts UpgradeService by
 * hand, waits for the dialog's hint to announce the finished download, and compares the saved
 * file's bytes with the stored content.
 */
package com.pelvara.app.oa.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * "Check for updates" in the settings asks the server's configuration for the newest release, and
 * "download now" fetches its package.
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
        // The reply arrives asynchronously, so each check waits for the newest dialog to have the
        // expected type and be showing.
        StandIn.await("the answer", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog current = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(current.getContentView().getText().toString().contains("已经是最新版"));
        // Dismissed so that only the upgrade offer is left showing for the second check.
        current.dismiss();

        JsonObject release = new JsonObject();
        release.addProperty("android", "310");
        // The Java literal holds a backslash followed by n, not a newline, and the assertion
        // expects that text unchanged.
        release.addProperty("androidText", "1. 工作台支持卡片\\n2. 修复已知问题");
        // The URL's file name matches the key of the stored entry inserted below, which holds the
        // package content.
        release.addProperty("androidUrl", standIn.server().url() + "files/app-310.apk");
        // A forceUpdate of "0" marks the release as not forced.
        release.addProperty("forceUpdate", "0");
        standIn.server().insert("releases", release);
        settings.findViewById(R.id.check_for_update).performClick();
        StandIn.await("the upgrade offer", () -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog
                && ShadowDialog.getLatestDialog().isShowing());
        TextView detail = ShadowDialog.getLatestDialog().findViewById(R.id.guide_detail);
        assertEquals("1. 工作台支持卡片\\n2. 修复已知问题", detail.getText().toString());

        // "download now": the system runs the upgrade service the screen starts and binds
        JsonObject apk = new JsonObject();
        apk.addProperty("key", "app-310.apk");
        apk.addProperty("content", "APK 310");
        standIn.server().insert("stored", apk);
        Application app = (Application) App.context;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not run services on its own. The service is built directly, its binder
        // is registered for bindService on its component, and after the click the started intent
        // is passed to onStartCommand by hand with flags 0 and start id 1.
        UpgradeService service = Robolectric.buildService(UpgradeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpgradeService.class), service.onBind(null));
        ShadowDialog.getLatestDialog().findViewById(R.id.guide_btn_positive).performClick();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        TextView hint = ShadowDialog.getLatestDialog().findViewById(R.id.hint_text);
        StandIn.await("the install prompt", () -> hint.getText().toString().contains("安装包已下载完毕"));
        // The file is read from ConfigController's static downloadDir and apkFileName, and its
        // bytes decoded as UTF-8 must equal the stored content.
        File downloaded = new File(ConfigController.downloadDir, ConfigController.apkFileName);
        assertEquals("APK 310", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
    }
}
