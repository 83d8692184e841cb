package com.pelvara.app.oa.work.model;

/**
 * 任务/审批卡片中的一格：标题行(title)或带数量的一项，color 1 蓝、2 红、3 绿
 */
public class TaskAndApprovalEntity {
    private String name;
    private int count;
    private int color;
    private boolean title;

    public TaskAndApprovalEntity(String name, boolean title) {
        this.name = name;
        this.title = title;
    }

    public TaskAndApprovalEntity(String name, int count, int color) {
        this.name = name;
        this.count = count;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getColor() {
        return color;
    }

    public boolean isTitle() {
        return title;
    }
}
