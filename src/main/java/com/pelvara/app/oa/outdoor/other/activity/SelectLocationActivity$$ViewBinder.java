/*
 * Binds seven views of the select-location layout into the matching fields of a
 * SelectLocationActivity target, and clears them again. bind finds each required id through the
 * ButterKnife Finder and casts it to the field's type. When a view is missing, the Finder reports
 * the quoted field description. unbind sets the same seven fields back to null.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.amap.api.maps.MapView;
import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class SelectLocationActivity$$ViewBinder<T extends SelectLocationActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.change_btn, "field 'mChangeMapBtn'");
    target.mChangeMapBtn = finder.castView(view, R.id.change_btn, "field 'mChangeMapBtn'");
    view = finder.findRequiredView(source, R.id.help_btn, "field 'mHelpBtn'");
    target.mHelpBtn = finder.castView(view, R.id.help_btn, "field 'mHelpBtn'");
    view = finder.findRequiredView(source, R.id.locate_btn, "field 'mLocateBtn'");
    target.mLocateBtn = finder.castView(view, R.id.locate_btn, "field 'mLocateBtn'");
    view = finder.findRequiredView(source, R.id.poi_list, "field 'mPoiListView'");
    target.mPoiListView = finder.castView(view, R.id.poi_list, "field 'mPoiListView'");
    view = finder.findRequiredView(source, R.id.swipe_layout, "field 'mSwipeRefreshView'");
    target.mSwipeRefreshView = finder.castView(view, R.id.swipe_layout, "field 'mSwipeRefreshView'");
    view = finder.findRequiredView(source, R.id.gaode_mapview, "field 'mGaoDeMapView'");
    target.mGaoDeMapView = finder.castView(view, R.id.gaode_mapview, "field 'mGaoDeMapView'");
    view = finder.findRequiredView(source, R.id.progressBar_map_gaode, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar_map_gaode, "field 'mProgressBar'");
  }

  /**
   * Runs after bind. Once it has run, the activity's click, map and list code would find these
   * fields null, so it belongs at the end of the view's life.
   */
  @Override
  public void unbind(T target) {
    target.mChangeMapBtn = null;
    target.mHelpBtn = null;
    target.mLocateBtn = null;
    target.mPoiListView = null;
    target.mSwipeRefreshView = null;
    target.mGaoDeMapView = null;
    target.mProgressBar = null;
  }
}
