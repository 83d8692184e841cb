/*
 * Starts the activity class given at construction from the context supplied by setFromContext.
 * onClick does nothing until a context has been set.
 */
package com.pelvara.lib.account.model;

import android.content.Context;
import android.content.Intent;

public class AccountStartOaCallback {
    private Class toClass;
    private Context fromContext;
    public AccountStartOaCallback(Class toClass) {
        this.toClass = toClass;
    }

    public void onClick() {
        if (fromContext != null) {
            Intent intent = new Intent(fromContext, toClass);
            fromContext.startActivity(intent);
        }
    }

    public void setFromContext(Context fromContext) {
        this.fromContext = fromContext;
    }

}
