/*
 * Lets a list fragment ask its page for one page of a list.
 */
package com.pelvara.app.oa.graphite.data;

/**
 * 文档列表页与列表 Fragment 之间的回调
 */
public interface GraphiteEditorListener {

    interface Listener {
        void fetchData(int listType, int pageSize, int pageIndex);
    }
}
