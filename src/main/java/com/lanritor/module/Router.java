package com.lanritor.module;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens screens of other modules by their "wbg://" link: the url plus the id and params as query
 * parameters, e.g. "wbg://task/detail?id=12". The app's deep link screen dispatches the link, and
 * the target screen reads the parameters as string extras.
 */
public class Router {

    public static Builder newBuilder(Context context) {
        return new Builder().setContext(context);
    }

    /**
     * The chat with a user or group; type is the chat's target type.
     */
    public static void openChatRoom(Context context, String id, String title, String type) {
        newBuilder(context).setUrl("wbg://chat/chatroom").setId(id).putParam("title", title).putParam("type", type).open();
    }

    public static void openShareDetail(Context context, String id) {
        newBuilder(context).setUrl("wbg://share/detail").setId(id).open();
    }

    public static void openUrl(Context context, String url) {
        newBuilder(context).setUrl(url).open();
    }

    public static class Builder {

        private Context context;
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setId(String id) {
            return putParam("id", id);
        }

        /**
         * The value goes into the link as text, e.g. true becomes "true"; null leaves the key out.
         */
        public Builder putParam(String key, Object value) {
            if (value != null) {
                params.put(key, String.valueOf(value));
            }
            return this;
        }

        public Uri build() {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            return builder.build();
        }

        /**
         * Starts the screen for the link inside this app; false when none handles it.
         */
        public boolean open() {
            Intent intent = new Intent(Intent.ACTION_VIEW, build());
            intent.setPackage(context.getPackageName());
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                PelvaraLog.warn("Router", "no screen for " + url, e);
                return false;
            }
        }
    }
}
