/*
 * Base callback: subclasses must implement onSuccess; onError toasts by default, onFinish does
 * nothing.
 */
package com.pelvara.app.oa.projects.contract.net;

import com.pelvara.lib.sdk.utils.App;

public abstract class IResponseData<T> {
    public abstract void onSuccess(T response);

    public void onError(String code, String msg) {
        App.showToast(msg);
    }

    public void onFinish() {
    }
}
