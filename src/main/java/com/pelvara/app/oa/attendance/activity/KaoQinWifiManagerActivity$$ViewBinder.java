/*
 * Binds the four views of KaoQinWifiManagerActivity from source and clears them on unbind. Each
 * view is looked up with findRequiredView, which fails with the given field description when the
 * id is absent.
 */
package com.pelvara.app.oa.attendance.activity;

import android.view.View;

public class KaoQinWifiManagerActivity$$ViewBinder<T extends com.pelvara.app.oa.attendance.activity.KaoQinWifiManagerActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, com.pelvara.app.oa.R.id.recyclerview, "field 'mRecyclerView'");
        // castView is needed only for the typed fields; the two status views are stored as plain
        // View, so they are assigned directly.
        target.mRecyclerView = finder.castView(view, com.pelvara.app.oa.R.id.recyclerview, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, com.pelvara.app.oa.R.id.mEmpty_view, "field 'mEmptyView'");
        target.mEmptyView = finder.castView(view, com.pelvara.app.oa.R.id.mEmpty_view, "field 'mEmptyView'");
        view = finder.findRequiredView(source, com.pelvara.app.oa.R.id.tv_connect_wifi, "field 'mViewWifiConnect'");
        target.mViewWifiConnect = view;
        view = finder.findRequiredView(source, com.pelvara.app.oa.R.id.tv_break_wifi, "field 'mViewWifiBreake'");
        target.mViewWifiBreake = view;
    }

    @Override
    public void unbind(T target) {
        // Clears every bound field so the target holds no view references after unbind.
        target.mRecyclerView = null;
        target.mEmptyView = null;
        target.mViewWifiConnect = null;
        target.mViewWifiBreake = null;
    }
}
