/*
 * Three requests are paged by limit and offset. fetchRecent takes neither, which matches
 * onGetRecentList receiving a bare list with no total.
 */
package com.pelvara.app.oa.graphite.data;

/**
 * 石墨文档列表的请求
 */
public interface GraphiteEditorNetHelper {
    void fetchCreatedAndShared(int limit, int offset, GraphiteEditorNetResponse.OnRequestListListener listener);

    void fetchCreated(int limit, int offset, GraphiteEditorNetResponse.OnRequestListListener listener);

    void fetchRecent(GraphiteEditorNetResponse.OnRequestListListener listener);

    void fetchShared(int limit, int offset, GraphiteEditorNetResponse.OnRequestListListener listener);
}
