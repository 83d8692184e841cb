package com.pelvara.oa.approval.element;

import java.util.List;

/**
 * Behaviour of a DepartmentSelectElement: shows the names of the chosen departments, and a tap opens the picker.
 */
public class DepartmentSelectListener implements OnDataChangeListener<List<String>> {

    private final DepartmentSelectElement element;

    public DepartmentSelectListener(DepartmentSelectElement element) {
        this.element = element;
    }

    @Override
    public void onDataChanged(List<String> data) {
        element.setViewData(data);
    }

    @Override
    public void onElementClick(List<String> data, Conditionner conditionner) {
        ContactPickers.pickDepartments(element.getContext(), element.getKey(), element.mSelectData);
    }
}
