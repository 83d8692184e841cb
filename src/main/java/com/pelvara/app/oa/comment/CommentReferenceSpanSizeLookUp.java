/*
 * Sizes grid cells by view type: image rows take 20 spans and every other type takes 100. In a
 * 100-span grid, five thumbnails therefore share a row.
 */
package com.pelvara.app.oa.comment;

import android.support.v7.widget.GridLayoutManager;
import android.util.Pair;

import java.util.List;

public class CommentReferenceSpanSizeLookUp extends GridLayoutManager.SpanSizeLookup {

    /**
     * Should be the adapter's own items list, so that positions match after each rebuild.
     */
    private List<Pair<Integer, Object>> items;

    public CommentReferenceSpanSizeLookUp(List<Pair<Integer, Object>> items) {
        this.items = items;
    }

    @Override
    public int getSpanSize(int position) {
        return getSpanSizeForType(items.get(position).first);
    }

    protected int getSpanSizeForType(int viewType) {
        switch (viewType) {
            case 1:
            case 2:
            case 8:
            case 16:
                return 100;
            case 4:
                return 20;
            default:
                return 100;
        }
    }
}
