/*
 * Carries the pictures left after a deletion on the preview screen. tag and urls are only aliases:
 * the constructor stores key and the very same paths list in both pairs of fields.
 */
package com.lanritor.file.event;

import java.util.List;

/**
 * 图片预览页删除图片后发出：key（即 tag）标明接收方，paths（即 urls）为剩下的图片
 */
public class PreviewEvent {
    public String key;
    public String tag;
    public List<String> paths;
    public List<String> urls;
    private boolean original;

    public PreviewEvent(String key, List<String> paths, boolean original) {
        this.key = key;
        this.tag = key;
        this.paths = paths;
        this.urls = paths;
        this.original = original;
    }

    public boolean isOriginal() {
        return original;
    }
}
