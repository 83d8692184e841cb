/*
 * Opens WebActivity through navWebActivity from a bare Robolectric activity and checks it from
 * outside. The first test checks the loaded URL, that the collect item stores a favorite whose
 * linksObject keeps the URL and title, and that the open item starts an ACTION_VIEW intent for the
 * same URL. The second test checks that a page on another host cannot make the bridge's shareToWX
 * fetch a thumbnail from the server.
 */
package com.pelvara.app.oa.webactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.Screen;
import com.tencent.smtt.sdk.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aWebPageOpensInTheAppAndIsCollectedOrOpenedInTheBrowser() throws Exception {
        standIn.signIn();
        String url = standIn.server().url() + "h5/intro.html";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // navWebActivity takes the URL and a title, and that title is what the favorite later
        // stores.
        WebActivity.navWebActivity(caller, url, "公司简介");
        Activity page = StandIn.open(StandIn.startedBy(caller));
        // no X5 core loads on the JVM: the view falls back to the system WebView, which keeps the URL
        ShadowWebView web = shadowOf((android.webkit.WebView) ((WebView) page.findViewById(R.id.webview_container)).getView());
        assertEquals(url, web.getLastLoadedUrl());

        Screen.tap(page, R.id.collect);
        // Waits for a favorite row under the signed-in user's id, which is then read again for its
        // fields.
        StandIn.await("the page collected", () -> standIn.server().find("favorites", "userId", standIn.me().get("id").getAsString()) != null);
        JsonObject collected = standIn.server().find("favorites", "userId", standIn.me().get("id").getAsString());
        assertEquals(url, StandInServer.str(collected.getAsJsonObject("linksObject"), "url"));
        assertEquals("公司简介", StandInServer.str(collected.getAsJsonObject("linksObject"), "title"));

        Screen.tap(page, R.id.open);
        // The open item hands the page to another app through an ACTION_VIEW intent that carries
        // the URL as its data.
        Intent browser = StandIn.startedBy(page);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }

    @Test
    public void anOutsidePageCannotShareThroughTheAppsBridge() throws Exception {
        standIn.signIn();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.navWebActivity(caller, "https://news.example/today.html", "新闻");
        Activity page = StandIn.open(StandIn.startedBy(caller));
        ShadowWebView web = shadowOf((android.webkit.WebView) ((WebView) page.findViewById(R.id.webview_container)).getView());
        // The bridge is found under the name wbgNative. The test holds it only as an Object, so
        // shareToWX is looked up and invoked by reflection.
        Object bridge = web.getJavascriptInterface("wbgNative");
        java.lang.reflect.Method share = bridge.getClass().getMethod("shareToWX", String.class);
        share.setAccessible(true);
        // The thumbnail URL points at the server, so any fetch of it would appear in the server's
        // recorded calls.
        share.invoke(bridge, "{\"content\":{\"url\":\"https://news.example/today.html\",\"title\":\"新闻\",\"thumbUrl\":\""
                + standIn.server().url() + "files/thumb.png\"}}");
        // the thumbnail would be fetched in the background with the user's token
        Thread.sleep(1000);
        // With no matching request recorded, lastCall returns null.
        assertNull(standIn.server().lastCall("GET", "files/thumb.png"));
    }
}
