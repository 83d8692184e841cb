package com.pelvara.app.oa.approval.core;

/**
 * Asked by an element to change its data, with the data it holds now; T is the element's data
 * type.
 */
public interface IChangeDataListener<T> {
    void onDataChanged(T data);
}
