/*
 * Fills the activity's two card lists and the removed-card container from the given root view by
 * id; unbind sets them back to null.
 */
package com.pelvara.app.oa.work.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class CardSettingActivity_ViewBinding implements Unbinder {
    private CardSettingActivity target;

    @UiThread
    public CardSettingActivity_ViewBinding(CardSettingActivity target, View source) {
        this.target = target;

        target.rvCardAdd = Utils.findRequiredViewAsType(source, R.id.rvCardAdd, "field 'rvCardAdd'", RecyclerView.class);
        target.rvCardDelete = Utils.findRequiredViewAsType(source, R.id.rvCardDelete, "field 'rvCardDelete'", RecyclerView.class);
        // The container is looked up as a plain View with no type check, unlike the two
        // RecyclerViews.
        target.layoutCardDelete = Utils.findRequiredView(source, R.id.layoutCardDelete, "field 'layoutCardDelete'");
    }

    @Override
    @CallSuper
    public void unbind() {
        CardSettingActivity target = this.target;
        // Each binding can be cleared only once; a second unbind throws because target was set to
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvCardAdd = null;
        target.rvCardDelete = null;
        target.layoutCardDelete = null;
    }
}
