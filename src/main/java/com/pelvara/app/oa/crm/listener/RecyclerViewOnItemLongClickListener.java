package com.pelvara.app.oa.crm.listener;

import android.view.View;

/**
 * Long click on a RecyclerView item; returns true when the click was consumed.
 */
public interface RecyclerViewOnItemLongClickListener {
    boolean onItemLongClick(View view, int position);
}
