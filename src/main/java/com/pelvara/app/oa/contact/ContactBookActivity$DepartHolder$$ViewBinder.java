/*
 * Binds the eight view fields of a DepartHolder from a department row and clears them. The
 * holder's constructor calls ButterKnife.bind, which lands here: each id is required, so a row
 * layout missing one fails right away with the quoted field description, and the found view is
 * cast to the field's type.
 */
package com.pelvara.app.oa.contact;

import android.view.View;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;

public class ContactBookActivity$DepartHolder$$ViewBinder<T extends com.pelvara.app.oa.contact.ContactBookActivity.DepartHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mAvatarView, "field 'mAvatarView'");
    target.mAvatarView = finder.castView(view, R.id.mAvatarView, "field 'mAvatarView'");
    view = finder.findRequiredView(source, R.id.mDepartText, "field 'mDepartText'");
    target.mDepartText = finder.castView(view, R.id.mDepartText, "field 'mDepartText'");
    view = finder.findRequiredView(source, R.id.mNameView, "field 'mNameView'");
    target.mNameView = finder.castView(view, R.id.mNameView, "field 'mNameView'");
    view = finder.findRequiredView(source, R.id.mUnderline, "field 'mUnderline'");
    // mUnderline is a plain View, so the found view is stored without a cast.
    target.mUnderline = view;
    view = finder.findRequiredView(source, R.id.mCheckbox, "field 'mCheckbox'");
    target.mCheckbox = finder.castView(view, R.id.mCheckbox, "field 'mCheckbox'");
    view = finder.findRequiredView(source, R.id.mRightArrow, "field 'mRightArrow'");
    target.mRightArrow = finder.castView(view, R.id.mRightArrow, "field 'mRightArrow'");
    view = finder.findRequiredView(source, R.id.indexView, "field 'indexView'");
    target.indexView = finder.castView(view, R.id.indexView, "field 'indexView'");
    view = finder.findRequiredView(source, R.id.mNumber, "field 'mNumber'");
    target.mNumber = finder.castView(view, R.id.mNumber, "field 'mNumber'");
  }

  /**
   * Nulls exactly the eight fields set in bind; keep both lists matching.
   */
  @Override
  public void unbind(T target) {
    target.mAvatarView = null;
    target.mDepartText = null;
    target.mNameView = null;
    target.mUnderline = null;
    target.mCheckbox = null;
    target.mRightArrow = null;
    target.indexView = null;
    target.mNumber = null;
  }
}
