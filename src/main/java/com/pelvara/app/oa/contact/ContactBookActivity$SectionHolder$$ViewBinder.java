/*
 * Binds and clears the single title view of a SectionHolder; ButterKnife.bind in the holder's
 * constructor reaches bind, and the section row layout must contain row_title.
 */
package com.pelvara.app.oa.contact;

import android.view.View;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;

public class ContactBookActivity$SectionHolder$$ViewBinder<T extends com.pelvara.app.oa.contact.ContactBookActivity.SectionHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.row_title, "field 'rowTitle'");
    target.rowTitle = finder.castView(view, R.id.row_title, "field 'rowTitle'");
  }

  @Override
  public void unbind(T target) {
    target.rowTitle = null;
  }
}
