package com.calrovel.wbg.cascadeview;

import java.util.List;

/**
 * A tap on an item of a CascadeDialog page.
 */
public interface OnCascadeSelectListener {
    void onSelected(int depth, int selected, String name, List<CascadeData> children);
}
