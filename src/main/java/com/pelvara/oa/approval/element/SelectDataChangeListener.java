package com.pelvara.oa.approval.element;

/**
 * Behaviour of a select element: shows the chosen option, and a tap opens a dialog of the
 * options.
 */
public class SelectDataChangeListener implements OnDataChangeListener<Integer> {

    private final SelectElement element;

    public SelectDataChangeListener(SelectElement element) {
        this.element = element;
    }

    @Override
    public void onDataChanged(Integer data) {
        if (data != null) {
            element.setViewData(data);
        }
    }

    @Override
    public void onElementClick(Integer data, Conditionner conditionner) {
        if (conditionner != null && conditionner.getValue() != null) {
            element.mDialog = element.createDialog((String[]) conditionner.getValue());
            element.mDialog.show();
        }
    }
}
