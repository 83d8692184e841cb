/*
 * A text form element for web addresses. The keyboard is set up for URIs, and checkLegal accepts a
 * value only when it begins with one of a few known schemes followed by "://".
 */
package com.pelvara.oa.approval.element;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.pelvara.oa.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlEditElement extends BaseTextEidtElememt {

    public UrlEditElement(Context context, String key) {
        super(context, key);
    }

    @Override
    public String getType() {
        return "url";
    }

    @Override
    protected void setEditView(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    }

    @Override
    public boolean isElementLegal(String value) {
        return true;
    }

    @Override
    protected String checkLegal() {
        String value = getData();
        if (value == null || TextUtils.isEmpty(value)) {
            return "\"" + mTitle + "\"" + mContext.getString(ERROR_TEXT);
        } else {
            String regex = "^(https|http|ftp|rtsp|mms):\\/\\/";
            Pattern pattern = Pattern.compile(regex);
            Matcher m = pattern.matcher(value);
            if (m.find()) {
                return mContext.getString(R.string.element_legal);
            } else {
                return "\"" + mTitle + "\"" + mContext.getString(ERROR_TEXT);
            }
        }
    }
    public static final int ERROR_TEXT = R.string.element_legal_error_url;

}
