/*
 * Reuses all date-time element behaviour and only reports its type as "time".
 */
package com.pelvara.oa.approval.element;

import android.content.Context;

public class TimeElment extends DateTimeElement {

    public TimeElment(Context context, String key) {
        super(context, key);
    }

    @Override
    public String getType() {
        return "time";
    }

}
