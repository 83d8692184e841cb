/*
 * A DateTimeElement whose only change is the type "date", which DateTimeElement passes to both its
 * text formatting and its wheel dialog.
 */
package com.pelvara.oa.approval.element;

import android.content.Context;

public class DateElement extends DateTimeElement {

    public DateElement(Context context, String key) {
        super(context, key);

    }

    @Override
    public String getType() {

        return "date";
    }


}
