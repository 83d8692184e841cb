/*
 * Fragment base with the same presenter lifecycle as the activity base: create and attach in
 * onCreate, detach in onDestroy.
 */
package com.pelvara.app.oa.networkdisk.client.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseFragment;
import com.pelvara.app.oa.networkdisk.client.mvp.view.BaseView;

/**
 * Fragment基类
 */
public abstract class MVPBaseFragment<V extends BaseView, P extends BasePresenter<V>> extends NetDiskBaseFragment {

    protected P presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // The cast assumes the concrete fragment implements V; this class itself implements no
        // view interface, and the compiler does not check this.
        presenter.attachView((V)this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(presenter != null) {
            presenter.detachView();
        }
    }

    protected abstract P createPresenter();
}
