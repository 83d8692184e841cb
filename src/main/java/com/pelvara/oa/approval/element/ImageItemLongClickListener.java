package com.pelvara.oa.approval.element;

import java.util.List;

/**
 * Behaviour of a checkbox element: shows the chosen options, and a tap opens the option picker
 * with several choices allowed.
 */
public class ImageItemLongClickListener implements OnDataChangeListener<List<Integer>> {

    private final CheckBoxElement element;

    public ImageItemLongClickListener(CheckBoxElement element) {
        this.element = element;
    }

    @Override
    public void onDataChanged(List<Integer> data) {
        element.setViewData(data);
    }

    @Override
    public void onElementClick(List<Integer> data, Conditionner conditionner) {
        SelectPickers.open(element.getContext(), element.getKey(), "checkbox", conditionner, data);
    }
}
