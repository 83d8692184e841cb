package com.pelvara.app.oa.work.interfaces;

/**
 * 工作台应用位置发生移动时的回调
 */
public interface OnWorkbenchGridPositionChangedListener {
    /**
     * @param position 当前移动的View所在的位置
     * @param jsonStr  当前分组移动后的App排序
     */
    void onGridItemChanged(int position, String jsonStr);

    /**
     * @param oldPos  当前移动的View原来的位置
     * @param newPos  当前移动的View应该所在的位置
     * @param jsonStr 当前分组移动后的App排序
     */
    void onGridPositionChanged(int oldPos, int newPos, String jsonStr);
}
