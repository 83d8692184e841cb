/*
 * Does the same lookup-and-cast work for the department row holder. It reads eight view fields
 * from the row view given as source and nulls them on unbind. The holder's constructor triggers
 * it, so the department row layout must contain every id looked up here, or binding fails with an
 * error naming the field.
 */
package com.pelvara.app.oa.contact;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class ContactListActivity$DepartHolder$$ViewBinder<T extends com.pelvara.app.oa.contact.ContactListActivity.DepartHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mAvatarView, "field 'mAvatarView'");
    target.mAvatarView = finder.castView(view, R.id.mAvatarView, "field 'mAvatarView'");
    view = finder.findRequiredView(source, R.id.mDepartText, "field 'mDepartText'");
    target.mDepartText = finder.castView(view, R.id.mDepartText, "field 'mDepartText'");
    view = finder.findRequiredView(source, R.id.mNameView, "field 'mNameView'");
    target.mNameView = finder.castView(view, R.id.mNameView, "field 'mNameView'");
    // mUnderline is declared as a plain View, so the found view is assigned without castView.
    view = finder.findRequiredView(source, R.id.mUnderline, "field 'mUnderline'");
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
   * Each field set in bind is cleared here. Adding a field to one method means adding it to the
   * other.
   */
  @Override public void unbind(T target) {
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
