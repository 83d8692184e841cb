/*
 * Holds the views of one phone-contact row. bindViews looks each view up by id in the inflated row
 * and stores the holder as the row's tag, so a recycled row can reuse the holder without searching
 * again.
 */
package com.pelvara.oa.crm.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;

/**
 * A phone contact row of CrmImportContactsAdapter.
 */
class ContactViewHolder extends ImportContactViewHolder {
    TextView nameView;
    TextView companyView;
    View importedView;
    ImageView checkIcon;
    ImageView avatar;
    View dividerView;

    @Override
    void bindViews(View view) {
        nameView = view.findViewById(R.id.name);
        companyView = view.findViewById(R.id.company);
        importedView = view.findViewById(R.id.imported);
        checkIcon = view.findViewById(R.id.check_icon);
        avatar = view.findViewById(R.id.avatar);
        dividerView = view.findViewById(R.id.divider);
        // The adapter reads this tag back when the row view is reused.
        view.setTag(this);
    }
}
