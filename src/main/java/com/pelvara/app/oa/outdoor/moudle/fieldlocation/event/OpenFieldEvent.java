package com.pelvara.app.oa.outdoor.moudle.fieldlocation.event;

/**
 * 开启外勤轨迹后第一个点的上传结果: open 为是否成功开启
 */
public class OpenFieldEvent {
    private boolean open;

    public OpenFieldEvent(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }
}
