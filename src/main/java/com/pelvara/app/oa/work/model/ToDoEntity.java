package com.pelvara.app.oa.work.model;

/**
 * 待办卡片中的一项：type 为待办类型(如 approval_inbox)，count 为数量，status 为 1 时已添加
 */
public class ToDoEntity {
    private String name;
    private String type;
    private int count;
    private int status;
    private int order;

    public ToDoEntity(String name, String type, int count) {
        this.name = name;
        this.type = type;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
