/*
 * Input filter that trims text entered beyond a maximum length and shows an optional toast when
 * input gets cut.
 */
package com.pelvara.app.oa.core;

import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;

import com.pelvara.lib.sdk.utils.App;

/**
 * Input length is limitation.
 * <br>Input change 'air2 最大输出5' to 'air2 最大'</br>
 */
public class MaxLengthInputFilter implements InputFilter {
    
    private int maxLength;
    private String errorMessage;

    public MaxLengthInputFilter(int length, @Nullable String message) {
        if (length < 0) {
            throw new IllegalArgumentException("length must be positive!");
        }

        this.maxLength = length;
        this.errorMessage = message;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend) {

        // keep is the room left after the replaced range is removed. With a maximum of 5, existing
        // text "abcd", nothing replaced and "xyz" typed, keep is 1 and add is 3, so the toast
        // shows and only "x" is kept.
        int keep = maxLength - (dest.length() - (dend - dstart));
        int add = end - start;
        if (keep < add) {

            if (errorMessage != null && !MSG_EMPTY.equals(errorMessage)) {
                App.showToast(errorMessage);
            }
        }

        if (keep <= 0) {
            return MSG_EMPTY;
        } else if (keep >= add) {
            return null; // keep original
        } else {
            keep += start;
            // If the cut would end on a high surrogate, one more character is dropped so that a
            // surrogate pair is never split; if that leaves nothing, the input is rejected.
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    return MSG_EMPTY;
                }
            }
            return source.subSequence(start, keep);
        }
    }

    private static final String MSG_EMPTY = "";

}
