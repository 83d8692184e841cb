package com.pelvara.oa;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the phone field of ResetPasswordActivity: while no countdown runs, the "get code" button is enabled only
 * once the number has at least 11 characters.
 */
class PhoneTextWatcher implements TextWatcher {
    private final ResetPasswordActivity activity;

    PhoneTextWatcher(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.getCodeButton != null && activity.getCodeButton.getButtonStatus() == 0) {
            activity.getCodeButton.setEnabled(s != null && s.length() >= 11);
        }
    }
}
