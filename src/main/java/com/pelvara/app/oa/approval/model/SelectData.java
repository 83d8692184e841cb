/*
 * Models one option of a single-choice field: index identifies it, content is its text, and
 * checked marks the selection. Equality and hashCode depend on index alone. Options with the same
 * index but different text or checked state are therefore equal and collide in sets and maps.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * 单选的数据模型
 */

public class SelectData implements Serializable {

    public boolean checked = false;

    @Expose public int index;
    @Expose public String content;


    public SelectData(int index, String content) {
        this.index = index;

        // Only this constructor and the index-only one replace null content with "". The map
        // constructor and setContent store whatever they receive, null included.
        if (null == content) {
            this.content = "";
        } else {
            this.content = content;
        }
    }

    public SelectData(int index) {
        this.index = index;
        this.content = "";
    }

    public SelectData(Map<String, Object> dataMap) {

        // Accepts index as an Integer or as a string parsed by StringUtils.toInt. Any other type,
        // such as a Double, leaves index at 0.
        if (dataMap.get("index") instanceof Integer) {
            this.index = (Integer) dataMap.get("index");

        } else if (dataMap.get("index") instanceof String) {
            this.index = StringUtils.toInt((String) dataMap.get("index"));
        }

        // The value must be a String or null for this cast; a missing key gives null content.
        this.content = (String) dataMap.get("content");

        //目前这种算法可以保证解析完毕, 应该就是 checked 的才可以出现在这里
        this.checked = true;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        SelectData that = (SelectData) obj;

        return index == that.index;

    }

    public String getContent() {
        return content;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int hashCode() {
        return index;
    }

    public boolean isChecked() {
        return checked;
    }

    public SelectData setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public SelectData setContent(String content) {
        this.content = content;
        return this;
    }
}
