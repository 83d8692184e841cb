/*
 * Callback base: subclasses supply onSuccess; by default errors toast their message and onFinish
 * does nothing.
 */
package com.pelvara.app.oa.notification.data;

import com.pelvara.lib.sdk.utils.App;

public abstract class NotificationRequest<T> {
    public abstract void onSuccess(T data);

    public void onError(String code, String message) {
        App.showToast(message);
    }

    public void onFinish() {
    }
}
