package com.pelvara.app.oa.share.model;

import java.io.Serializable;

/**
 * One row of the cached share list ("share_list_cache"): its id and the counts a detail screen
 * refreshes.
 */
public class ShareListItem implements Serializable {
    public String id;
    public int commentCount;
    public int likeCount;
}
