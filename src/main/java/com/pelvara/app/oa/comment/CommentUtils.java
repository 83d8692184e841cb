/*
 * Static helpers for finding comments by id: buildCommentMap indexes a list into a HashMap, and
 * getComment reads from that map.
 */
package com.pelvara.app.oa.comment;

import android.text.TextUtils;
import android.util.TimingLogger;

import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.HashMap;
import java.util.List;

// 处理评论类的一些工具方法
public class CommentUtils {

    public static final String TAG = "CommentUtils";

    private CommentUtils() {

    }

    /**
     * A null or empty list gives an empty map. A later comment with the same id replaces an
     * earlier one. TimingLogger prints its split only when verbose logging is enabled for the tag.
     */
    public static HashMap<String, Comment> buildCommentMap(List<Comment> comments) {
        TimingLogger timingLogger = new TimingLogger(TAG, "build comment map");
        HashMap<String, Comment> commentHashMap = new HashMap<>();
        if (!CollectionUtils.isEmpty(comments)) {
            for (Comment c : comments) {
                commentHashMap.put(c.id, c);
            }
        }
        timingLogger.addSplit("finished");
        timingLogger.dumpToLog();
        return commentHashMap;
    }

    /**
     * Returns null for a null map or for a null or empty id, so callers need only a null check.
     */
    public static Comment getComment(HashMap<String, Comment> hashMap, String id) {
        if (hashMap == null) {
            return null;
        }
        if (! TextUtils.isEmpty(id)) {
            return hashMap.get(id);
        }
        return null;
    }
}
