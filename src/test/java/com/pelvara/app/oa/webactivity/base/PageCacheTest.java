package com.pelvara.app.oa.webactivity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.hybrid.app.HybridWebView;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * The hybrid pages' cache: the server's version file (rev.json) lists each folder's config, and
 * a page that a config lists is kept after its first load and then served from the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class PageCacheTest {

    @Rule
    public final StandIn standIn = new StandIn();

    static String text(WebResourceResponse response) {
        try (InputStream in = response.getData(); Scanner all = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return all.useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aPageListedByTheServerIsCachedAfterItsFirstLoad() throws Exception {
        standIn.signIn();
        Activity meetings = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://meeting/list")));
        HybridWebView web = meetings.findViewById(R.id.webview_container);
        BaseWebViewClient_X5 client = (BaseWebViewClient_X5) web.getWebViewClient();
        // the client starts the cache's update from the server's version file
        StandIn.await("the version file", () -> client.cacheLoader.getCachedFile(standIn.server().url() + "rev.json") != null);
        String page = standIn.server().url() + "app/Meeting/index.html#/MeetingRoom";

        assertNull(client.shouldInterceptRequest(web, page));
        WebResourceResponse[] cached = new WebResourceResponse[1];
        StandIn.await("the page from the cache", () -> (cached[0] = client.shouldInterceptRequest(web, page)) != null
                && text(cached[0]).contains("会议室"));
        assertEquals("text/html", cached[0].getMimeType());
    }
}
