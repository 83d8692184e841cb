package com.pelvara.app.oa.projects.refresh;

/**
 * Callbacks of MaterialRefreshLayout: a pull-down refresh, and a load-more when the list is pushed
 * up past its end.
 */
public abstract class MaterialRefreshListener {

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
