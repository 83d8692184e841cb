package com.pelvara.app.oa.chat.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the text out of an iFlytek dictation (iat) result. A result is
 * {"ws":[{"cw":[{"w":"今天"}, ...]}, ...]}: one "ws" entry per word slot, each with its
 * candidate words in "cw"; the first candidate of every slot is taken, in order.
 */
public class VoiceJsonParser {

    /**
     * Text of one partial result; "" for empty or unreadable JSON.
     * Example: {"ws":[{"cw":[{"w":"你好"}]},{"cw":[{"w":"。"}]}]} gives "你好。".
     */
    public static String parseResult(String json) {
        StringBuilder text = new StringBuilder();
        if (json == null || json.length() == 0) {
            return "";
        }
        try {
            JSONObject result = new JSONObject(json);
            JSONArray words = result.optJSONArray("ws");
            for (int i = 0; words != null && i < words.length(); i++) {
                JSONObject slot = words.optJSONObject(i);
                JSONArray candidates = slot == null ? null : slot.optJSONArray("cw");
                JSONObject first = candidates == null ? null : candidates.optJSONObject(0);
                if (first != null) {
                    text.append(first.optString("w"));
                }
            }
        } catch (Exception e) {
            return "";
        }
        return text.toString();
    }
}
