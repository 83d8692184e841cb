package com.pelvara.app.oa.work.model;

/**
 * 选择列表中的一项
 */
public class SelectTypeEntity {
    private String id;
    private String name;
    private boolean select;

    public SelectTypeEntity(String id, String name, boolean select) {
        this.id = id;
        this.name = name;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }
}
