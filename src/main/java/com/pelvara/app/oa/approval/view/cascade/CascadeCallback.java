package com.pelvara.app.oa.approval.view.cascade;

/**
 * 联动选中数据回调
 */
interface CascadeCallback {

    /**
     * @param data 用于获取与之关联的子节点
     */
    void onItemSelected(int level, int selectedIndex, String title, CascadeData data);
}
