/*
 * Chooses the disk screen from a view type and whether content is shown.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

/**
 * 网盘主页按打开方式选择界面
 */
public interface INetDiskModel<P> {
    void applyDiskView(int viewType, boolean isDiskContent, P presenter);
}
