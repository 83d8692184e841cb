/*
 * Butter Knife binder that looks up four views of a DebugActivity by id, casts them to the field
 * types and assigns them, then clears those fields again on unbind.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;

// Generated code from Butter Knife. Do not modify!
public class DebugActivity$$ViewBinder<T extends com.pelvara.app.oa.networkdisk.client.ui.disk.modify.DebugActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails with an error naming the quoted field if the id is not in the
    // layout.
    view = finder.findRequiredView(source, R.id.tv_name, "field 'mName'");
    // castView converts the found view to the field's declared type.
    target.mName = finder.castView(view, R.id.tv_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.tv_access, "field 'mAccess'");
    target.mAccess = finder.castView(view, R.id.tv_access, "field 'mAccess'");
    view = finder.findRequiredView(source, R.id.tv_current_user_authority, "field 'mCurrentUserAuthority'");
    target.mCurrentUserAuthority = finder.castView(view, R.id.tv_current_user_authority, "field 'mCurrentUserAuthority'");
    view = finder.findRequiredView(source, R.id.lv_authority_groups, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.lv_authority_groups, "field 'mListView'");
  }

  /**
   * Unbinding drops the activity's references to its views.
   */
  @Override public void unbind(T target) {
    target.mName = null;
    target.mAccess = null;
    target.mCurrentUserAuthority = null;
    target.mListView = null;
  }
}
