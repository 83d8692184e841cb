/*
 * Stored in ElementModel.compositeContent, one instance for each chosen option of a choice item.
 */
package com.pelvara.app.oa.report.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * 选中的选项: 在选项列表中的位置和补充填写的内容
 */
@JsonSerializable
public class SelectItemModel implements Serializable {
    public int selectedItem;
    public String addContent;
}
