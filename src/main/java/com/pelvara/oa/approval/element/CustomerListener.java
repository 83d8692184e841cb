package com.pelvara.oa.approval.element;

import java.util.List;

/**
 * Behaviour of a ContactSelectElement: shows the names of the chosen colleagues, and a tap opens the picker.
 */
public class CustomerListener implements OnDataChangeListener<List<String>> {

    private final ContactSelectElement element;

    public CustomerListener(ContactSelectElement element) {
        this.element = element;
    }

    @Override
    public void onDataChanged(List<String> data) {
        element.setViewData(data);
    }

    @Override
    public void onElementClick(List<String> data, Conditionner conditionner) {
        ContactPickers.pickContacts(element.getContext(), element.getKey(), element.mSelectData, element.isSingel);
    }
}
