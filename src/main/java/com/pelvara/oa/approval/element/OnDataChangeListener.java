package com.pelvara.oa.approval.element;

/**
 * Behaviour of a form element: shows a new value, and reacts to a tap on the element (with the
 * current value and the element's conditionner).
 */
public interface OnDataChangeListener<T> {

    void onDataChanged(T data);

    void onElementClick(T data, Conditionner conditionner);
}
