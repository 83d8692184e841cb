package com.pelvara.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.oa.model.BasicDetailModel$AttachmentNew;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The other version's screens start from the intents their callers build, with the data those
 * intents carry.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theWebPageShowsItsTitleAndLoadsItsAddress() {
        WebActivity web = (WebActivity) StandIn.open(new Intent(App.context, WebActivity.class)
                .putExtra("wap_url", "https://help.example.com/guide").putExtra("wap_title", "使用帮助"));
        assertEquals("使用帮助", ((TextView) web.findViewById(R.id.web_title)).getText().toString());
        assertEquals("https://help.example.com/guide", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void theAttachmentScreenShowsTheFileName() {
        BasicDetailModel$AttachmentNew attachment = new BasicDetailModel$AttachmentNew("周报.docx", "2048", "", "f1");
        AttachmentLoadActivity load = (AttachmentLoadActivity) StandIn.open(new Intent(App.context, AttachmentLoadActivity.class)
                .putExtra("attachmentnew", attachment).putExtra("downloaded", true));
        assertEquals("周报.docx", ((TextView) load.findViewById(R.id.tv_name)).getText().toString());
        assertFalse(load.isFinishing());
    }

    @Test
    public void theMapScreenShowsThePlace() {
        LocationShowActivity map = (LocationShowActivity) StandIn.open(new Intent(App.context, LocationShowActivity.class)
                .putExtra("latitude", 31.2304).putExtra("longitude", 121.4737)
                .putExtra("place", "上海市黄浦区人民大道200号").putExtra("mapServiceVendor", "2"));
        ShadowLooper.idleMainLooper();
        assertEquals("地图位置", ((TextView) map.findViewById(R.id.activity_title)).getText().toString());
        assertEquals("上海市黄浦区人民大道200号", ShadowToast.getTextOfLatestToast());
    }
}
