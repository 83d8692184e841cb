package com.pelvara.oa.crm.adapter;

import android.view.View;

/**
 * Views of one row of CrmImportContactsAdapter; bindViews finds them and keeps the holder as the
 * row's tag.
 */
abstract class ImportContactViewHolder {
    abstract void bindViews(View view);
}
