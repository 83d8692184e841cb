/*
 * Carries a key with optional preview items, a URI list and an origin-upload flag; mUris and
 * isOriginUpload are set only through their public fields.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.photo.adapter.PreviewAdapter;

import java.util.List;

public class PreviewEvent {
    public List<String> mUris;
    public List<PreviewAdapter.PreviewItem> mPath;
    public String mKey;

    public boolean isOriginUpload;

    public PreviewEvent(String key, List<PreviewAdapter.PreviewItem> bean) {
        mKey = key;
        mPath = bean;
    }

    /**
     * Leaves mPath and mUris null, so anything reading this event must handle both being absent.
     */
    public PreviewEvent(String key){
        mKey = key;
    }

    public boolean isOriginUpload() {
        return isOriginUpload;
    }
}
