/*
 * Binds the views of the fragment's layout to its fields and routes clicks to its onclick handler.
 * The constructor looks up each id under the source root, casts it where a typed field needs that,
 * and stores the result on the fragment. For the eight clickable ids it also installs a debouncing
 * listener and keeps the view in a private field. unbind reverses this: it clears the fragment's
 * fields, then detaches and drops those eight listeners. Calls must therefore go construct, then
 * unbind at most once.
 */
package com.pelvara.app.oa.work.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.sortablegridview.MyScrollView;
import com.pelvara.app.oa.notification.view.NotificationCenterView;
import com.pelvara.app.oa.work.view.WorkbenchGridView;
import com.pelvara.design.view.SimpleDraweeViewSwitcher;

public class OldFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment. unbind sets it to null, and that null is what marks the binding as already
   * cleared.
   */
  private OldFragment target;

  /**
   * This and the seven View fields below hold the clickable views only so unbind can remove their
   * listeners. Three of them (tvWorkSetting, layout_more_app, notification) get no fragment field,
   * so these fields are the only references this binding keeps to them.
   */
  private View avatarView;

  private View addView;

  private View searchView;

  private View topAnnouncementTitleView;

  private View layoutAppCenterView;

  private View workSettingView;

  private View moreAppView;

  private View notificationView;

  /**
   * Must run on the UI thread after source has been inflated. Every lookup is required, so a
   * missing id or a view of the wrong class stops binding with an exception whose text includes
   * the quoted description.
   */
  @UiThread
  public OldFragment_ViewBinding(final OldFragment target, View source) {
    this.target = target;

    View view;
    // The view is looked up as a plain View first because the same object serves both as the cast
    // mAvatar field and as the click source kept in avatarView.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'mAvatar' and method 'onclick'");
    target.mAvatar = Utils.castView(view, R.id.avatar, "field 'mAvatar'", SimpleDraweeView.class);
    avatarView = view;
    // Each listener passes the clicked view to the single onclick method, which therefore has to
    // tell the sources apart by the view it receives. The anonymous class captures target, which
    // is why unbind must detach it. Rapid repeat clicks are dropped by the debouncing base class.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onclick(clicked);
      }
    });
    // Views with no listener are bound in one call; plain View fields need no cast.
    target.mViewRedTip = Utils.findRequiredView(source, R.id.red_tip, "field 'mViewRedTip'");
    view = Utils.findRequiredView(source, R.id.add, "field 'add' and method 'onclick'");
    // The view is assigned here without a cast, so the add field takes the plain View, unlike
    // mAvatar.
    target.add = view;
    addView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onclick(clicked);
      }
    });
    target.pivot = Utils.findRequiredView(source, R.id.pivot, "field 'pivot'");
    view = Utils.findRequiredView(source, R.id.search, "field 'search' and method 'onclick'");
    target.search = view;
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onclick(clicked);
      }
    });
    // findRequiredViewAsType does the lookup and the cast in one call. It is used wherever the
    // view is not also a click source.
    target.mTopAnnouncementLayout = Utils.findRequiredViewAsType(source, R.id.top_announcement_layout, "field 'mTopAnnouncementLayout'", LinearLayout.class);
    target.mTopAnnouncementLabel = Utils.findRequiredViewAsType(source, R.id.top_announcement_label, "field 'mTopAnnouncementLabel'", SimpleDraweeViewSwitcher.class);
    // The announcement title is both a TextSwitcher field and a click target, so it follows the
    // same find-then-cast pattern as mAvatar.
    view = Utils.findRequiredView(source, R.id.top_announcement_title, "field 'mTopAnnouncementTitle' and method 'onclick'");
    target.mTopAnnouncementTitle = Utils.castView(view, R.id.top_announcement_title, "field 'mTopAnnouncementTitle'", TextSwitcher.class);
    topAnnouncementTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onclick(clicked);
      }
    });
    target.mTopAnnouncementNumIndicatorCur = Utils.findRequiredViewAsType(source, R.id.top_announcement_num_indicator_cur, "field 'mTopAnnouncementNumIndicatorCur'", TextView.class);
    target.mTopAnnouncementNumIndicatorTol = Utils.findRequiredViewAsType(source, R.id.top_announcement_num_indicator_tol, "field 'mTopAnnouncementNumIndicatorTol'", TextView.class);
    target.mTipPopLayout = Utils.findRequiredView(source, R.id.tip_pop_layout, "field 'mTipPopLayout'");
    // The tip pop close view is bound only as a field; this binding installs no click listener on
    // it.
    target.mTipPopCloseView = Utils.findRequiredView(source, R.id.tip_pop_close, "field 'mTipPopCloseView'");
    target.mTipPopContentText = Utils.findRequiredViewAsType(source, R.id.tip_pop_content, "field 'mTipPopContentText'", TextView.class);
    target.mNotificationCenterView = Utils.findRequiredViewAsType(source, R.id.layout_type_notification, "field 'mNotificationCenterView'", NotificationCenterView.class);
    // The five preview sections (approval, bpm, task, hrm, schedule) are bound as untyped Views,
    // separate from the typed lists and view groups bound below.
    target.mApprovalListView = Utils.findRequiredView(source, R.id.approval_preview_list, "field 'mApprovalListView'");
    target.mBpmListView = Utils.findRequiredView(source, R.id.bpm_preview_list, "field 'mBpmListView'");
    target.mTaskListView = Utils.findRequiredView(source, R.id.task_preview_list, "field 'mTaskListView'");
    target.mHrmListView = Utils.findRequiredView(source, R.id.hrm_preview_list, "field 'mHrmListView'");
    target.mScheduleListView = Utils.findRequiredView(source, R.id.schedule_preview_list, "field 'mScheduleListView'");
    target.myHrmBtn = Utils.findRequiredView(source, R.id.my_hrm_btn, "field 'myHrmBtn'");
    target.hrmList = Utils.findRequiredViewAsType(source, R.id.hrm_list, "field 'hrmList'", ListView.class);
    target.displayAllTask = Utils.findRequiredView(source, R.id.display_all_task, "field 'displayAllTask'");
    target.myTaskBtn = Utils.findRequiredView(source, R.id.my_task_btn, "field 'myTaskBtn'");
    target.taskListView = Utils.findRequiredViewAsType(source, R.id.task_list, "field 'taskListView'", ListView.class);
    target.displayAllSchedule = Utils.findRequiredView(source, R.id.display_all_schedule, "field 'displayAllSchedule'");
    target.myScheduleBtn = Utils.findRequiredView(source, R.id.my_schedule_btn, "field 'myScheduleBtn'");
    target.scheduleList = Utils.findRequiredViewAsType(source, R.id.schedule_list, "field 'scheduleList'", ViewGroup.class);
    target.approvalViewGroup = Utils.findRequiredViewAsType(source, R.id.approval_list, "field 'approvalViewGroup'", ViewGroup.class);
    target.displayAllApproval = Utils.findRequiredView(source, R.id.display_all_approval, "field 'displayAllApproval'");
    target.myApprovalBtn = Utils.findRequiredView(source, R.id.my_approval_btn, "field 'myApprovalBtn'");
    target.displayAllBpm = Utils.findRequiredView(source, R.id.display_all_bpm, "field 'displayAllBpm'");
    target.myBpmBtn = Utils.findRequiredView(source, R.id.my_bpm_btn, "field 'myBpmBtn'");
    target.bpmViewGroup = Utils.findRequiredViewAsType(source, R.id.bpm_list, "field 'bpmViewGroup'", ViewGroup.class);
    target.appLogoView = Utils.findRequiredViewAsType(source, R.id.app_logo, "field 'appLogoView'", SimpleDraweeView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroller_id, "field 'scrollView'", MyScrollView.class);
    target.mWorkbenchGridView = Utils.findRequiredViewAsType(source, R.id.office_app_grid, "field 'mWorkbenchGridView'", WorkbenchGridView.class);
    view = Utils.findRequiredView(source, R.id.layout_app_center, "field 'mLayoutAppCenter' and method 'onclick'");
    target.mLayoutAppCenter = Utils.castView(view, R.id.layout_app_center, "field 'mLayoutAppCenter'", ViewGroup.class);
    layoutAppCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onclick(clicked);
      }
    });
    target.mLayoutAppCenterNewLabel = Utils.findRequiredView(source, R.id.app_center_layout_new_label, "field 'mLayoutAppCenterNewLabel'");
    target.mSpaceApproval = Utils.findRequiredView(source, R.id.space_approval, "field 'mSpaceApproval'");
    target.mSpaceBpm = Utils.findRequiredView(source, R.id.space_bpm, "field 'mSpaceBpm'");
    target.mSpaceTask = Utils.findRequiredView(source, R.id.space_task, "field 'mSpaceTask'");
    target.mSpaceHrm = Utils.findRequiredView(source, R.id.space_hrm, "field 'mSpaceHrm'");
    target.mSpaceSchedule = Utils.findRequiredView(source, R.id.space_schedule, "field 'mSpaceSchedule'");
    target.mSpaceGrid = Utils.findRequiredView(source, R.id.space_grid, "field 'mSpaceGrid'");
    target.llWorkSetting = Utils.findRequiredView(source, R.id.llWorkSetting, "field 'llWorkSetting'");
    // llWorkSetting above is only a field, while the click handler goes on the separate
    // tvWorkSetting id. Its description names just the method because no fragment field receives
    // this view.
    view = Utils.findRequiredView(source, R.id.tvWorkSetting, "method 'onclick'");
    workSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onclick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_more_app, "method 'onclick'");
    moreAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onclick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.notification, "method 'onclick'");
    notificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onclick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OldFragment target = this.target;
    // A second call finds target already null and fails rather than touching the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the field resets, so even if a later step throws, the binding stays
    // marked as used.
    this.target = null;

    // Every view field assigned in the constructor is nulled here so the fragment stops
    // referencing the old view tree. A field added to the constructor needs a matching line in
    // this list.
    target.mAvatar = null;
    target.mViewRedTip = null;
    target.add = null;
    target.pivot = null;
    target.search = null;
    target.mTopAnnouncementLayout = null;
    target.mTopAnnouncementLabel = null;
    target.mTopAnnouncementTitle = null;
    target.mTopAnnouncementNumIndicatorCur = null;
    target.mTopAnnouncementNumIndicatorTol = null;
    target.mTipPopLayout = null;
    target.mTipPopCloseView = null;
    target.mTipPopContentText = null;
    target.mNotificationCenterView = null;
    target.mApprovalListView = null;
    target.mBpmListView = null;
    target.mTaskListView = null;
    target.mHrmListView = null;
    target.mScheduleListView = null;
    target.myHrmBtn = null;
    target.hrmList = null;
    target.displayAllTask = null;
    target.myTaskBtn = null;
    target.taskListView = null;
    target.displayAllSchedule = null;
    target.myScheduleBtn = null;
    target.scheduleList = null;
    target.approvalViewGroup = null;
    target.displayAllApproval = null;
    target.myApprovalBtn = null;
    target.displayAllBpm = null;
    target.myBpmBtn = null;
    target.bpmViewGroup = null;
    target.appLogoView = null;
    target.scrollView = null;
    target.mWorkbenchGridView = null;
    target.mLayoutAppCenter = null;
    target.mLayoutAppCenterNewLabel = null;
    target.mSpaceApproval = null;
    target.mSpaceBpm = null;
    target.mSpaceTask = null;
    target.mSpaceHrm = null;
    target.mSpaceSchedule = null;
    target.mSpaceGrid = null;
    target.llWorkSetting = null;

    // Each listener is removed before its reference is dropped, because every listener holds
    // target and would otherwise keep the fragment reachable from the views.
    avatarView.setOnClickListener(null);
    avatarView = null;
    addView.setOnClickListener(null);
    addView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    topAnnouncementTitleView.setOnClickListener(null);
    topAnnouncementTitleView = null;
    layoutAppCenterView.setOnClickListener(null);
    layoutAppCenterView = null;
    workSettingView.setOnClickListener(null);
    workSettingView = null;
    moreAppView.setOnClickListener(null);
    moreAppView = null;
    notificationView.setOnClickListener(null);
    notificationView = null;
  }
}
