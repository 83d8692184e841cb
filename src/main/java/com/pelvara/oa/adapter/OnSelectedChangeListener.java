package com.pelvara.oa.adapter;

import android.widget.CheckBox;

/**
 * Told when the checkbox of an organization (type SubDepAdatapter.TYPE_ORG) or a contact
 * (TYPE_CONTACT) of SubDepCheckAbleAdatpter is tapped; the listener sets the box's new state.
 */
public interface OnSelectedChangeListener {

    void onItemChecked(CheckBox checkBox, Object item, int itemType);
}
