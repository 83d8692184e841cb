package com.pelvara.oa.approval.element;

import java.util.List;

/**
 * Behaviour of a ContactDepartmentElement: shows the names of the chosen colleagues and departments, and a tap opens the picker.
 */
public class AddImageClickListener implements OnDataChangeListener<List<String>> {

    private final ContactDepartmentElement element;

    public AddImageClickListener(ContactDepartmentElement element) {
        this.element = element;
    }

    @Override
    public void onDataChanged(List<String> data) {
        element.setViewData(data);
    }

    @Override
    public void onElementClick(List<String> data, Conditionner conditionner) {
        ContactPickers.pickContactsAndDepartments(element.getContext(), element.getKey(), element.mSelectData, element.isSingel);
    }
}
