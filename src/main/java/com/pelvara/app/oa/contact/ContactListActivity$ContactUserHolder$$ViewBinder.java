/*
 * Fills each view field of a user row holder. It looks up each id inside the row view passed as
 * source and casts the view to the field's declared type. Unbind nulls all ten fields again. The
 * holder's constructor runs this through ButterKnife.bind(this, view), so every id listed here
 * must exist in the layout the row is inflated from.
 */
package com.pelvara.app.oa.contact;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class ContactListActivity$ContactUserHolder$$ViewBinder<T extends com.pelvara.app.oa.contact.ContactListActivity.ContactUserHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If an id is absent, findRequiredView fails with an error that quotes the given field
    // description. A layout missing any of these views therefore breaks row creation instead of
    // leaving a field null.
    view = finder.findRequiredView(source, R.id.mAvatarView, "field 'mAvatarView'");
    target.mAvatarView = finder.castView(view, R.id.mAvatarView, "field 'mAvatarView'");
    view = finder.findRequiredView(source, R.id.mDepartText, "field 'mDepartText'");
    target.mDepartText = finder.castView(view, R.id.mDepartText, "field 'mDepartText'");
    view = finder.findRequiredView(source, R.id.photo_layout, "field 'photoLayout'");
    target.photoLayout = finder.castView(view, R.id.photo_layout, "field 'photoLayout'");
    view = finder.findRequiredView(source, R.id.mNameView, "field 'mNameView'");
    target.mNameView = finder.castView(view, R.id.mNameView, "field 'mNameView'");
    view = finder.findRequiredView(source, R.id.mJobTitleView, "field 'mJobTitleView'");
    target.mJobTitleView = finder.castView(view, R.id.mJobTitleView, "field 'mJobTitleView'");
    view = finder.findRequiredView(source, R.id.mStatusIcon, "field 'mStatusIcon'");
    target.mStatusIcon = finder.castView(view, R.id.mStatusIcon, "field 'mStatusIcon'");
    view = finder.findRequiredView(source, R.id.row_layout, "field 'rowLayout'");
    target.rowLayout = finder.castView(view, R.id.row_layout, "field 'rowLayout'");
    // There is no castView step here because mUnderlineView is declared as a plain View.
    view = finder.findRequiredView(source, R.id.mUnderlineView, "field 'mUnderlineView'");
    target.mUnderlineView = view;
    view = finder.findRequiredView(source, R.id.mCheckBox, "field 'mCheckBox'");
    target.mCheckBox = finder.castView(view, R.id.mCheckBox, "field 'mCheckBox'");
    view = finder.findRequiredView(source, R.id.mManagerView, "field 'mManagerView'");
    target.mManagerView = finder.castView(view, R.id.mManagerView, "field 'mManagerView'");
  }

  /**
   * Clears exactly the fields that bind set, so the holder stops holding the row's views. A field
   * added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.mAvatarView = null;
    target.mDepartText = null;
    target.photoLayout = null;
    target.mNameView = null;
    target.mJobTitleView = null;
    target.mStatusIcon = null;
    target.rowLayout = null;
    target.mUnderlineView = null;
    target.mCheckBox = null;
    target.mManagerView = null;
  }
}
