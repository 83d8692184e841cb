package com.pelvara.lib.sdk.text;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets an input hold only a decimal number with at most two places, e.g. "12.25"; an edit that
 * would make it anything else is refused.
 */
public class EditInputFilter implements InputFilter {

    private static final Pattern DECIMAL = Pattern.compile("^\\d*(\\.\\d{0,2})?$");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        return DECIMAL.matcher(result).matches() ? null : "";
    }
}
