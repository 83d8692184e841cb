package com.pelvara.app.oa.work.model;

import java.io.Serializable;
import java.util.List;

public class ToDoListEntity implements Serializable {
    /**
     * Has no initializer, so getCacheVos returns null until a value is set.
     */
    private List<ToDoEntity> cacheVos;
    private int zoreShow;

    public List<ToDoEntity> getCacheVos() {
        return cacheVos;
    }

    public int getZoreShow() {
        return zoreShow;
    }

    public void setCacheVos(List<ToDoEntity> cacheVos) {
        this.cacheVos = cacheVos;
    }

    public void setZoreShow(int zoreShow) {
        this.zoreShow = zoreShow;
    }
}
