/*
 * Callbacks for the document list requests. Each list has its own success method, while a failure
 * of any list goes to one method with a number saying which list failed.
 */
package com.pelvara.app.oa.editor.data;

import com.pelvara.app.oa.editor.model.EditorCreatedOrSharedListModel;
import com.pelvara.app.oa.editor.model.EditorModel;

import java.util.List;

/**
 * 文档列表请求的结果回调
 */
public interface EditorNetResponse {

    interface OnRequestListListener {
        void onGetAllList(EditorCreatedOrSharedListModel model);

        /**
         * The recent list arrives as a plain list with no total.
         */
        void onGetRecentList(List<EditorModel> models);

        void onGetSharedList(EditorCreatedOrSharedListModel model);

        void onGetMineList(EditorCreatedOrSharedListModel model);

        /**
         * @param checkedId 失败的列表：0 全部，1 最近，2 我创建的，3 分享给我的
         */
        void onGetListFailed(int checkedId, String msg);
    }
}
