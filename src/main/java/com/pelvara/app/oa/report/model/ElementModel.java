/*
 * Holds the answer to one template item; choice answers are added through addSeletedItem to a list
 * that starts out empty.
 */
package com.pelvara.app.oa.report.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 报告模板中一项的填写结果: templateNodeId 为模板项的 id, 文本类填 simpleContent, 选择类填 compositeContent
 */
public class ElementModel implements Serializable {
    public String templateNodeId;
    public String simpleContent;
    public List<SelectItemModel> compositeContent = new ArrayList<>();

    public List<SelectItemModel> getCompositeContent() {
        return compositeContent;
    }

    /**
     * Appends without checking for duplicates.
     */
    public void addSeletedItem(SelectItemModel item) {
        compositeContent.add(item);
    }
}
