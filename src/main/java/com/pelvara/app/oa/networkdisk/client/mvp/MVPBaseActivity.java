/*
 * Activity base that creates its presenter in onCreate, attaches itself as the view, and detaches
 * it in onDestroy. It also implements the shared view calls for toasts and the loading dialog.
 */
package com.pelvara.app.oa.networkdisk.client.mvp;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseActivity;
import com.pelvara.app.oa.networkdisk.client.mvp.view.BaseView;

/**
 * Activity基类
 */
public abstract class MVPBaseActivity<V extends BaseView, P extends BasePresenter<V>> extends NetDiskBaseActivity implements BaseView {

    protected P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPresenter must not return null, because attachView is called on the result
        // directly.
        presenter = createPresenter();
        presenter.attachView((V) this);
    }


    protected abstract P createPresenter();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped if onCreate never assigned the presenter.
        if(presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void showToastMessage(String msg) {
        // Null or empty messages are dropped without a toast.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void startDialog() {
        showDialog(200L);
    }

    @Override
    public void stopDialog() {
        dismissDialog();
    }

}
