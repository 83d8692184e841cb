/*
 * EditText that converts between HTML and Spanned text through the platform Html class. Only the
 * markup that class understands survives a round trip.
 */
package com.pelvara.app.oa.mail.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;

/**
 * 可编辑的 HTML 正文：按 HTML 读入，编辑后再以 HTML 取出（保留文字、链接、粗斜体等基本格式）
 */
public class RichEditor extends AppCompatEditText {

    public RichEditor(Context context) {
        super(context);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("deprecation")
    public void setHtml(String html) {
        setText(html == null ? "" : Html.fromHtml(html));
    }

    @SuppressWarnings("deprecation")
    public String getHtml() {
        // An EditText's text is an Editable, which is a Spanned, so the cast holds.
        return Html.toHtml((Spanned) getText());
    }
}
