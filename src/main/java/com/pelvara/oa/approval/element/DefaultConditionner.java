package com.pelvara.oa.approval.element;

/**
 * Conditionner each element starts with; the form builder fills in the element's options.
 */
public class DefaultConditionner implements Conditionner {

    private Object items;
    private Object value;

    public DefaultConditionner(AbsElementImpl element) {
    }

    @Override
    public Object getItems() {
        return items;
    }

    public void setItems(Object items) {
        this.items = items;
    }

    @Override
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
