package com.pelvara.app.oa.workreport.widget.calendar.impl;

/**
 * 日历中的多选: 按年月分组保存选中的项, 同一项再次选择即取消
 */
public abstract class ISelectTime<T> {

    /**
     * 全部分组
     */
    public abstract Object getAllSelected();

    /**
     * 某年某月(从0起)的分组
     */
    public abstract Object getSelected(int year, int month);

    public abstract void toggle(T item);

    public abstract void clear();

    /**
     * 分组的 key, 如 2024 年 1 月(0) 为 "2024年01月"
     */
    protected String getKey(int year, int month) {
        return year + "年" + formatNumber(month + 1) + "月";
    }

    /**
     * 补足两位, 如 5 为 "05"
     */
    protected String formatNumber(int number) {
        return String.format("%02d", number);
    }
}
