/*
 * A text-edit element of type "number" whose EditText is set to a numeric keyboard that allows a
 * decimal point.
 */
package com.pelvara.oa.approval.element;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

public class NumberEditElement extends BaseTextEidtElememt{
    public NumberEditElement(Context context, String key) {
        super(context, key);
    }

    @Override
    public String getType() {
        return "number";
    }

    @Override
    protected void setEditView(EditText editText) {
        // The decimal flag lets the user enter a value such as 3.5. Without the signed flag, the
        // keyboard offers no minus sign.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

}
