/*
 * Turns the options already marked as selected in a configuration into selection data.
 */
package com.pelvara.app.oa.approval.util;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.ElementPropertyItem;
import com.pelvara.app.oa.approval.model.SelectData;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项工具
 */
public class ItemUtil {

    /**
     * 配置中已标为选中的选项, 按位置转为选中数据; 无配置时为空列表
     */
    public static List<SelectData> getDefaultSelectData(ApprovalOptionsModel options) {
        List<SelectData> selectData = new ArrayList<>();
        if (options == null || options.propertiesItems() == null) {
            return selectData;
        }
        List<ElementPropertyItem> items = options.propertiesItems();
        for (int i = 0; i < items.size(); i++) {
            ElementPropertyItem item = items.get(i);
            // Null entries are skipped, yet they still advance the index, so positions keep
            // matching the full list.
            if (item != null && item.isSelected()) {
                // The index is the position in the full list: with items A, B(selected), C,
                // D(selected) the result holds entries at positions 1 and 3.
                selectData.add(new SelectData(i, item.getValue()));
            }
        }
        return selectData;
    }
}
