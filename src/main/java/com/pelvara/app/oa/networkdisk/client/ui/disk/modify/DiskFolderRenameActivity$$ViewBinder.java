/*
 * Butter Knife binder that looks up the folder name field of a DiskFolderRenameActivity, casts it
 * to EditText and assigns it, then clears it on unbind.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;

// Generated code from Butter Knife. Do not modify!
public class DiskFolderRenameActivity$$ViewBinder<T extends com.pelvara.app.oa.networkdisk.client.ui.disk.modify.DiskFolderRenameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing folder_name_et id makes the required lookup fail with an error naming the field.
    view = finder.findRequiredView(source, R.id.folder_name_et, "field 'mEditTextName'");
    target.mEditTextName = finder.castView(view, R.id.folder_name_et, "field 'mEditTextName'");
  }

  @Override public void unbind(T target) {
    target.mEditTextName = null;
  }
}
