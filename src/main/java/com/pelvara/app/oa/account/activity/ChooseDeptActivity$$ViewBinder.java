/*
 * Butter Knife binder for ChooseDeptActivity. bind looks up the required department ListView,
 * stores it in the target's field and forwards item clicks to target.onItemClick; unbind clears
 * the field.
 */
package com.pelvara.app.oa.account.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;

// Generated code from Butter Knife. Do not modify!
public class ChooseDeptActivity$$ViewBinder<T extends ChooseDeptActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview_deptname, "field 'listview_deptname' and method 'onItemClick'");
    target.listview_deptname = finder.castView(view, R.id.listview_deptname, "field 'listview_deptname'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the position is passed on; the adapter view, row view and row id are dropped.
          target.onItemClick(p2);
        }
      });
  }

  @Override public void unbind(T target) {
    target.listview_deptname = null;
  }
}
