package com.pelvara.oa.dialog;

/**
 * The link line of a {@link ConfirmDialog2} was tapped.
 */
public interface OnOperateListener {
    void onOperate();
}
