package com.pelvara.lib.sdk.utils;

/**
 * A single-result callback.
 */
public interface Callback<T> {
    void call(T t);
}
