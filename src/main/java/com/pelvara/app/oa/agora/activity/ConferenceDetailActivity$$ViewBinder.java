/*
 * Wires the views of ConferenceDetailActivity's layout into its annotated fields and clears them
 * again. For each field, bind finds the view by id in source and casts it to the field's type. The
 * quoted field name is used in the error if either step fails. unbind sets the same seven fields
 * back to null.
 */
package com.pelvara.app.oa.agora.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class ConferenceDetailActivity$$ViewBinder<T extends ConferenceDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every view here is required, so a layout lacking any of these ids stops binding instead of
    // leaving a null field.
    view = finder.findRequiredView(source, R.id.iv_owner_avatar, "field 'ownerAvatarView'");
    target.ownerAvatarView = finder.castView(view, R.id.iv_owner_avatar, "field 'ownerAvatarView'");
    view = finder.findRequiredView(source, R.id.tv_owner_name, "field 'ownerNameView'");
    target.ownerNameView = finder.castView(view, R.id.tv_owner_name, "field 'ownerNameView'");
    view = finder.findRequiredView(source, R.id.conference_info, "field 'infoView'");
    target.infoView = finder.castView(view, R.id.conference_info, "field 'infoView'");
    view = finder.findRequiredView(source, R.id.conference_user_name, "field 'userNameView'");
    target.userNameView = finder.castView(view, R.id.conference_user_name, "field 'userNameView'");
    view = finder.findRequiredView(source, R.id.conference_time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.conference_time, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.conference_start_time, "field 'startTimeView'");
    target.startTimeView = finder.castView(view, R.id.conference_start_time, "field 'startTimeView'");
    view = finder.findRequiredView(source, R.id.conference_end_time, "field 'endTimeView'");
    target.endTimeView = finder.castView(view, R.id.conference_end_time, "field 'endTimeView'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the view references held by the target; the list matches the fields
    // bound above.
    target.ownerAvatarView = null;
    target.ownerNameView = null;
    target.infoView = null;
    target.userNameView = null;
    target.timeView = null;
    target.startTimeView = null;
    target.endTimeView = null;
  }
}
