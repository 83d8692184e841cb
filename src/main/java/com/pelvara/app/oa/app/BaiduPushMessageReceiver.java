/*
 * Joins push notifications to the app: it turns a notification's JSON open string into an Intent
 * that starts OAActivity, and registers the device's push token with the server. Push receivers
 * such as HuaweiMessageReceiver call into it. Upload state lives in SimplePrefences under
 * tokenType, tokenValue and tokenUploaded_1, so a token that is unchanged and already uploaded is
 * not sent again.
 */
package com.pelvara.app.oa.app;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvara.app.oa.core.util.DeviceUtil;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.SimplePrefences;

import org.json.JSONObject;

public class BaiduPushMessageReceiver {
    /**
     * Values passed as the type argument of uploadDeviceToken; HuaweiMessageReceiver passes
     * huawei_type.
     */
    public  static String xiaomi_type = "xiaomi";
    public  static String huawei_type = "huawei";

    /**
     * Codes carried in the launched Intent's type extra; clickNotification switches to the
     * conference code for call actions.
     */
    public static String PUSH_TYPE_MESSAGE = "0";
    public static String PUSH_TYPE_MAIL = "1";
    public static String PUSH_TYPE_CONFERENCE = "2";
    /*
     * 清空已经上传的标记
     */
    public static void clearTokenUploadFlag() {
        // Resetting to 0 makes the next uploadDeviceToken call send the token even when type and
        // value are unchanged.
        SimplePrefences.putString("tokenUploaded_1", "0");
    }

    /**
     * Reads type, subtype and id from the open JSON, for example {"type":"1","id":"42"} gives type
     * 1 and objectid 42. It always launches the activity, with every extra null when open is
     * empty.
     */
    public static void clickNotification(Context context, String open) {
        String type = null;
        String subType = null;
        String objectId = null;
        String inviteContent = null;
        try {
            if (!TextUtils.isEmpty(open)) {
                JSONObject openObject = new JSONObject(open);

                type = JsonHelp.getString(openObject, "type");
                subType = JsonHelp.getString(openObject, "subtype");
                objectId = JsonHelp.getString(openObject, "id");
                String action = JsonHelp.getString(openObject, "action");
                if (!TextUtils.isEmpty(action)) {
                    // A vchat/created or vchat/invited action overrides the type to 2 and adds the
                    // invite content, so a payload with type 0 and action vchat/invited arrives as
                    // type 2.
                    if("vchat/created".equals(action)
                            || "vchat/invited".equals(action)) {
                        type = PUSH_TYPE_CONFERENCE;
                        inviteContent = JsonHelp.getString(openObject, "content");
                    }
                }
            }
        } catch (Exception e) {
            // open the activity with whatever was parsed so far
        }
        runActivity(context, type, subType, objectId, inviteContent);
    }

    public static void runActivity(Context context, String type, String subType, String objectId, String inviteContent) {
        // Does nothing when there is no context.
        if (context == null) return;
        Intent intent = new Intent(context, OAActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("subtype", subType);
        intent.putExtra("objectid", objectId);
        intent.putExtra("inviteContent", inviteContent);
        // NEW_TASK lets a non-Activity context start the activity. CLEAR_TOP removes activities
        // above an existing OAActivity in its task instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void uploadDeviceToken(String type, String token) {
        // Skips only when type and token both match the stored ones and the last upload succeeded.
        if (SimplePrefences.getString("tokenType").equals(type) && SimplePrefences.getString("tokenValue").equals(token) && "1".equals(SimplePrefences.getString("tokenUploaded_1"))) {
            return;
        }
        SimplePrefences.putString("tokenType", type);
        SimplePrefences.putString("tokenValue", token);
        // The flag is reset before sending and set to 1 only in onSuccess, so after a failed
        // request the next call with the same token sends it again.
        SimplePrefences.putString("tokenUploaded_1", "0");

        JSONObject jsonObject = new JSONObject();
        JsonHelp.put(jsonObject, "type", type);
        JsonHelp.put(jsonObject, "token", token);
        // enablePush is 0 when isPushTypeOne is true and 1 otherwise.
        JsonHelp.put(jsonObject, "enablePush", DeviceUtil.isPushTypeOne() ? 0 : 1);

        PostRequest request = PelvaraRestClient.post("config/third");
        request.tag(App.context);
        request.body(jsonObject.toString());
        request.execute(new WbgResponseCallback<WbgResponse<java.lang.Void>>() {
            @Override
            public void onSuccess(WbgResponse<java.lang.Void> response) {
                SimplePrefences.putString("tokenUploaded_1", "1");
            }
        });
    }
}
