/*
 * Describes a refresh of the item at one list position. The flag tells which kind of refresh,
 * while commentCount and isLiked carry the new values; the class only stores them.
 */
package com.pelvara.oa.model.event;

public class OnRefreshEventByPosition {
    public static final int REFRESH_COMMENT = 0;

    public static final int REFRESH_LIKED = 1;

    public static final int REFRESH_DETAIL = 2;

    private boolean isLiked;

    private int commentCount;

    private int position;

    /**
     * A plain int, so nothing restricts it to REFRESH_COMMENT, REFRESH_LIKED or REFRESH_DETAIL.
     */
    private int flag;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setIsLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }
}
