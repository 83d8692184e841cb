/*
 * Binds the four views of ApproveNewWithDepartment to its fields and connects three of them to the
 * activity's click methods. bind looks up each view in the source, casts it onto the target field
 * and, for clickable views, installs a listener that forwards to the matching method. unbind
 * clears the same four fields.
 */
package com.pelvara.app.oa.account.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelvara.app.oa.R;

public class ApproveNewWithDepartment$$ViewBinder<T extends com.pelvara.app.oa.account.activity.ApproveNewWithDepartment> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field and method description if the layout lacks this
    // id, so a renamed id breaks binding at once instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.relativelayout_approvenew_department, "field 'relativelayout_approvenew_department' and method 'relativelayout_approvenew_department_onClick'");
    target.relativelayout_approvenew_department = finder.castView(view, R.id.relativelayout_approvenew_department, "field 'relativelayout_approvenew_department'");
    // DebouncingOnClickListener drops clicks that arrive in rapid succession, so a double tap
    // opens the department picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override 
      public void doClick(
        android.view.View v
      ) {
        target.relativelayout_approvenew_department_onClick();
      }
    });
    // The department name label only displays text, so it gets a field but no click listener.
    view = finder.findRequiredView(source, R.id.textview_approvenew_deptname, "field 'textview_approvenew_deptname'");
    target.textview_approvenew_deptname = finder.castView(view, R.id.textview_approvenew_deptname, "field 'textview_approvenew_deptname'");
    view = finder.findRequiredView(source, R.id.textview_approvenew_abrovechoose, "field 'textview_approvenew_abrovechoose' and method 'textview_approvenew_abrovechoose_onClick'");
    target.textview_approvenew_abrovechoose = finder.castView(view, R.id.textview_approvenew_abrovechoose, "field 'textview_approvenew_abrovechoose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override 
      public void doClick(
        android.view.View v
      ) {
        target.textview_approvenew_abrovechoose_onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.textview_approvenew_acceptchoose, "field 'textview_approvenew_acceptchoose' and method 'textview_approvenew_acceptchoose_onClick'");
    target.textview_approvenew_acceptchoose = finder.castView(view, R.id.textview_approvenew_acceptchoose, "field 'textview_approvenew_acceptchoose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override 
      public void doClick(
        android.view.View v
      ) {
        target.textview_approvenew_acceptchoose_onClick();
      }
    });
  }

  /**
   * Only the field references are cleared; the listeners stay on the views, which are discarded
   * with the activity.
   */
  @Override public void unbind(T target) {
    target.relativelayout_approvenew_department = null;
    target.textview_approvenew_deptname = null;
    target.textview_approvenew_abrovechoose = null;
    target.textview_approvenew_acceptchoose = null;
  }
}
