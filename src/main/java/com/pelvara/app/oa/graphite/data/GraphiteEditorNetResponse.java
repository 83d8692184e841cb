/*
 * Callbacks for the document list requests. Each list has its own success method, while a failure
 * of any list goes to one method with a number saying which list failed.
 */
package com.pelvara.app.oa.graphite.data;

import com.pelvara.app.oa.graphite.model.GraphiteEditorListModel;
import com.pelvara.app.oa.graphite.model.GraphiteEditorModel;

import java.util.List;

/**
 * 文档列表请求的结果回调
 */
public interface GraphiteEditorNetResponse {

    interface OnRequestListListener {
        void onGetAllList(GraphiteEditorListModel model);

        /**
         * The recent list arrives as a plain list with no total.
         */
        void onGetRecentList(List<GraphiteEditorModel> model);

        void onGetMineList(GraphiteEditorListModel model);

        void onGetSharedList(GraphiteEditorListModel model);

        /**
         * @param listType 失败的列表：0 全部，1 最近，2 我创建的，3 与我共享
         */
        void onGetListFailed(int listType, String error);
    }
}
