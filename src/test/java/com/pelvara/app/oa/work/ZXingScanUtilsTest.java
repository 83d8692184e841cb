/*
 * Feeds two decoded strings to the scan result handler configured through ZxingConfig, in a
 * signed-in session, and checks where each one leads. Plain text opens ZXingScanTextActivity,
 * which shows the text in its content view. A wbg app link is handed to DeepLinkActivity with the
 * link as the intent's data.
 */
package com.pelvara.app.oa.work;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lanritor.libzxing.CaptureActivity;
import com.lanritor.libzxing.ZxingConfig;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.core.schema.DeepLinkActivity;
import com.pelvara.app.oa.work.activity.ZXingScanTextActivity;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The scanner (CaptureActivity, a camera: the test hands it the decoded text) passes what it read
 * to the app's result handler: text is shown, an app link is opened.
 */
@RunWith(RobolectricTestRunner.class)
public class ZXingScanUtilsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void scannedTextIsShownAndAScannedAppLinkIsOpened() throws Exception {
        standIn.signIn();
        Activity capture = StandIn.open(new Intent(App.context, CaptureActivity.class));

        ZxingConfig.getScanUtils().onScanQRCodeSuccess(capture, "会议室 3 的 WiFi 密码");
        // The started intent is opened so the rendered text can be read; the intent alone does not
        // show what the screen displays.
        Activity text = StandIn.open(StandIn.startedBy(capture));
        assertEquals(ZXingScanTextActivity.class, text.getClass());
        assertEquals("会议室 3 的 WiFi 密码", ((TextView) text.findViewById(R.id.tv_content)).getText().toString());

        // The same capture activity is reused. startedBy now yields the newer intent, and for a
        // link that intent is only checked for its target class and data.
        ZxingConfig.getScanUtils().onScanQRCodeSuccess(capture, "wbg://setting/about");
        Intent link = StandIn.startedBy(capture);
        assertEquals(DeepLinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("wbg://setting/about", link.getDataString());
    }
}
