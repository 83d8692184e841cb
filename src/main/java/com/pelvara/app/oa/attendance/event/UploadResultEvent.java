/*
 * Carries whether the upload of offline punch records succeeded.
 */
package com.pelvara.app.oa.attendance.event;

/**
 * 离线打卡记录的补传结果
 */
public class UploadResultEvent {
    public boolean result;

    public UploadResultEvent(boolean result) {
        this.result = result;
    }
}
