/*
 * Every setText call, including the ones from EmoteInputView, goes through
 * EmoticonsTextView.replace, which covers emotion names with pictures sized from this field's text
 * size.
 */
package com.pelvara.design.emoticon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field that shows emotion names as their pictures, like EmoticonsTextView.
 */
public class EmoticonsEditText extends EditText {

    public EmoticonsEditText(Context context) {
        super(context);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(EmoticonsTextView.replace(this, text), type);
    }
}
