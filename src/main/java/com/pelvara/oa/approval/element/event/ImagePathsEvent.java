package com.pelvara.oa.approval.element.event;

import java.util.List;

/**
 * The local pictures the album picker returns for the image element with the key.
 */
public class ImagePathsEvent extends KeyedEvent {

    public final List<String> paths;

    public ImagePathsEvent(String key, List<String> paths) {
        super(key);
        this.paths = paths;
    }
}
