package com.pelvara.app.oa.search;

/**
 * Constants of the search screens.
 */
public class SearchConsts {
    /**
     * Document types of the document search filter; "" means all types.
     */
    public static final String[] DOC_TYPES = {"", "doc", "image", "video", "audio", "archived", "other"};
}
