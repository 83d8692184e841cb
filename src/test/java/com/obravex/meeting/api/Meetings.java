package com.obravex.meeting.api;

import com.google.gson.JsonObject;
import com.obravex.meeting.api.member.AMSDKClientListEvent;
import com.obravex.meeting.api.member.AMSDKMeetingClient;
import com.obravex.meeting.api.member.AMSDKStatusEvent;
import com.obravex.meeting.api.render.AMSDKEglBase;
import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import server.MeetingRoutes;

/**
 * Test support of the meeting SDK: a meeting booked on the stand-in's meeting service and a
 * member's credentials for it (as AlMeetingManager gets them), the SDK's configuration from them,
 * a callback that records what the SDK reports, and another member's device on the meeting
 * channel.
 */
public final class Meetings {

    private Meetings() {
    }

    /**
     * The user lets the app use the camera and the microphone (as the meeting screen asks him).
     */
    public static void allowCameraAndMicrophone() {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The phone has a front camera (0), a back camera (1) and an earpiece.
     */
    public static void phone() {
        org.robolectric.Shadows.shadowOf(App.context.getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, back);
    }

    /**
     * Books a meeting as the meeting page of the web app does, with the signed-in user as host;
     * gives its id.
     */
    public static String book(StandIn standIn, String name) throws Exception {
        return standIn.call(Account.getInstance().getAccessToken(), "POST", "aliyuncvc/meeting/create",
                "{\"meetingName\":\"" + name + "\"}").getAsJsonObject("data").get("meetingId").getAsString();
    }

    /**
     * The user's credentials for the meeting (aliyuncvc/meeting/join, as AlMeetingManager.joinMeeting
     * asks for them): meetingCode, memberUUID, meetingUUID, meetingAppId, meetingToken,
     * meetingDomain.
     */
    public static JsonObject credentials(StandIn standIn, String token, String meetingId) throws Exception {
        return standIn.call(token, "POST", "aliyuncvc/meeting/join", "{\"meetingId\":\"" + meetingId + "\"}").getAsJsonObject("data");
    }

    /**
     * A colleague of the signed-in administrator's company, made as the program makes one (the
     * invitation link, the administrator's approval), logged in on his own phone; gives his
     * session token.
     */
    public static String colleague(StandIn standIn, String fullname, String mobile) throws Exception {
        String admin = Account.getInstance().getAccessToken();
        String invite = standIn.call(admin, "GET", "user/settings/invitation", null).getAsJsonObject("shareData").get("shareUrl").getAsString();
        standIn.applyToJoin(invite, fullname, "工程师", mobile, "Colleague#2024");
        for (JsonObject user : standIn.server().findAll("users", "mobile", mobile)) {
            if (Account.getInstance().getOrganizationId().equals(str(user, "orgId"))) {
                standIn.call(admin, "POST", "user/approve", "{\"id\":\"" + str(user, "id") + "\",\"deptIds\":[]}");
            }
        }
        return standIn.call(null, "POST", "auth/login", "{\"username\":\"" + mobile + "\",\"password\":\"Colleague#2024\"}")
                .getAsJsonObject("profile").get("access_token").getAsString();
    }

    public static Map<String, ?> config(JsonObject join, String userId) {
        return new AMSDKMeetingConfig.Builder(App.context, str(join, "meetingUUID"))
                .withMemberUuid(str(join, "memberUUID"))
                .withUserId(userId)
                .withClientAppId(str(join, "meetingAppId"))
                .withMeetingToken(str(join, "meetingToken"))
                .withMeetingDomain(str(join, "meetingDomain"))
                .withEglBase(new AMSDKEglBase())
                .withSecureTransport(false)
                .build();
    }

    static String str(JsonObject row, String key) {
        return row.get(key).getAsString();
    }

    /**
     * The frames the meeting service received, as text.
     */
    public static List<String> received(StandIn standIn) {
        return MeetingRoutes.of(standIn.server()).socket().received;
    }

    /**
     * Records the SDK's callbacks.
     */
    public static class Recorder implements AMSDKMeetingCallBack {
        public final List<String> events = new CopyOnWriteArrayList<>();
        public volatile AMSDKFinishCode finish;
        public volatile AMSDKErrorCode error;
        public volatile boolean joined;

        @Override
        public void onError(AMSDKErrorCode code, String message) {
            error = code;
            events.add("error " + code + " " + message);
        }

        @Override
        public void onMessage(String msg) {
            events.add("message " + msg);
        }

        @Override
        public void onClientChanged(AMSDKMeetingClient client, boolean status) {
            events.add("client " + client.getDisplayName() + " " + status);
        }

        @Override
        public void onLeft() {
            events.add("left");
        }

        @Override
        public void onFinished(AMSDKFinishCode code, String msg) {
            finish = code;
            events.add("finish " + code);
        }

        @Override
        public void onJoined() {
            joined = true;
            events.add("joined");
        }

        @Override
        public void onClientListChanged(List<? extends AMSDKMeetingClient> clients, AMSDKClientListEvent event) {
            events.add("list " + event + " " + clients.size());
        }

        @Override
        public void onClientStatusChanged(AMSDKMeetingClient client, AMSDKStatusEvent event) {
            events.add("status " + client.getDisplayName() + " " + event);
        }
    }

    /**
     * Another member's device in the meeting: it registers on the meeting channel with his
     * credentials and asks for the member list, as his SDK does; frames it receives are kept.
     */
    public static class Device extends WebSocketListener {
        private static final OkHttpClient HTTP = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
        public final List<String> frames = new CopyOnWriteArrayList<>();
        private final WebSocket socket;
        private final JsonObject join;

        public Device(JsonObject join) {
            this.join = join;
            socket = HTTP.newWebSocket(new Request.Builder()
                    .url("http://" + str(join, "meetingDomain") + "/aliyunmeeting/websocket/channelwithauth").build(), this);
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            send("wsmessage", "register", "{\"token\":\"" + str(join, "meetingToken") + "\"}");
            send("meeting_status", "memberlist", "{\"eventId\":10001}");
        }

        public void send(String topic, String type, String content) {
            socket.send("{\"requestId\":\"" + java.util.UUID.randomUUID() + "\",\"memberUuid\":\"" + str(join, "memberUUID")
                    + "\",\"body\":{\"topic\":\"" + topic + "\",\"msgType\":\"" + type + "\",\"content\":" + content + "}}");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            frames.add(text);
        }

        public void leave() {
            socket.close(1000, "bye");
        }
    }
}
