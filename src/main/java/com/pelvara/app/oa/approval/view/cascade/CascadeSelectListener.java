package com.pelvara.app.oa.approval.view.cascade;

import java.util.List;

/**
 * 联动选择完成回调
 */
public interface CascadeSelectListener {
    /**
     * @param result 选中的根元素, 每级选中的元素为上一级的第一个子元素; 未选择时为null
     * @param indexPath 每一级选中的索引
     */
    void onSelect(CascadeData result, List<Integer> indexPath);
}
