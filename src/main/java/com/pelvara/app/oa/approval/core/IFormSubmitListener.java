package com.pelvara.app.oa.approval.core;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

import java.util.Map;

/**
 * Receives the data of a form that passed its checks; T is the type of that data.
 */
public interface IFormSubmitListener<T> {
    /**
     * @param keyMap the options of the form by key, or null
     * @param value  the data to send
     */
    void onSubmit(Map<String, ApprovalOptionsModel> keyMap, T value);
}
