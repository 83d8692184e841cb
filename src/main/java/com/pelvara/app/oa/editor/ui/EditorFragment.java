/*
 * Operations a document list page calls on each of its list fragments: filling rows, ending
 * refresh or load-more, and switching between the list, empty and failure views.
 */
package com.pelvara.app.oa.editor.ui;

import com.pelvara.app.oa.editor.model.EditorModel;

import java.util.List;

/**
 * 文档列表 Fragment，由列表页填充数据
 */
public interface EditorFragment {
    void updateModels(List<EditorModel> editorModels);

    void hideLoading();

    int getAdapterItemCount();

    int getDataType();

    void finishLoadingMore();

    void showLoadFailed(String message);

    void finishRefreshing();

    void showEmptyView(String text);

    void hideEmptyView();
}
