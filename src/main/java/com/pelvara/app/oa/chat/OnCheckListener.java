package com.pelvara.app.oa.chat;

/**
 * Told when the check box of a row of a selectable member list changes.
 */
public interface OnCheckListener {
    void onCheck(int index, boolean status);
}
