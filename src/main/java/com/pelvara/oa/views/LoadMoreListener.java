package com.pelvara.oa.views;

/**
 * Told when the user asks a RefreshView for older entries.
 */
public interface LoadMoreListener {

    void onLoadMore();
}
