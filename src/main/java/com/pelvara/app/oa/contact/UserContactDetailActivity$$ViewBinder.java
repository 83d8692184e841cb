/*
 * Binds the views of UserContactDetailActivity for Butter Knife. bind looks up each required view
 * by resource id in the given source, casts it to the declared field type and stores it on the
 * target. For the send, refuse and apply buttons it also installs click listeners that forward to
 * the activity's sendMsg, groupRefuse and groupApply. unbind clears the same ten fields, so the
 * activity stops holding references to its views. The quoted field and method names are the
 * descriptions the finder reports when a view is missing or has the wrong type.
 */
package com.pelvara.app.oa.contact;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class UserContactDetailActivity$$ViewBinder<T extends UserContactDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every findRequiredView and castView pair must succeed, so the layout the activity inflates has
   * to contain all ten ids with matching view types. One local view variable is reused for each
   * lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.user_photo, "field 'mUserAvatar'");
    target.mUserAvatar = (SimpleDraweeView) finder.castView(view, R.id.user_photo, "field 'mUserAvatar'");
    view = (View) finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
    target.mUserName = (TextView) finder.castView(view, R.id.user_name, "field 'mUserName'");
    view = (View) finder.findRequiredView(source, R.id.icon_admin, "field 'mAdminIcon'");
    target.mAdminIcon = (ImageView) finder.castView(view, R.id.icon_admin, "field 'mAdminIcon'");
    view = (View) finder.findRequiredView(source, R.id.status_icon, "field 'mStatusIcon'");
    target.mStatusIcon = (TextView) finder.castView(view, R.id.status_icon, "field 'mStatusIcon'");
    view = (View) finder.findRequiredView(source, R.id.user_title, "field 'mUserTitle'");
    target.mUserTitle = (TextView) finder.castView(view, R.id.user_title, "field 'mUserTitle'");
    view = (View) finder.findRequiredView(source, R.id.send_layout, "field 'mSendLayout'");
    target.mSendLayout = (LinearLayout) finder.castView(view, R.id.send_layout, "field 'mSendLayout'");
    // The same view fills the field and receives the listener, which is why its description names
    // both the field and the method.
    view = (View) finder.findRequiredView(source, R.id.send_btn, "field 'mSendBtn' and method 'sendMsg'");
    target.mSendBtn = (TextView) finder.castView(view, R.id.send_btn, "field 'mSendBtn'");
    // DebouncingOnClickListener filters rapid repeated clicks, so a quick double tap runs sendMsg
    // once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.sendMsg(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.group_refuse, "field 'mGroupRefuse' and method 'groupRefuse'");
    target.mGroupRefuse = (TextView) finder.castView(view, R.id.group_refuse, "field 'mGroupRefuse'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.groupRefuse(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.group_apply, "field 'mGroupApply' and method 'groupApply'");
    target.mGroupApply = (TextView) finder.castView(view, R.id.group_apply, "field 'mGroupApply'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.groupApply(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tab_layout, "field 'titleTab'");
    target.titleTab = (TabLayout) finder.castView(view, R.id.tab_layout, "field 'titleTab'");
  }

  /**
   * Nulls exactly the fields that bind assigned; the click listeners set on the views stay
   * attached to those views.
   */
  @Override public void unbind(T target) {
    target.mUserAvatar = null;
    target.mUserName = null;
    target.mAdminIcon = null;
    target.mStatusIcon = null;
    target.mUserTitle = null;
    target.mSendLayout = null;
    target.mSendBtn = null;
    target.mGroupRefuse = null;
    target.mGroupApply = null;
    target.titleTab = null;
  }
}
