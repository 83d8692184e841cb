package com.pelvara.app.oa.core;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its target weakly, so pending messages do not keep the target alive.
 */
public abstract class WeakReferenceHandler<T> extends Handler {
    protected final WeakReference<T> reference;

    public WeakReferenceHandler(T target) {
        reference = new WeakReference<>(target);
    }
}
