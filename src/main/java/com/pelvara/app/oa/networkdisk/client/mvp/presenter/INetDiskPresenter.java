/*
 * Callbacks a disk model uses to choose which disk layout and content view to show.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

public interface INetDiskPresenter extends IBasePresenter{
    void normalDiskView(boolean inChatGroup);

    void normalDiskContentView(boolean isData);

    void chooseDiskView();

    void chooseDiskContentView();

    void actionView();

    void chatGroupView();
}
