package com.pelvara.app.oa.crm.listener;

import android.view.View;

/**
 * Click on a RecyclerView item; position is the adapter position.
 */
public interface RecyclerViewOnItemClickListener {
    void onItemClick(View view, int position);
}
