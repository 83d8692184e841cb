/*
 * Binds the activity's list view from its layout into mListView and clears that reference on
 * unbind. ButterKnife.bind(this) in the activity's onCreate calls it once the layout has been set.
 */
package com.pelvara.app.oa.contact;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class ContactListActivity$$ViewBinder<T extends com.pelvara.app.oa.contact.ContactListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.mListView, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
