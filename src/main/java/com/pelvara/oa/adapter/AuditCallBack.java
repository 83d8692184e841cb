package com.pelvara.oa.adapter;

import android.view.View;

/**
 * Told when the approve or reject button of a join request is tapped; the button's tag holds the
 * request's position.
 */
public interface AuditCallBack {

    void approveClick(View view);

    void rejectClick(View view);
}
