/*
 * Callback that hands over the TransmissionItemView whose status changed.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

/**
 * 上传条目状态变化时通知列表
 */
public interface NotifyStatusChange {
    void statusChange(TransmissionItemView transmissionItemView);
}
