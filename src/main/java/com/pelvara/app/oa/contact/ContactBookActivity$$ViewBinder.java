/*
 * Wires the five views that ContactBookActivity marks with Bind into its fields, and clears them
 * again. bind looks up each id in the source with findRequiredView, so a layout missing one fails
 * with the quoted field description, then casts the view to the field's declared type. unbind
 * nulls the same five fields so the activity stops holding its views.
 */
package com.pelvara.app.oa.contact;

import android.view.View;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;

public class ContactBookActivity$$ViewBinder<T extends com.pelvara.app.oa.contact.ContactBookActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.mListView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.mAvatarListView, "field 'mAvatarListView'");
    target.mAvatarListView = finder.castView(view, R.id.mAvatarListView, "field 'mAvatarListView'");
    view = finder.findRequiredView(source, R.id.mSelectScroll, "field 'mSelectScroll'");
    target.mSelectScroll = finder.castView(view, R.id.mSelectScroll, "field 'mSelectScroll'");
    view = finder.findRequiredView(source, R.id.mSelectOk, "field 'mSelectOk'");
    target.mSelectOk = finder.castView(view, R.id.mSelectOk, "field 'mSelectOk'");
    view = finder.findRequiredView(source, R.id.selectParent, "field 'selectParent'");
    target.selectParent = finder.castView(view, R.id.selectParent, "field 'selectParent'");
  }

  @Override
  public void unbind(T target) {
    target.mListView = null;
    target.mAvatarListView = null;
    target.mSelectScroll = null;
    target.mSelectOk = null;
    target.selectParent = null;
  }
}
