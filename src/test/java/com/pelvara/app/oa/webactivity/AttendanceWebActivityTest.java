/*
 * Exercises the attendance web screen, which has two web views. The first loads a blank bundled
 * page, while the second gets the requested attendance page once the attendance login call has
 * been made. One test also checks the member's id cookie, the switch to the bundled page when a
 * page starts with no network, and an alert from the JavaScript bridge calling back into the page.
 * The other test only calls the bridge's title setter and passes if that call does not throw.
 */
package com.pelvara.app.oa.webactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.webactivity.base.JsInterface;
import com.pelvara.lib.sdk.utils.App;
import com.tencent.smtt.sdk.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AttendanceWebActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Starts the screen through AttendanceWebActivity.loadUrl from a bare Robolectric activity,
     * then opens the intent that call started.
     */
    private static Activity open(String url) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AttendanceWebActivity.loadUrl(caller, url);
        return StandIn.open(StandIn.startedBy(caller));
    }

    /**
     * The found view is the SDK's WebView wrapper. Its getView() yields a system
     * android.webkit.WebView, whose Robolectric shadow records loaded URLs, the client, JavaScript
     * interfaces and evaluated scripts.
     */
    static ShadowWebView web(Activity page, int id) {
        return shadowOf((android.webkit.WebView) ((WebView) page.findViewById(id)).getView());
    }

    @Test
    public void theAttendancePageLoadsSignedInFallsBackOfflineAndAnswersItsBridge() throws Exception {
        standIn.signIn();
        String url = AttendanceNetUtils.getKaoqinH5Url() + "/summary_day.html";
        Activity page = open(url);
        // the blank page first, then the attendance page once the attendance login is in
        assertEquals("file:///android_asset/kaoqin/empty.html", web(page, R.id.webview_instance1).getLastLoadedUrl());
        ShadowWebView other = web(page, R.id.webview_instance2);
        // The second view's last loaded URL must become the requested one, and by then the
        // attendance login request must have been made.
        StandIn.await("the page loaded", () -> url.equals(other.getLastLoadedUrl()));
        assertNotNull(standIn.server().lastCall("GET", "kaoqin/api/portal/wbg_app"));
        // the member's HR id, which the login's settings give, goes with the page
        assertTrue(com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(AttendanceNetUtils.getKaoqinH5Host())
                .contains("HZUID=" + StandInServer.str(standIn.me(), "id")));

        // offline, a page of the app shows the offline page shipped with it
        shadowOf((ConnectivityManager) App.context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The offline case calls the second view's client onPageStarted directly with a page under
        // the attendance base URL. With no active network, the client loads the bundled index.html
        // into the same view.
        android.webkit.WebView view = (android.webkit.WebView) ((WebView) page.findViewById(R.id.webview_instance2)).getView();
        other.getWebViewClient().onPageStarted(view, AttendanceNetUtils.getKaoqinH5Url() + "/main.html", null);
        assertEquals("file:///android_asset/kaoqin/index.html", other.getLastLoadedUrl());
        // AssetManager.open throws if the asset is absent, so this line confirms the bundled page
        // ships in the app's assets.
        assertNotNull(App.context.getAssets().open("kaoqin/index.html"));

        // the page's alert, whose button calls the page back
        JsInterface bridge = (JsInterface) other.getJavascriptInterface("native");
        // Buttons come as a JSON array. Each text labels a button and onPress names the page
        // function to call, so pressing this button evaluates javascript:onRemindClosed().
        bridge.showAlertDialog("打卡提醒", "今天还未打卡", "[{\"text\":\"知道了\",\"onPress\":\"onRemindClosed\"}]");
        android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The single button sits in the support AlertDialog's positive slot.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await("the page called back", () -> "javascript:onRemindClosed()".equals(other.getLastEvaluatedJavascript()));
    }

    @Test
    public void theAttendancePageCanSetItsTitle() throws Exception {
        standIn.signIn();
        String url = AttendanceNetUtils.getKaoqinH5Url() + "/summary_day.html";
        Activity page = open(url);
        ShadowWebView other = web(page, R.id.webview_instance2);
        StandIn.await("the page loaded", () -> url.equals(other.getLastLoadedUrl()));
        // the attendance screen gives the page no bar, so the title is not shown, but the call stands
        ((JsInterface) other.getJavascriptInterface("native")).setNavigationBar("{\"title\":\"考勤\"}");
    }
}
