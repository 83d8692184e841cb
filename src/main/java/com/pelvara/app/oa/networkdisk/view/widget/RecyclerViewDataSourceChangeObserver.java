/*
 * Told the whole new item collection at each change; GroupedTitleItemDecoration implements it to
 * refresh its copy.
 */
package com.pelvara.app.oa.networkdisk.view.widget;

import java.util.Collection;

/**
 * 列表数据变化的观察者
 */
public interface RecyclerViewDataSourceChangeObserver<T> {
    void onDataChanged(Collection<T> items);
}
