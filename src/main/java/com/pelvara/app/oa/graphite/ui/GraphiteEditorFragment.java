/*
 * View contract that a list page drives: it hands over items, reads the adapter count and list
 * type, and switches the refresh, loading, failure and empty states.
 */
package com.pelvara.app.oa.graphite.ui;

import com.pelvara.app.oa.graphite.model.GraphiteEditorModel;

import java.util.List;

/**
 * 文档列表 Fragment，由列表页填充数据
 */
public interface GraphiteEditorFragment {
    void setItems(List<GraphiteEditorModel> items);

    void hideRefreshLoading();

    int getAdapterItemCount();

    int getListType();

    void showLoadingComplete();

    void showLoadFailed(String message);

    void showLoading();

    void showEmptyView(String message);

    void hideEmptyView();
}
