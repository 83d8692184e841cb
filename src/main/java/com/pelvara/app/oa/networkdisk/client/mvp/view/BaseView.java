/*
 * Common view callbacks that every disk view interface here extends: a message and a loading
 * dialog.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

/**
 * View 层公共接口：提示信息和加载对话框
 */
public interface BaseView {
    void showToastMessage(String msg);

    void startDialog();

    void stopDialog();
}
