/*
 * Holds the title view of a section header row. bindViews stores the holder as the row's tag for
 * reuse.
 */
package com.pelvara.oa.crm.adapter;

import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.R;

/**
 * A section title row of CrmImportContactsAdapter.
 */
class SectionViewHolder extends ImportContactViewHolder {
    TextView titleView;

    @Override
    void bindViews(View view) {
        titleView = view.findViewById(R.id.title);
        view.setTag(this);
    }
}
