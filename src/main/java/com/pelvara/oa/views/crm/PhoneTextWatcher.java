package com.pelvara.oa.views.crm;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.R;

/**
 * Typing into a phone row shows its delete mark; typing into the trailing blank row adds a new
 * blank row below it. The set's listener is told of each change.
 */
public class PhoneTextWatcher implements TextWatcher {

    private final PhonesSet set;
    private final View row;

    public PhoneTextWatcher(PhonesSet set, View row) {
        this.set = set;
        this.row = row;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean empty = s.toString().trim().length() == 0;
        row.findViewById(R.id.img_delete).setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        if (!empty && set.getChildAt(set.getChildCount() - 1) == row) {
            View.inflate(set.getContext(), R.layout.crm_editable_mobile, set);
            View blank = set.getChildAt(set.getChildCount() - 1);
            ((TextView) blank.findViewById(R.id.editable_text)).setText(set.isRequire ? "电话" : "电话 (选填)");
            set.childViews.add(blank);
            set.setChildEditable(true, blank, set.getChildCount() - 1);
        }
        if (set.mListener != null) {
            set.mListener.onPhonesChanged();
        }
    }
}
