package com.pelvara.oa.approval.element;

/**
 * What a form element may choose from: items (the option list of a radio or checkbox element)
 * and value (the option array of a select element).
 */
public interface Conditionner {

    Object getItems();

    Object getValue();
}
