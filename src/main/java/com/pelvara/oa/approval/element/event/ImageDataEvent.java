package com.pelvara.oa.approval.element.event;

import java.util.List;

/**
 * The server ids (and urls, when known) of the pictures of the image element with the key, once
 * they are uploaded.
 */
public class ImageDataEvent extends KeyedEvent {

    private final List<String> ids;
    private final List<String> urls;

    public ImageDataEvent(String key, List<String> ids) {
        this(key, ids, null);
    }

    public ImageDataEvent(String key, List<String> ids, List<String> urls) {
        super(key);
        this.ids = ids;
        this.urls = urls;
    }

    public List<String> getIds() {
        return ids;
    }

    public List<String> getUrls() {
        return urls;
    }
}
