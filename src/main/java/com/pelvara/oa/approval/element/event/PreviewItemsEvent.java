package com.pelvara.oa.approval.element.event;

import com.pelvara.oa.adapter.PreviewAdapter;

import java.util.List;

/**
 * The pictures kept in the preview, returned for the image element with the key.
 */
public class PreviewItemsEvent extends KeyedEvent {

    public final List<PreviewAdapter.PreviewItem> items;

    public PreviewItemsEvent(String key, List<PreviewAdapter.PreviewItem> items) {
        super(key);
        this.items = items;
    }
}
