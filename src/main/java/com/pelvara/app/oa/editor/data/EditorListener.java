package com.pelvara.app.oa.editor.data;

/**
 * 文档列表页与列表 Fragment 之间的回调
 */
public interface EditorListener {

    interface Listener {
        /**
         * @param checkedId 列表类型：0 全部，1 最近，2 我创建的，3 分享给我的
         */
        void fetchData(int checkedId, int page, int pagesize);
    }
}
