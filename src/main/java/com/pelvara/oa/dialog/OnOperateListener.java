package com.pelvara.oa.dialog;

/**
 * The link line of a {@link MessageConfirmDialog} was tapped.
 */
public interface OnOperateListener {
    void onOperate();
}
