/*
 * Searches by keyword inside one folder id, with an int search type.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

/**
 * 关键字搜索
 */
public interface INDSearchModel<P> {
    void search(String keyword, String folderId, int searchType, P presenter);
}
