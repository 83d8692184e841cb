/*
 * Sets the default file opening mode, stores a file in the StandIn server through its upload
 * endpoint, then previews an attachment pointing at that file. The preview starts DownloadService,
 * which the test runs by hand. It then checks the bytes saved under the attachment path, that the
 * preview finished with result 101, and that it started an ACTION_VIEW intent through the app's
 * file provider.
 */
package com.pelvara.app.oa.file.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.file.utils.SDCardUtils;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.client.ui.disk.setting.FileOpenDefaultSettingsActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AttachmentPreviewActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void withDownloadChosenAsTheDefaultAnAttachmentIsDownloadedAndOpenedInAnApp() throws Exception {
        standIn.signIn();
        // the user has let the app write to the storage, which has room
        shadowOf((Application) App.context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // A bare Activity serves as the caller, so the settings and preview screens can be read
        // from the intents it started.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FileOpenDefaultSettingsActivity.run(caller);
        Activity settings = StandIn.open(StandIn.startedBy(caller));
        // Clicking tv_wps_first stores the default open mode that this test depends on.
        settings.findViewById(R.id.tv_wps_first).performClick();

        // an attachment that a colleague put in cloud storage from the web
        JsonObject token = standIn.call(Account.getInstance().getAccessToken(), "POST", "files/qiniu/token", "{\"fileName\":\"报价.docx\"}");
        okhttp3.RequestBody form = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("token", token.get("uptoken").getAsString())
                .addFormDataPart("key", token.get("key").getAsString())
                .addFormDataPart("file", "报价.docx", okhttp3.RequestBody.create(null, "第二版".getBytes(StandardCharsets.UTF_8))).build();
        try (okhttp3.Response stored = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(standIn.server().url() + "upload/").post(form).build()).execute()) {
            assertEquals(200, stored.code());
        }

        CommonFileModel attachment = new CommonFileModel();
        attachment.name = "报价.docx";
        attachment.url = standIn.server().url() + "files/" + token.get("key").getAsString();
        // The length is the byte count of the content: three CJK characters at three UTF-8 bytes
        // each make 9.
        attachment.length = "9";
        OpenFiles.previewFile(caller, PreviewParam.create().addFile(attachment).setIndex(0));
        Activity preview = StandIn.open(StandIn.startedBy(caller));
        assertEquals(AttachmentPreviewActivity.class, preview.getClass());
        // Started services queue up in the shadow application, and the loop discards the others
        // until the DownloadService intent comes out.
        Intent download = shadowOf((Application) App.context).getNextStartedService();
        while (download != null && !DownloadService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf((Application) App.context).getNextStartedService();
        }
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // Robolectric does not run the started service by itself, so the service is created and
        // given a start command with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);

        File saved = new File(SDCardUtils.getAttachmentPath(), "报价.docx");
        StandIn.await("the download", () -> saved.length() > 0 && preview.isFinishing());
        assertEquals("第二版", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // After finishing, the preview has handed the file to a viewing app through a content URI
        // whose authority is the package name plus .fileprovider.
        Intent app = StandIn.startedBy(preview);
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals(App.context.getPackageName() + ".fileprovider", app.getData().getAuthority());
        assertEquals(101, shadowOf(preview).getResultCode());
    }
}
