/*
 * Replaces a TextView's text with a plain copy, with an absolute pixel size applied to one
 * character range.
 */
package com.pelvara.app.oa.projects.contract.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

public class FontUtil {
    /**
     * 局部设置输入到TextView上文字的字体大小
     */
    public static void setPartTextSize(TextView textView, int startIndex, int endIndex, float size) {
        // Copying through toString drops any existing spans. A size of 0 or less just sets the
        // plain copy, and start and end must lie within the text or setSpan throws.
        Spannable sb = new SpannableString(textView.getText().toString());
        if (size > 0) {
            //对字体大小的局部设置
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan((int) size);
            sb.setSpan(ass, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(sb);
    }
}
