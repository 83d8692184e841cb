/*
 * Assigns the activity's two RecyclerView fields from the given root view by id, and unbind sets
 * them back to null.
 */
package com.pelvara.app.oa.work.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class AppsSettingActivity_ViewBinding implements Unbinder {
    private AppsSettingActivity target;

    @UiThread
    public AppsSettingActivity_ViewBinding(AppsSettingActivity target, View source) {
        this.target = target;

        // Butter Knife's required lookup throws if the view is missing or has another type, naming
        // the field in the message.
        target.rvAdd = Utils.findRequiredViewAsType(source, R.id.rvAdd, "field 'rvAdd'", RecyclerView.class);
        target.rvNoAdd = Utils.findRequiredViewAsType(source, R.id.rvNoAdd, "field 'rvNoAdd'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AppsSettingActivity target = this.target;
        // A second unbind finds target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvAdd = null;
        target.rvNoAdd = null;
    }
}
