package com.pelvara.app.oa.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.hybrid.app.HybridWebView;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.lib.sdk.utils.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The reply that the native side handed to the page's callback of the id (qy.bridgeCallJS).
     */
    static JSONObject reply(ShadowWebView web, String callbackId) throws Exception {
        // A one-element array carries the matching script out of the lambda, which can only
        // capture effectively final locals.
        String[] found = new String[1];
        StandIn.await("the reply to " + callbackId, () -> {
            String script = web.getLastEvaluatedJavascript();
            // Only a script starting with the call for this callback id counts; the assignment
            // stores it and is always non-null here, so it never falsifies the condition.
            return script != null && script.startsWith("javascript:qy.bridgeCallJS('" + callbackId + "'") && (found[0] = script) != null;
        });
        // The payload is the last quoted argument, between the separator quote-comma-space-quote
        // and the closing quote, parenthesis and semicolon at the end.
        Matcher json = Pattern.compile("', '(.*)'\\);$").matcher(found[0]);
        assertTrue(found[0], json.find());
        // Unescapes single quotes, then double quotes, then backslashes, so for example
        // {\"a\":\"it\'s\"} becomes {"a":"it's"}.
        return new JSONObject(json.group(1).replace("\\'", "'").replace("\\\"", "\"").replace("\\\\", "\\"));
    }

    @Test
    public void theMeetingRoomsPageOpensWithTheBridgeThatAnswersItsCalls() throws Exception {
        standIn.signIn();
        Activity meetings = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://meeting/list")));
        HybridWebView x5 = meetings.findViewById(R.id.webview_container);
        // no X5 core loads on the JVM: the view falls back to the system WebView
        ShadowWebView web = shadowOf((android.webkit.WebView) x5.getView());
        StandIn.await("the page loaded", () -> web.getLastLoadedUrl() != null);
        // The deep link loads the Meeting app from the server's URL at its MeetingRoom route.
        assertEquals(standIn.server().url() + "app/Meeting/index.html#/MeetingRoom", web.getLastLoadedUrl());

        WebViewJavaScriptBridge bridge = (WebViewJavaScriptBridge) web.getJavascriptInterface("native");
        // Arguments are callNative(handler name, JSON arguments, callback id); the reply is read
        // by that id.
        bridge.callNative("getUserInfo", "{}", "c1");
        JSONObject user = reply(web, "c1").getJSONObject("data");
        assertEquals(com.pelvara.lib.account.model.Account.getInstance().getUserName(), user.getString("name"));
        assertEquals(standIn.me().get("id").getAsString(), user.getString("id"));

        bridge.callNative("getDeviceInfo", "{}", "c2");
        assertEquals("Android", reply(web, "c2").getJSONObject("data").getString("platform"));

        bridge.callNative("showToast", "{\"text\":\"已保存\"}", "c3");
        reply(web, "c3");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        bridge.callNative("makePhoneCall", "{\"phoneNumber\":\"10086\"}", "c4");
        reply(web, "c4");
        Intent dial = StandIn.startedBy(meetings);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // Without phoneNumber the handler replies with an error message instead of dialing.
        bridge.callNative("makePhoneCall", "{}", "c5");
        assertEquals("must set phoneNumber!", reply(web, "c5").getString("msg"));

        // An unregistered handler name still gets a reply, whose message names the call.
        bridge.callNative("noSuchCall", "{}", "c6");
        assertTrue(reply(web, "c6").getString("msg").contains("no handler registered for noSuchCall"));
    }

    @Test
    public void twoAlbumPicturesAreUploadedAndHandedToThePage() throws Exception {
        standIn.signIn();
        // Read permission is granted up front, so the album opens without a permission request.
        shadowOf((android.app.Application) App.context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity meetings = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://meeting/list")));
        ShadowWebView web = shadowOf((android.webkit.WebView) ((HybridWebView) meetings.findViewById(R.id.webview_container)).getView());
        StandIn.await("the page loaded", () -> web.getLastLoadedUrl() != null);
        ((WebViewJavaScriptBridge) web.getJavascriptInterface("native")).callNative("chooseAlbumImages", "{\"count\":0}", "a1");
        Intent album = StandIn.startedBy(meetings);
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"first.png", "second.png"}) {
            File picture = new File(App.context.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // Each picture is an 8 by 6 PNG, so each image in the reply is expected to report
                // width 8.
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(picture.getPath());
        }
        // Hands the album's result back with the file paths under pathList, which starts the two
        // uploads.
        shadowOf(meetings).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pathList", paths));

        JSONArray images = reply(web, "a1").getJSONObject("data").getJSONArray("images");
        assertEquals(2, standIn.server().table("stored").size());
        assertEquals(2, images.length());
        for (int i = 0; i < 2; i++) {
            // The images come back in the order the server stored them.
            assertEquals(standIn.server().table("stored").get(i).get("url").getAsString(), images.getJSONObject(i).getString("url"));
            assertEquals(8, images.getJSONObject(i).getInt("width"));
        }
    }

    /** The meeting rooms page, signed in and loaded. */
    private Activity loadedMeetings() throws Exception {
        standIn.signIn();
        Activity meetings = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://meeting/list")));
        StandIn.await("the page loaded", () -> web(meetings).getLastLoadedUrl() != null);
        return meetings;
    }

    /**
     * Reaches the shadow of the system WebView inside the page's HybridWebView.
     */
    static ShadowWebView web(Activity page) {
        return shadowOf((android.webkit.WebView) ((HybridWebView) page.findViewById(R.id.webview_container)).getView());
    }

    @Test
    public void aDatePickerWithoutAModeOpensTheDateAndTimePicker() throws Exception {
        Activity meetings = loadedMeetings();
        ((WebViewJavaScriptBridge) web(meetings).getJavascriptInterface("native")).callNative("showDatepicker", "{}", "d1");
        // Without a mode argument the picker shown is the design library's TimePickerDialog.
        StandIn.await("the picker shown", () -> ShadowDialog.getLatestDialog() instanceof com.pelvara.design.dialog.TimePickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theAlbumAnswersThePageWhenStorageIsDenied() throws Exception {
        Activity meetings = loadedMeetings();
        ((WebViewJavaScriptBridge) web(meetings).getJavascriptInterface("native")).callNative("chooseAlbumImages", "{\"count\":0}", "a2");
        StandIn.await("storage asked for", () -> shadowOf(meetings).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(meetings).getLastRequestedPermission();
        // Answers the storage request with a denial; the page must still get a reply, with status
        // 0.
        meetings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, reply(web(meetings), "a2").getInt("status"));
    }

    @Test
    public void aRecordingThatCouldNotStartLetsTheNextOneStartAndUpload() throws Exception {
        // Audio permission is granted, so startRecord goes straight to the recorder.
        shadowOf((android.app.Application) App.context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity meetings = loadedMeetings();
        WebViewJavaScriptBridge bridge = (WebViewJavaScriptBridge) web(meetings).getJavascriptInterface("native");
        // a file stands where the recordings' folder goes, so the recorder cannot open its file
        File folder = new File(com.pelvara.lib.sdk.audio.DownAudioUtil.getAudioPath("x")).getParentFile();
        // Deleting the folder must succeed, so it must already exist and be empty; a plain file
        // then takes its place.
        assertTrue(folder.delete() && folder.createNewFile());
        bridge.callNative("startRecord", "{}", "r1");
        // The failed start replies with IOException as its message.
        assertEquals("IOException", reply(web(meetings), "r1").getString("msg"));

        // With the file gone the next start can create the folder again, which checks that the
        // failed start left nothing blocking it.
        assertTrue(folder.delete());
        bridge.callNative("startRecord", "{}", "r2");
        // the sound the microphone gives, which the stand-in recorder does not write
        StandIn.await("the recording", () -> folder.isDirectory() && folder.listFiles().length == 1);
        java.nio.file.Files.write(folder.listFiles()[0].toPath(), new byte[]{'I', 'D', '3'});
        bridge.callNative("stopRecord", "{}", "r3");
        JSONObject recording = reply(web(meetings), "r3").getJSONObject("data");
        // Stopping uploads the recording and replies with the stored file's URL.
        assertEquals(standIn.server().table("stored").get(0).get("url").getAsString(), recording.getString("url"));
    }

    @Test
    public void aSecondStopOrACancelWhileTheRecordingUploadsIsRefused() throws Exception {
        shadowOf((android.app.Application) App.context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity meetings = loadedMeetings();
        WebViewJavaScriptBridge bridge = (WebViewJavaScriptBridge) web(meetings).getJavascriptInterface("native");
        File folder = new File(com.pelvara.lib.sdk.audio.DownAudioUtil.getAudioPath("x")).getParentFile();
        bridge.callNative("startRecord", "{}", "s1");
        // Waits until the recorder has created exactly one file in the folder.
        StandIn.await("the recording", () -> folder.isDirectory() && folder.listFiles().length == 1);
        java.nio.file.Files.write(folder.listFiles()[0].toPath(), new byte[]{'I', 'D', '3'});
        // the page's stop tapped twice, then its cancel, before the upload has answered
        bridge.callNative("stopRecord", "{}", "s2");
        // The second stop and the cancel come while the first stop's upload is still pending.
        bridge.callNative("stopRecord", "{}", "s3");
        bridge.callNative("cancelRecord", "{}", "s4");
        // The first stop carries the recording's data.
        JSONObject recording = reply(web(meetings), "s2").getJSONObject("data");
        // Lets any further replies settle, so a second upload would already show in the stored
        // table.
        StandIn.awaitReplies();
        assertEquals(1, standIn.server().table("stored").size());
        assertEquals(standIn.server().table("stored").get(0).get("url").getAsString(), recording.getString("url"));
    }
}
