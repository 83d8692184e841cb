/*
 * Holds the paging state for list fragments that listen to list scrolling: a page index that
 * starts at -1, a page size of 20, and a flag for whether more pages remain.
 */
package com.pelvara.app.oa.networkdisk.client.base;

import android.widget.AbsListView;

import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseFragment;

public abstract class BaseRefreshFragment<T> extends MVPBaseFragment implements AbsListView.OnScrollListener{
    protected int pageIndex = -1;
    protected int pageSize = 20;
    protected boolean hasMore = true;
}
