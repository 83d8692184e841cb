/*
 * Disk home view with six layout switches across the plain, choose, action and chat-group modes of
 * the disk and its content.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

/**
 * 网盘主页：按打开方式切换界面
 */
public interface INetWorkDiskView extends BaseView {
    void normalDiskView(boolean isChatGroup);

    void normalDiskContentView(boolean isTop);

    void chooseDiskView();

    void chooseDiskContentView();

    void actionView();

    void chatGroupView();
}
