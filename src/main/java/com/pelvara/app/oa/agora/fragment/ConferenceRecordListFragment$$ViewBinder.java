/*
 * Binds the five view fields of ConferenceRecordListFragment from an inflated layout and clears
 * them again. bind looks up each view by resource id with findRequiredView, which fails when the
 * id is absent, and casts it to the field's type. The quoted field description only feeds those
 * error messages. unbind nulls the same fields so the fragment holds no views after teardown.
 */
package com.pelvara.app.oa.agora.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

/**
 * The type parameter lets this binder also serve subclasses of the fragment, since it only touches
 * fields declared there.
 */
public class ConferenceRecordListFragment$$ViewBinder<T extends ConferenceRecordListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is followed by a cast; a view of the wrong class fails at the cast, naming the
    // field.
    view = finder.findRequiredView(source, R.id.swipe_layout, "field 'mSwipeRefreshView'");
    target.mSwipeRefreshView = (CustomSwipeRefreshView) finder.castView(view, R.id.swipe_layout, "field 'mSwipeRefreshView'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.layout_info, "field 'infoLayout'");
    target.infoLayout = (RelativeLayout) finder.castView(view, R.id.layout_info, "field 'infoLayout'");
    view = finder.findRequiredView(source, R.id.iv_info, "field 'infoImageView'");
    target.infoImageView = (ImageView) finder.castView(view, R.id.iv_info, "field 'infoImageView'");
    view = finder.findRequiredView(source, R.id.tv_info, "field 'infoTextView'");
    target.infoTextView = (TextView) finder.castView(view, R.id.tv_info, "field 'infoTextView'");
  }

  @Override
  public void unbind(T target) {
    // Must null exactly the fields that bind assigns; a field added to bind but not here would
    // keep its view alive.
    target.mSwipeRefreshView = null;
    target.mRecyclerView = null;
    target.infoLayout = null;
    target.infoImageView = null;
    target.infoTextView = null;
  }
}
