package com.pelvara.app.oa.file.upload;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.lanritor.file.utils.SDCardUtils;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.file.model.QiniuFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UploadMangerUtilsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The upload manager lives in statics built from the upload host of the first use; a new
     * process starts without them (until FreshProcess clears them for every test, as asked of core).
     */
    @org.junit.Before
    public void freshUploadManager() throws Exception {
        for (String name : new String[]{"uploadManager", "configuration"}) {
            java.lang.reflect.Field field = com.pelvara.app.oa.file.upload.UploadMangerUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void aFileGoesToCloudStorageWithTheTokenTheServerGives() throws Exception {
        standIn.signIn();
        File file = new File(SDCardUtils.getCachePath(), "签名.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "同意".getBytes(StandardCharsets.UTF_8));
        QiniuFile[] done = new QiniuFile[1];

        UploadMangerUtils.uploadFile(file.getAbsolutePath(), new UploadMangerUtils.CompleteCallback() {
            @Override
            public void onComplete(QiniuFile qiniuFile) {
                done[0] = qiniuFile;
            }

            @Override
            public void onError() {
                throw new AssertionError("the upload failed");
            }
        });

        StandIn.await("the upload", () -> done[0] != null);
        JsonObject stored = standIn.server().find("stored", "key", done[0].key);
        assertEquals("同意", StandInServer.str(stored, "content"));
        assertEquals("签名.txt", done[0].name);
        assertEquals(StandInServer.str(stored, "url"), done[0].url);
    }
}
