/*
 * Defers loading data until the fragment's view exists and the fragment is visible, then calls
 * lazyLoad once per created view. Visibility arrives either through onHiddenChanged, for show and
 * hide transactions, or through setUserVisibleHint, as pagers use. Both set isVisibleToUser and
 * call onVisible, which checks the three flags. onCreateView re-arms needsLoad, so a recreated
 * view loads again, and onDestroyView cancels this fragment's PelvaraRestClient requests.
 */
package com.pelvara.design.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

public abstract class BaseLazyFragment extends Fragment {

    protected boolean isViewCreated;
    protected boolean isVisibleToUser;

    /**
     * The flag to check whether the data still needs to be loaded.
     */
    protected boolean needsLoad = true;
    protected Context context;

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void lazyLoad();

    protected void onInvisible() {
    }

    protected void onVisible() {
        loadDataIfReady();
    }

    protected void loadDataIfReady() {
        // needsLoad is cleared before lazyLoad runs, so a nested visibility callback cannot start
        // a second load. A visibility hint that arrives before the view exists is held in
        // isVisibleToUser until onCreateView checks it.
        if (isViewCreated && isVisibleToUser && needsLoad) {
            needsLoad = false;
            lazyLoad();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        needsLoad = true;
        context = container.getContext();
        View view = createView(inflater, container, savedInstanceState);
        // Set only after createView returns, so lazyLoad never runs against views that are not yet
        // built.
        isViewCreated = true;
        loadDataIfReady();
        return view;
    }

    @Override
    public void onDestroyView() {
        PelvaraRestClient.cancelRequests(this);
        isViewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            isVisibleToUser = true;
            onVisible();
        } else {
            isVisibleToUser = false;
            onInvisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super, so isVisibleToUser follows the value the base Fragment
        // stored.
        if (getUserVisibleHint()) {
            this.isVisibleToUser = true;
            onVisible();
        } else {
            this.isVisibleToUser = false;
            onInvisible();
        }
    }
}
