package com.pelvara.oa;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the phone field of RegisterStepOneActivity: while no countdown runs, the "get code" button is enabled only
 * once the number has at least 11 characters.
 */
class RegisterPhoneTextWatcher implements TextWatcher {
    private final RegisterStepOneActivity activity;

    RegisterPhoneTextWatcher(RegisterStepOneActivity activity) {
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
        if (activity.codeButton != null && activity.codeButton.getButtonStatus() == 0) {
            activity.codeButton.setEnabled(s != null && s.length() >= 11);
        }
    }
}
