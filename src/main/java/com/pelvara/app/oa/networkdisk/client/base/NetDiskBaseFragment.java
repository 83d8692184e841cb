/*
 * Adapts the BaseView contract to BaseFragment. Messages go straight to Android's Toast, and the
 * start and stop dialog calls map to the inherited delayed progress dialog.
 */
package com.pelvara.app.oa.networkdisk.client.base;

import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.networkdisk.client.mvp.view.BaseView;

/**
 * 带mvp的fragment基类
 */
public class NetDiskBaseFragment extends BaseFragment implements BaseView {

    @Override
    public void showToastMessage(String msg) {
        // Empty messages and detached fragments produce no toast.
        if (!TextUtils.isEmpty(msg) && getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void startDialog() {
        showProgress();
    }

    @Override
    public void stopDialog() {
        dismissProgress();
    }
}
