/*
 * Rename view with one callback for an empty name and one for success.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

/**
 * 重命名文件或文件夹
 */
public interface IDiskRenameView extends BaseView {
    void onEmptyName();

    void onSuccessRenameFolder();
}
