package com.pelvara.app.oa.comment;

/**
 * Posted after a comment, like or label change on an object, so that lists and detail screens can
 * update. position is the row of the object in the list that opened it, or -1.
 */
public class CommentAndLikeActionEvent {
    public int position;
    /**
     * 2 = like, 3 = comment, 4 = labels.
     */
    public int actionType;
    public int viewType;
    public String objectType;
    public int changeCount;
    public int likeCount;
    public boolean liked;
    public Object data;

    public CommentAndLikeActionEvent(int position) {
        this.position = position;
    }
}
