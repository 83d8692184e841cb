/*
 * Binds five views of ProjectMutiSelectActivity by id into its fields, failing if any view is
 * absent or of another type, and unbind nulls those fields; emptyView is not among them, since the
 * activity finds it itself in setEmptyView.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ProjectMutiSelectActivity_ViewBinding implements Unbinder {
    private ProjectMutiSelectActivity target;

    @UiThread
    public ProjectMutiSelectActivity_ViewBinding(ProjectMutiSelectActivity target, View source) {
        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
        target.cardView = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'cardView'", FrameLayout.class);
        target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
        target.ok_btn = Utils.findRequiredViewAsType(source, R.id.ok_btn, "field 'ok_btn'", Button.class);
        target.tvPermission = Utils.findRequiredViewAsType(source, R.id.tvPermission, "field 'tvPermission'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ProjectMutiSelectActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
        target.cardView = null;
        target.mCheckBox = null;
        target.ok_btn = null;
        target.tvPermission = null;
    }
}
