package com.pelvara.oa.approval.element;

import java.util.List;

/**
 * Behaviour of a NotifyPersonElement: shows the names of the chosen people to notify, and a tap opens the picker.
 */
public class NotifyPersonListener implements OnDataChangeListener<List<String>> {

    private final NotifyPersonElement element;

    public NotifyPersonListener(NotifyPersonElement element) {
        this.element = element;
    }

    @Override
    public void onDataChanged(List<String> data) {
        element.setViewData(data);
    }

    @Override
    public void onElementClick(List<String> data, Conditionner conditionner) {
        ContactPickers.pickNotified(element.getContext(), element.getKey(), element.mSelectData);
    }
}
