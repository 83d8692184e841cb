/*
 * Carries a key and a list of path strings as one event object; the constructor stores both
 * references as given, without copying the list.
 */
package com.pelvara.app.oa.approval.event;

import java.util.List;

public class PhotoAlbumEvent {

    public String mkey;
    public List<String> mPath;

    public PhotoAlbumEvent(String key, List<String> bean) {
        mkey = key;
        mPath = bean;
    }
}
