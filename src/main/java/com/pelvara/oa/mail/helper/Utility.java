/*
 * Static, stateless helpers for the mail screens: array membership, required-field checks,
 * compound drawable alpha, UTF-8 Base64 conversion, word wrapping and closing without errors.
 */
package com.pelvara.oa.mail.helper;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Small helpers of the mail screens.
 */
public class Utility {

    public static boolean arrayContains(Object[] a, Object o) {
        if (a == null) {
            return false;
        }
        for (Object element : a) {
            // The comparison allows null, so a null entry matches a null o and equals is never
            // called on null.
            if (element == null ? o == null : element.equals(o)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the field holds something other than white space.
     */
    public static boolean requiredFieldValid(TextView view) {
        // A field holding only white space counts as empty.
        return view.getText() != null && view.getText().toString().trim().length() > 0;
    }

    public static boolean requiredFieldValid(EditText view) {
        return requiredFieldValid((TextView) view);
    }

    /**
     * Sets the alpha of the compound drawables of a view, 0 (clear) to 255 (opaque).
     */
    public static void setCompoundDrawablesAlpha(TextView view, int alpha) {
        for (Drawable drawable : view.getCompoundDrawables()) {
            if (drawable != null) {
                // mutate gives this view its own drawable state, so other views that share the
                // drawable keep their alpha.
                drawable.mutate().setAlpha(alpha);
            }
        }
    }

    public static String base64Decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            // The decoded bytes are read as UTF-8. The catch returns null, though every Java
            // platform supports UTF-8.
            return new String(Base64.decode(encoded, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String base64Encode(String s) {
        if (s == null) {
            return null;
        }
        try {
            // NO_WRAP keeps the output on one line, with no inserted line breaks.
            return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Wraps lines longer than wrapLength at white space; a word longer than the line stays whole.
     */
    public static String wrap(String str, int wrapLength) {
        StringBuilder result = new StringBuilder();
        // Example: wrap("aa bb cc", 5) puts "aa bb" (2+1+2 is not over 5) on one line, then "cc"
        // starts a new one (5+1+2 is over 5), giving "aa bb\ncc". Original line breaks are kept.
        for (String line : str.split("\n", -1)) {
            if (result.length() > 0) {
                result.append('\n');
            }
            StringBuilder current = new StringBuilder();
            for (String word : line.split(" ", -1)) {
                if (current.length() > 0 && current.length() + 1 + word.length() > wrapLength) {
                    result.append(current).append('\n');
                    current.setLength(0);
                } else if (current.length() > 0) {
                    current.append(' ');
                }
                current.append(word);
            }
            result.append(current);
        }
        return result.toString();
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // An IOException from close is swallowed, so the method never throws.
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
