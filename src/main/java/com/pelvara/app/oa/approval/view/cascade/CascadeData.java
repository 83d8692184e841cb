/*
 * Holds one node of a tree (id, name, child list) that maps to JSON through its Gson @Expose
 * fields. A chosen path is kept as a chain of first children, which getTextString and
 * getLeafTextString walk down. Equality checks the id and the child lists, while hashing uses the
 * id alone, so equal nodes still share a hash.
 */
package com.pelvara.app.oa.approval.view.cascade;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 联动所用数据格式, 需能对应Json对象
 */
public class CascadeData implements Serializable {

    @Expose
    public String id;
    @Expose
    public String name;
    @Expose
    public List<CascadeData> children = new ArrayList<>();

    public CascadeData(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * 返回子级的列表text, 如 中国-江苏省-南京市
     */
    public String getTextString() {
        StringBuilder builder = new StringBuilder();
        append(builder, this);
        String text = builder.toString();
        // The walk always leaves a trailing "-", which is cut off here: for A→B→C the builder
        // holds "A-B-C-" and the result is "A-B-C".
        return text.substring(0, text.length() - 1);
    }

    public void append(StringBuilder builder, CascadeData data) {
        if (data == null) return;
        String name = data.name;
        // A null name writes only the separator and ends the walk, so A→(null)→C gives "A--" and
        // then "A-".
        if (name == null) {
            builder.append("-");
            return;
        }
        builder.append(name);
        builder.append("-");
        if (data.children == null || data.children.isEmpty()) return;
        append(builder, data.children.get(0));
    }

    /**
     * 沿每级第一个子节点走到底, 返回最末级的text
     */
    public String getLeafTextString() {
        // 走到尽头返回当前级的text
        if (children == null || children.isEmpty()) {
            return name;
        }
        // 继续走一级
        return children.get(0).getLeafTextString();
    }

    public CascadeData() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CascadeData that = (CascadeData) o;

        // Names are ignored. Ids must match (two null ids count as equal), and the child lists
        // must also be equal.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return children != null ? children.equals(that.children) : that.children == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
