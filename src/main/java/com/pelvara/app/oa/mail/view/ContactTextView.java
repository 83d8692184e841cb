/*
 * TextView for contact chips that carries a checked flag; the flag only stores state, and
 * ContactAutoLayout sets the background and text to match it.
 */
package com.pelvara.app.oa.mail.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class ContactTextView extends AppCompatTextView {

    /**
     * Set to false by every constructor and changed only through setChecked.
     */
    private boolean isChecked;

    public ContactTextView(Context context) {
        super(context);
        setChecked(false);
    }

    public ContactTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(false);
    }

    public ContactTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChecked(false);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
