/*
 * Binds the nine @BindView fields of WorkReportMutiActivity by looking up each id in the source
 * view and casting it to the field's type. ButterKnife's required lookup fails when an id is
 * missing or has the wrong type. unbind nulls the same nine fields and the held target, so the
 * activity's views can be released.
 */
package com.pelvara.app.oa.workreport.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;
import com.pelvara.design.view.EmptyView;

public class WorkReportMutiActivity_ViewBinding implements Unbinder {
  private WorkReportMutiActivity target;

  @UiThread
  public WorkReportMutiActivity_ViewBinding(WorkReportMutiActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.tv_calling_coming, "field 'listView'", ListView.class);
    target.materialRefreshLayout = Utils.findRequiredViewAsType(source, R.id.reset_pwd_result_note, "field 'materialRefreshLayout'", MaterialRefreshLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.error_textview, "field 'emptyView'", EmptyView.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.action_mode_bar_stub, "field 'mCheckBox'", CheckBox.class);
    target.okBtn = Utils.findRequiredViewAsType(source, R.id.tv_calling_time, "field 'okBtn'", Button.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.et_response_person, "field 'bottomLayout'", LinearLayout.class);
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.tv_company, "field 'bottomBar'", FrameLayout.class);
    target.commentLayoutLine = Utils.findRequiredViewAsType(source, R.id.et_keyword, "field 'commentLayoutLine'", LinearLayout.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.tv_calling_create_time, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkReportMutiActivity target = this.target;
    // unbind may run only once: the target is cleared here, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.materialRefreshLayout = null;
    target.emptyView = null;
    target.mCheckBox = null;
    target.okBtn = null;
    target.bottomLayout = null;
    target.bottomBar = null;
    target.commentLayoutLine = null;
    target.rootView = null;
  }
}
