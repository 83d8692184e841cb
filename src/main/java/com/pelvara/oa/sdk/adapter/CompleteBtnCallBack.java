package com.pelvara.oa.sdk.adapter;

/**
 * Marks the listener of an adapter's complete buttons (see
 * PageCursorAdapter.setOnCompleteBtnCallBack).
 */
public interface CompleteBtnCallBack {
}
