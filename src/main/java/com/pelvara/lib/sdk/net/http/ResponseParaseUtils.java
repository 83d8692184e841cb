/*
 * Turns an OkHttp response, whose body is a JSON envelope with status, message and data, into a
 * JsonResult. Only status "0" counts as success: the message is cleared and data is made into a
 * JSONObject. Any other status keeps the server message, or a fallback when it is empty. A null
 * response or an empty or unreadable body keeps the default message and empty status. A body that
 * does not parse as a JSON object gets a second fallback message.
 */
package com.pelvara.lib.sdk.net.http;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.JsonHelp;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParaseUtils {

    public static JsonResult parse(Response response) {

        JsonResult jsonResult = new JsonResult();

        // Default message, kept for a null response and for a body that is empty or cannot be
        // read.
        jsonResult.message = "您当前的网络状况不佳或者不可用";

        jsonResult.status = "";


        if (null == response) {
            return jsonResult;
        }

        String resultText = null ;

        try {
             // string() reads the whole body and closes it, so the body cannot be read again. Any
             // exception leaves resultText null.
             resultText = response.body().string();
        } catch (Exception e) {

        }


        if (null != resultText && resultText.length() != 0) {
            try {
                JSONObject jsonObject = new JSONObject(resultText);
                String message = JsonHelp.getString(jsonObject, "message");
                Object data = JsonHelp.get(jsonObject, "data");
                jsonResult.status = JsonHelp.getString(jsonObject, "status");

                // Only the exact string "0" counts as success.
                if ("0".equals(jsonResult.status)) {

                    jsonResult.message = null;

                    if (null == data) {
                        jsonResult.data = new JSONObject();
                    } else {

                        if (data instanceof JSONObject) {
                            jsonResult.data = (JSONObject) data;
                        } else if (data instanceof JSONArray) {
                            JSONArray array = (JSONArray) data;
                            // An array is wrapped under "data", so on success data is always an
                            // object. Scalar data such as a number becomes an empty object.
                            jsonResult.data = new JSONObject().put("data", array);
                        } else {
                            jsonResult.data = new JSONObject();
                        }

                    }
                } else {
                    // On failure data stays null.
                    jsonResult.message = TextUtils.isEmpty(message) ? "未知错误" : message;
                }
            } catch (Exception e) {
                // Reached when the body is not a JSON object, such as an HTML page; status then
                // stays empty.
                jsonResult.message = "网络服务忙，请稍后再试";
            }

        }


        return jsonResult;
    }


    /**
     * data is non-null only on success, that is, when status is "0".
     */
    public static class JsonResult {

        public JSONObject data;

        public String message;

        public String status;
    }


}
