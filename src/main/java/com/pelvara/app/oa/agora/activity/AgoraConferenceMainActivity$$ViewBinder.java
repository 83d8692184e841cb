/*
 * Wires the six views of the conference screen into the activity's fields and releases them. bind
 * looks up each view by resource id in the source, casts it to the field's type and stores it on
 * the target. unbind nulls the same six fields, so the target keeps no view references afterwards.
 */
package com.pelvara.app.oa.agora.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;

public class AgoraConferenceMainActivity$$ViewBinder<T extends com.pelvara.app.oa.agora.activity.AgoraConferenceMainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The quoted field name is a label for the error raised when a required view is missing or has
    // the wrong type.
    target.tabLayout = finder.castView((View) finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'"), R.id.tab_layout, "field 'tabLayout'");
    target.viewPager = finder.castView((View) finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'"), R.id.viewpager, "field 'viewPager'");
    target.mFabLayout = finder.castView((View) finder.findRequiredView(source, R.id.frame_layout, "field 'mFabLayout'"), R.id.frame_layout, "field 'mFabLayout'");
    target.fabMenu = finder.castView((View) finder.findRequiredView(source, R.id.fab_menu, "field 'fabMenu'"), R.id.fab_menu, "field 'fabMenu'");
    target.fabAudio = finder.castView((View) finder.findRequiredView(source, R.id.fab_audio, "field 'fabAudio'"), R.id.fab_audio, "field 'fabAudio'");
    target.fabVideo = finder.castView((View) finder.findRequiredView(source, R.id.fab_video, "field 'fabVideo'"), R.id.fab_video, "field 'fabVideo'");
  }

  @Override
  public void unbind(T target) {
    target.tabLayout = null;
    target.viewPager = null;
    target.mFabLayout = null;
    target.fabMenu = null;
    target.fabAudio = null;
    target.fabVideo = null;
  }
}
