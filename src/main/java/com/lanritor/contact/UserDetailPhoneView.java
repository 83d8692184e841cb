/*
 * Renders a vertical list of phone rows from a string array, one inflated contact_phone_view per
 * number. setPhones replaces the stored list and rebuilds every row. Each row shows its number and
 * a button that records event M10509 and dials it, and the last row's divider is hidden.
 */
package com.lanritor.contact;

import com.pelvara.app.oa.R;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserDetailPhoneView extends LinearLayoutCompat {

    /**
     * The source for the rows; only setPhones changes it.
     */
    private List<String> mPhones = new ArrayList<>();

    private LayoutInflater mInflater;

    public UserDetailPhoneView(Context context) {
        super(context);
        init();
    }

    public UserDetailPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserDetailPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor, so the orientation and inflater are set before any row is
     * built.
     */
    private void init() {
        setOrientation(LinearLayoutCompat.VERTICAL);
        mInflater = LayoutInflater.from(getContext());
    }

    private void setUpView() {
        // Clears the old rows so that a second setPhones call does not stack new rows under them.
        removeAllViews();
        for(int i = 0; i < mPhones.size(); i++) {
            // Inflated against this view to get layout params but not attached, so the addView
            // below attaches it exactly once.
            View view = mInflater.inflate(R.layout.contact_phone_view, this, false);
            TextView textView = view.findViewById(R.id.tel_num);
            // Captured per row so each button dials its own number.
            final String phone = mPhones.get(i);
            textView.setText(phone);
            view.findViewById(R.id.tel_btn).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    PelvaraAgent.trackEvent("M10509");
                    Utils.callPhone(getContext(),phone);
                }
            });
            // Only the last row loses its divider; with three numbers, rows 0 and 1 keep theirs.
            if (i == mPhones.size() - 1) {
                view.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            addView(view);
        }
    }

    public void setPhones(@Nullable String[] phones) {
        // A null or empty array returns early, so the numbers already shown stay on screen.
        if (phones == null || phones.length == 0) {
            return;
        }
        mPhones.clear();
        mPhones.addAll(Arrays.asList(phones));
        setUpView();
    }
}
