/*
 * Posts a like for one object and reports back through a callback. sendLike builds a JSON body
 * holding objectId and objectType and posts it to "likes" via PelvaraRestClient. On success it
 * calls LikeActionCallBack with the objectId and the negation of isLike.
 */
package com.pelvara.app.oa.core.util;

import android.content.Context;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeUtils {
    public static void sendLike(final Context context, final boolean isLike, final String objectId, final String objectType, final LikeActionCallBack callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("objectId", objectId);
            jsonObject.put("objectType", objectType);
        } catch (JSONException exp) {
            // A failed put is only logged, and the post still goes out with whichever fields were
            // set.
            PelvaraLog.error(LikeUtils.class, exp.getMessage());
        }

        PelvaraRestClient.post(context, "likes", null, jsonObject.toString(), new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void dispatchResult(String json, Object jsonObject) {
               // Only the success path reaches the callback, and a null callback is skipped.
               if(callBack != null){
                   callBack.onLikeResult(objectId,!isLike);
               }
            }
        });
    }

    public interface LikeActionCallBack {
        void onLikeResult(String key, boolean isLike);
    }
}
