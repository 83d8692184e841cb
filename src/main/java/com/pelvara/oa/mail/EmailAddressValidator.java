package com.pelvara.oa.mail;

import android.text.util.Rfc822Tokenizer;
import android.widget.AutoCompleteTextView.Validator;

import java.util.regex.Pattern;

/**
 * Checks email addresses as typed in the address fields.
 */
public class EmailAddressValidator implements Validator {
    private static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
                    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
                    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

    @Override
    public CharSequence fixText(CharSequence invalidText) {
        return "";
    }

    /**
     * True for a list of one or more addresses, each with an optional display name.
     */
    @Override
    public boolean isValid(CharSequence text) {
        return Rfc822Tokenizer.tokenize(text).length > 0;
    }

    /**
     * True only for a bare address such as "ann@example.com".
     */
    public boolean isValidAddressOnly(CharSequence text) {
        return text != null && EMAIL_ADDRESS_PATTERN.matcher(text).matches();
    }
}
