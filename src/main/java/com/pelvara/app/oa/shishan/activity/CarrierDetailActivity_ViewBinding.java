/*
 * Binds the views of CarrierDetailActivity. The constructor finds the recycler view in the given
 * source view and stores it on the activity, and unbind clears it again.
 */
package com.pelvara.app.oa.shishan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class CarrierDetailActivity_ViewBinding implements Unbinder {
    private CarrierDetailActivity target;

    @UiThread
    public CarrierDetailActivity_ViewBinding(CarrierDetailActivity target, View source) {
        this.target = target;

        // Throws if the layout has no R.id.recycler_view or if that view is not a RecyclerView.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CarrierDetailActivity target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
