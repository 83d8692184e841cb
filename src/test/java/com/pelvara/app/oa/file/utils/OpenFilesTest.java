package com.pelvara.app.oa.file.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewParam;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.file.activity.FilePreviewActivity;
import com.pelvara.app.oa.file.model.FileSource;
import com.tencent.smtt.sdk.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenFilesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aDocumentAttachmentOpensInTheOnlineViewer() throws Exception {
        standIn.signIn();
        CommonFileModel file = new CommonFileModel();
        file.name = "周报.docx";
        file.url = standIn.server().url() + "files/u1/周报.docx";
        file.length = "1234";
        List<CommonFileModel> files = new ArrayList<>();
        files.add(file);
        PreviewParam param = PreviewParam.create();
        param.addFiles(files);
        param.setIndex(0);
        param.setSource(FileSource.NORMAL);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        OpenFiles.previewFile(caller, param);

        Intent started = StandIn.startedBy(caller);
        assertEquals(FilePreviewActivity.class.getName(), started.getComponent().getClassName());
        Activity preview = StandIn.open(started);
        WebView web = (WebView) preview.findViewById(R.id.webview);
        // no X5 core loads on the JVM: the view falls back to the system WebView, which keeps the URL
        Uri shown = Uri.parse(shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
        assertTrue(shown.toString(), shown.toString().startsWith(standIn.server().url() + "docview/view/url?"));
        assertEquals(file.url, shown.getQueryParameter("url"));
        assertEquals("周报.docx", shown.getQueryParameter("name"));
    }
}
