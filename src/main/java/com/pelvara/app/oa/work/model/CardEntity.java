package com.pelvara.app.oa.work.model;

import java.io.Serializable;

/**
 * 工作台上的一张卡片：type 为卡片类型(1 快捷入口、2 待办 ...)，status 为 1 时显示，orders 为排序
 */
public class CardEntity implements Serializable {
    private String name;
    private int type;
    private int status;
    private int orders;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
