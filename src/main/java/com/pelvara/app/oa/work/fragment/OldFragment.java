package com.pelvara.app.oa.work.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.activity.AgoraMainActivity;
import com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity;
import com.pelvara.app.oa.announce.model.AnnouncementCenterItem;
import com.pelvara.app.oa.app.OnSimpleEvent;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ApprovalListActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.associate.event.AssociateStatusEvent;
import com.pelvara.app.oa.attendance.utils.AttendanceAlertUtil;
import com.pelvara.app.oa.calendar.activity.ScheduleActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.utils.ScheduleDataUtil;
import com.pelvara.app.oa.core.views.SelectCreatePopupWindow;
import com.pelvara.app.oa.core.views.sortablegridview.MyScrollView;
import com.pelvara.app.oa.hrm.HrmAlertActivity;
import com.pelvara.app.oa.hrm.HrmToDoListWorkAdapter;
import com.pelvara.app.oa.hrm.model.HrmRemindList;
import com.pelvara.app.oa.hrm.model.RegularizationEvent;
import com.pelvara.app.oa.hrm.model.RemindItem;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.networkdisk.client.base.BaseFragment;
import com.pelvara.app.oa.notification.NotificationDelegate;
import com.pelvara.app.oa.notification.model.EventGetNotificationObjectType;
import com.pelvara.app.oa.notification.model.NotificationObjectType;
import com.pelvara.app.oa.notification.model.manager.NotificationObjectTypeManager;
import com.pelvara.app.oa.notification.view.NotificationCenterView;
import com.pelvara.app.oa.projects.adapter.TaskListWorkAdapter;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.search.activity.SearchActivity;
import com.pelvara.app.oa.work.WorkbenchController;
import com.pelvara.app.oa.work.activity.MeDetailAcitvity;
import com.pelvara.app.oa.work.activity.MeInfoActivity;
import com.pelvara.app.oa.work.activity.NotificationSettingActivity;
import com.pelvara.app.oa.work.activity.OfficeAppActivity;
import com.pelvara.app.oa.work.activity.WorkActivity;
import com.pelvara.app.oa.work.activity.WorkSettingActivity;
import com.pelvara.app.oa.work.model.Workbench;
import com.pelvara.app.oa.work.utils.WorkPreferences;
import com.pelvara.app.oa.work.view.WorkbenchDataAdapter;
import com.pelvara.app.oa.work.view.WorkbenchGridView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.SimpleDraweeViewSwitcher;
import com.pelvara.design.widget.appmsg.AppMsg;
import com.pelvara.design.widget.calendar.common.CalendarUtil;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.lib.account.evevtbus.EventUpdateProfile;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.listener.receiver.event.OnConnectivityChangeEvent;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.calrovel.wbg.ContextUtil;
import com.lanritor.contact.OnContactBookChanged;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Workbench home fragment. It loads the announcements, notification types and the approval, bpm,
 * task, HRM and schedule previews, refreshes them on broadcasts and EventBus events, and sets the
 * spacer views through updateSpaceVisibility.
 */
public class OldFragment extends BaseFragment {

    @BindView(R.id.pivot) View pivot;
    @BindView(R.id.add) View add;
    @BindView(R.id.search) View search;
    @BindView(R.id.scroller_id)
    MyScrollView scrollView;//首页可以滑动的控件
    @BindView(R.id.app_logo) SimpleDraweeView appLogoView;

    Unbinder unbinder;

    private int announcementIndex = 0;
    private int announcementCount = 0;
    private int mailUnreadCount = 0;//未读邮件数量
    private List<AnnouncementCenterItem> announcementList;
    private List<NotificationCenterView.NotificationTypeModel> notificationTypes;
    private NotificationDelegate notificationDelegate;
    private List<ApprovalListItem> approvalList;
    private List<ApprovalListItem> bpmList;
    private List<TaskDetail> taskList;

    private WorkbenchDataAdapter workbenchAdapter;

    private boolean showNotificationTip;
    private boolean showAvatarTip;
    private long viewCreatedTime;//视图创建的时间

    @BindView(R.id.llWorkSetting) View llWorkSetting;
    /**
     * 个人头像
     */
    @BindView(R.id.avatar) SimpleDraweeView mAvatar;
    /**
     * 通知中心
     */
    @BindView(R.id.layout_type_notification) NotificationCenterView mNotificationCenterView;
    @BindView(R.id.office_app_grid) WorkbenchGridView mWorkbenchGridView;
    /**
     * 公告的view
     */
    @BindView(R.id.top_announcement_layout) LinearLayout mTopAnnouncementLayout;
    /**
     * 公告标签view
     */
    @BindView(R.id.top_announcement_label) SimpleDraweeViewSwitcher mTopAnnouncementLabel;
    /**
     * 公告title
     */
    @BindView(R.id.top_announcement_title) TextSwitcher mTopAnnouncementTitle;
    /**
     * 公告的计数器
     */
    @BindView(R.id.top_announcement_num_indicator_cur) TextView mTopAnnouncementNumIndicatorCur;
    /**
     * 公告的计数器
     */
    @BindView(R.id.top_announcement_num_indicator_tol) TextView mTopAnnouncementNumIndicatorTol;
    @BindView(R.id.space_grid) View mSpaceGrid;
    /**
     * 审批空白view
     */
    @BindView(R.id.space_approval) View mSpaceApproval;
    @BindView(R.id.space_bpm) View mSpaceBpm;
    /**
     * 任务空白view
     */
    @BindView(R.id.space_task) View mSpaceTask;
    /**
     * 人力资源空白view
     */
    @BindView(R.id.space_hrm) View mSpaceHrm;
    /**
     * 日程空白view
     */
    @BindView(R.id.space_schedule) View mSpaceSchedule;
    /**
     * 审批preview
     */
    @BindView(R.id.approval_preview_list) View mApprovalListView;
    @BindView(R.id.bpm_preview_list) View mBpmListView;
    /**
     * 任务preview
     */
    @BindView(R.id.task_preview_list) View mTaskListView;
    @BindView(R.id.task_list) ListView taskListView;
    /**
     * 人力资源preview
     */
    @BindView(R.id.hrm_preview_list) View mHrmListView;
    /**
     * 日程preview
     */
    @BindView(R.id.schedule_preview_list) View mScheduleListView;
    /**
     * 审批的根节点
     */
    @BindView(R.id.approval_list) ViewGroup approvalViewGroup;
    @BindView(R.id.bpm_list) ViewGroup bpmViewGroup;
    @BindView(R.id.hrm_list) ListView hrmList;
    @BindView(R.id.schedule_list) ViewGroup scheduleList;
    /**
     * 审批和日程更多按钮<查看所有>
     */
    @BindView(R.id.display_all_approval) View displayAllApproval;
    @BindView(R.id.display_all_bpm) View displayAllBpm;
    @BindView(R.id.display_all_task) View displayAllTask;
    @BindView(R.id.display_all_schedule) View displayAllSchedule;
    @BindView(R.id.my_approval_btn) View myApprovalBtn;
    @BindView(R.id.my_bpm_btn) View myBpmBtn;
    @BindView(R.id.my_hrm_btn) View myHrmBtn;
    @BindView(R.id.my_schedule_btn) View myScheduleBtn;
    @BindView(R.id.my_task_btn) View myTaskBtn;
    @BindView(R.id.tip_pop_close) View mTipPopCloseView;
    @BindView(R.id.tip_pop_layout) View mTipPopLayout;
    @BindView(R.id.tip_pop_content) TextView mTipPopContentText;
    @BindView(R.id.red_tip) View mViewRedTip;
    @BindView(R.id.layout_app_center) ViewGroup mLayoutAppCenter;
    @BindView(R.id.app_center_layout_new_label) View mLayoutAppCenterNewLabel;

    /**
     * Holds the fragment only weakly, so delayed messages do not keep it alive. Messages that
     * arrive after it has been collected are dropped.
     */
    private static class MeHandler extends Handler {
        private WeakReference<Fragment> fragmentRef;
        MeHandler(Fragment frag) {
            fragmentRef = new WeakReference<Fragment>(frag);
        }
        @Override
        public void handleMessage(Message msg) {
            // The cast holds because the only instance is built with this fragment.
            OldFragment f = (OldFragment) fragmentRef.get();
            if (f == null) {
                return;
            }
            switch (msg.what) {
                // Message 1002 shows the announcement at announcementIndex and posts 1003 after
                // 4000 ms. Message 1003 advances the index and posts 1002 again, so the two
                // messages form the rotation loop. With a single announcement, 1003 does not post
                // 1002 and the loop stops.
                case 1002:
                    //显示当前公告
                    if (f.mTopAnnouncementTitle != null) {
                        f.mTopAnnouncementTitle.setText(f.announcementList.get(f.announcementIndex).title);
                        String icon = f.announcementList.get(f.announcementIndex).icon;
                        if (!TextUtils.isEmpty(icon)) {
                            f.mTopAnnouncementLabel.setImageUrl(icon);
                        } else {
                            f.mTopAnnouncementLabel.setImageResource(R.drawable.ic_public_announcement);
                        }
                        // The display is 1-based: index 2 of 5 announcements shows "3" and "/5".
                        f.mTopAnnouncementNumIndicatorCur.setText(String.format("%s", f.announcementIndex + 1));
                        f.mTopAnnouncementNumIndicatorTol.setText(String.format("/%s", f.announcementCount));
                        sendEmptyMessageDelayed(1003, 4000L);
                    }
                    break;
                case 1003:
                    if (f.announcementCount != 0) {
                        // The index wraps modulo the count. For example, with a count of 3, index
                        // 2 becomes 0. The check above keeps a zero count from being used as a
                        // divisor.
                        f.announcementIndex = (f.announcementIndex + 1) % f.announcementCount;
                        if (f.announcementList.size() != 1) {
                            sendEmptyMessage(1002);
                        }
                    }
                    break;
            }
        }

    }

    private MeHandler handler = new MeHandler(this);

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, before the views are
     * unbound.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.pelvara.oa.action.tab_work_unread_count".equals(intent.getAction())) {
                // Every unread-count broadcast reloads notification types, whatever its type. Type
                // 104 also reloads announcements, and type 302 caches the unread count and the
                // time it was saved.
                loadNotificationTypes();
                // The type arrives as a string extra and is converted with StringUtils.toInt
                // before it is compared.
                int type = StringUtils.toInt(intent.getStringExtra("type"));
                if (104 == type) {
                    loadAnnouncements();
                }
                if (302 == type) {
                    WorkPreferences.setLikeUnreadCount(intent.getIntExtra("unread", 0));
                    WorkPreferences.setLikeTime(System.currentTimeMillis());
                }
            } else if ("com.pelvara.oa.workbranch.updateTasks".equals(intent.getAction())) {
                // The task reload runs 300 ms later on a new Handler, not inside onReceive.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadTasks();
                    }
                }, 300);
            } else if ("com.pelvara.oa.workbranch.updateApproval`s".equals(intent.getAction())) {
                loadApprovalInbox();
            } else if ("com.pelvara.oa.workbranch.updateBpm`s".equals(intent.getAction())) {
                loadBpmList();
            } else if ("com.pelvara.oa.workbranch.updateHrm".equals(intent.getAction())) {
                loadHrmReminds();
            } else if ("com.pelvara.oa.action.refresh_workbeach_tip".equals(intent.getAction())) {
                updateRedTip();
            }else if("com.pelvara.oa.action.questionnaire.update".equals(intent.getAction())){
                if (workbenchAdapter != null) {
                    workbenchAdapter.notifyDataChanged();
                }
            } else if("com.pelvara.oa.action.agora.missed".equals(intent.getAction())){
                // An amount of 0 only cancels a message already on screen. Any other amount
                // replaces it with a new one.
                int amount = intent.getIntExtra("amount", 0);
                int type = intent.getIntExtra("type", 0);
                if (amount == 0) {
                    if (agoraMissedMsg != null) {
                        agoraMissedMsg.cancel();
                    }
                }else {
                    showAgoraMissedMsg(getString(R.string.agora_missed_amount, amount), type);
                }
            }
        }
    };

    /**
     * Requests 6 items while the preview shows at most 5. A sixth item is what makes "display all"
     * visible.
     */
    private void loadBpmList() {
        if (ProductVersionConfig.isApprovalDisable()) {
            return;
        }
        HashMap<String,String> params = new HashMap<>();
        params.put("type", "approval");
        params.put("offset", "0");
        params.put("limit", "6");
        PelvaraRestClient.get(this, "bpm/approval/myReview/uncomplete",
                params, new WbgResponseCallback<WbgResponse<WbgListModel<ApprovalListItem>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ApprovalListItem>> resp) {
                // A failed request or null data leaves the previous bpmList and its preview
                // unchanged.
                if (resp.data != null) {
                    bpmList = resp.data.items;
                    renderBpmPreview();
                }
            }

            @Override
            public void onError(String errCode, String errMessage) {
            }
        });
    }

    /**
     * Skipped when mail is not enabled or is disabled for this product. Only the user value is
     * URL-encoded, and the token is sent both in the query string and in params.
     */
    private void loadMailUnreadCount() {
        if (!Account.getInstance().mailEnabled() || ProductVersionConfig.isEmailDisable()) {
            return;
        }
        StringBuilder url = new StringBuilder();
        String token = Account.getInstance().getAccessToken();
        String user = StringUtils.urlEncode(Account.getInstance().getLoginAccount());

        String dev_uuid = SecurePref.getInstance().getDeviceId();
        url.append("?token=" + token + "&user=" + user + "&dev_uuid=" + dev_uuid);
        String urlStr = Account.getInstance().getMailHost() + "mail/api/mailunread.do" + url;
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("token", Account.getInstance().getAccessToken());
        PelvaraRestClient.postWithCallbacks(getContext(), urlStr, params, null,
                new PelvaraRestClient.SuccessCallBack() {
                    @Override
                    public void onSuccessObject(String msg, JSONObject response) {
                        // mailUnreadCount is set before the broadcast because the broadcast reads
                        // it when the notification count is zero.
                        super.onSuccessObject(msg, response);
                        String inboxNewCntStr = response.optString("inboxNewCnt");
                        mailUnreadCount = StringUtils.toInt(inboxNewCntStr);
                        sendUnreadChangeBroadcast();
                        WorkPreferences.setMailUnreadCount(mailUnreadCount);
                    }
                },
                new PelvaraRestClient.FailCallBack() {
                    @Override
                    public void onFail(Context context, int errCode, String errMsg, String response) {
                        PelvaraLog.error("NET_LOG", "fail to get email unread count");
                    }
                });
    }

    /**
     * Requests up to 5 reminders with status 1 and all set to 1. A null response or null data
     * leaves the preview as it was. An empty or fully filtered result hides it.
     */
    private void loadHrmReminds() {
        HashMap<String,String> params = new HashMap<>();
        params.put("offset", "0");
        params.put("limit", "5");
        params.put("status", "1");
        params.put("all", "1");
        PelvaraRestClient.get(this, "remind/list",
                params, new WbgResponseCallback<WbgResponse<HrmRemindList>>() {
                    @Override
                    public void onSuccess(WbgResponse<HrmRemindList> resp) {
                        super.onSuccess(resp);
                        if(resp != null && resp.data != null){
                            List<RemindItem> itemList = new ArrayList<RemindItem>();
                            if(!CollectionUtils.isEmpty(resp.data.items)) {
                                for (RemindItem item : resp.data.items) {
                                    //只保留类型为1和2的提醒
                                    if (item.remindType > 0 && item.remindType < 3) itemList.add(item);
                                }
                            }
                            renderHrmPreview(itemList);
                        }
                    }
        });
    }



    /**
     * This is a no-op until initViews has created the delegate.
     */
    private void loadNotificationTypes() {
        if (notificationDelegate == null) {
            return;
        }
        notificationDelegate.loadTypes((models) -> onNotificationTypesLoaded(models));
    }

    /**
     * Server data is saved only when WorkPreferences.isSynchronizeAppSequence() returns false. In either
     * case, and on error too, the adapter gets whatever WorkbenchController.loadWorkbench returns.
     */
    private void loadWorkbench() {
        BaseRequest request = PelvaraRestClient.get("workbench");
        request.tag(this);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<Workbench>>() {
            @Override
            public void onError(String errCode, String errMessage) {
                workbenchAdapter.setWorkbench(WorkbenchController.loadWorkbench(getContext()));
            }

            @Override
            public void onSuccess(WbgResponse<Workbench> resp) {
                PelvaraLog.info("workbench", "need sync: "+WorkPreferences.isSynchronizeAppSequence());
                if (!WorkPreferences.isSynchronizeAppSequence()) {
                    PelvaraLog.info("workbench", "need sync and refresh data");
                    //需要同步workbench数据
                    WorkPreferences.setOfficeAppSequence(Convert.toJson(resp.data));

                }
                Workbench workbench = WorkbenchController.loadWorkbench(getContext());
                workbenchAdapter.setWorkbench(workbench);
            }
        });
    }

    /**
     * Skipped only when tasks and projects are both disabled. The limit of 6 serves the same
     * "display all" check as approvals.
     */
    private void loadTasks() {
        if (ProductVersionConfig.isTaskDisable() && ProductVersionConfig.isProjectDisable()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("projectOnly", "0");
        params.put("created", "1");
        params.put("limit", "6");
        params.put("offset", "0");
        PelvaraRestClient.get(this, "project/projects/user/tasks", params,
                new WbgResponseCallback<WbgResponse<WbgListModel<TaskDetail>>>() {

                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<TaskDetail>> resp) {
                        if (resp.data != null) {
                            taskList = resp.data.items;
                            renderTaskPreview(taskList);
                        }

                    }

                    @Override
                    public void onError(String errCode, String errMessage) {
                        Toast.makeText(getContext(), errMessage, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Each action string here must match, character for character, the one compared in
     * actionReceiver. An action missing from this filter is never delivered.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelvara.oa.action.tab_work_unread_count");
        filter.addAction("com.pelvara.oa.workbranch.updateApproval`s");
        filter.addAction("com.pelvara.oa.workbranch.updateBpm`s");
        filter.addAction("com.pelvara.oa.workbranch.updateTasks");
        filter.addAction("com.pelvara.oa.action.refresh_workbeach_tip");
        filter.addAction("com.pelvara.oa.workbranch.updateHrm");
        filter.addAction("com.pelvara.oa.action.questionnaire.update");
        filter.addAction("com.pelvara.oa.action.agora.missed");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, filter);
    }

    /**
     * The delegate must exist before loadNotificationTypes can do anything. The adapter starts
     * from the stored workbench, so the grid has content before the network load.
     */
    private void initViews(View view) {
        notificationDelegate = NotificationDelegate.create(getContext(), mNotificationCenterView);
        mTopAnnouncementTitle.setFactory(() -> createTitleView());
        mTopAnnouncementLabel.setFactory(() -> createLabelView());
        workbenchAdapter = new WorkbenchDataAdapter(getContext(), WorkbenchController.loadWorkbench(getContext()));
        workbenchAdapter.setImageScrollListener(scrollView);
        workbenchAdapter.setDragStateListener(scrollView);
        mWorkbenchGridView.setAdapter(workbenchAdapter);
        checkAdminRole();
        if(WorkPreferences.isAppCenterNew()){
            mLayoutAppCenterNewLabel.setVisibility(View.VISIBLE);
        }else{
            mLayoutAppCenterNewLabel.setVisibility(View.GONE);
        }
    }

    /**
     * The types are stored first because sendUnreadChangeBroadcast counts from notificationTypes.
     * The spacers are updated last.
     */
    private void onNotificationTypesLoaded(List<NotificationCenterView.NotificationTypeModel> models) {
        notificationTypes = models;
        sendUnreadChangeBroadcast();
        updateSpaceVisibility();
    }

    private View createTitleView() {
        TextView textView = new TextView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(lp);
        textView.setSingleLine(true);
        textView.setTextColor(getResources().getColor(R.color.color_333333));
        textView.setTextSize(14);
        // TruncateAt.valueOf("END") resolves to TruncateAt.END.
        textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        return textView;
    }

    private View createLabelView() {
        LinearLayout layout = new LinearLayout(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        layout.setLayoutParams(lp);

        ImageView iconView = new SimpleDraweeView(getContext());
        FrameLayout.LayoutParams labelLp  = new FrameLayout.LayoutParams(Utils.dp2px(24), Utils.dp2px(24));
        labelLp.gravity = Gravity.CENTER_VERTICAL;
        iconView.setLayoutParams(labelLp);
        layout.addView(iconView);

        return layout;
    }

    private void openScheduleActivity(View v) {
        startActivity(new Intent(getContext(), ScheduleActivity.class));
        PelvaraAgent.trackEvent("M10515");
    }

    private void openTaskList(View v) {
        Router.Builder builder = new Router.Builder();
        builder.setContext(getContext());
        builder.setUrl("wbg://task/list");
        builder.open();
        PelvaraAgent.trackEvent("M10082");
    }

    /**
     * Shows up to 5 rows. "Display all" is visible only when more than 5 items arrived. Any
     * exception is printed and the spacers are still updated afterwards. A null or empty list
     * hides the section and returns early.
     */
    private void renderApprovalPreview() {
        try {
            if (approvalList != null && !approvalList.isEmpty()) {
                if(approvalList.size() <=5){
                    displayAllApproval.setVisibility(View.INVISIBLE);
                }else{
                    displayAllApproval.setVisibility(View.VISIBLE);
                }
                mApprovalListView.setVisibility(View.VISIBLE);
                PelvaraLog.debug(this.getClass().getSimpleName(), "approval: %d", approvalList.size());
                myApprovalBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ApprovalListActivity.navApprovalList(getContext(), 2);
                        PelvaraAgent.trackEvent("M10111");
                    }
                });
                approvalViewGroup.removeAllViews();
                int i = 0;
                for (ApprovalListItem item : approvalList) {
                    if (i >= 5) {
                        break;
                    }
                    i++;
                    @SuppressLint("InflateParams") View v = getLayoutInflater().inflate(R.layout.layout_approval_preview, approvalViewGroup, false);
                    SimpleDraweeView avatar = v.findViewById(R.id.avatar);
                    TextView requester = v.findViewById(R.id.tv_proposer);
                    TextView approvalType = v.findViewById(R.id.tv_approval_type);
                    TextView createTime = v.findViewById(R.id.tv_commit_time);
                    // The divider is hidden on the last row shown. With 3 items that is row 3;
                    // with 6 items it is row 5.
                    if(i == approvalList.size() || i == 5){
                        v.findViewById(R.id.work_branch_devider).setVisibility(View.INVISIBLE);
                    }
                    // Without ownerInfo the avatar is cleared, the requester keeps its layout
                    // text, and the avatar gets no click handler.
                    if (item.ownerInfo == null) {
                        avatar.setImageURI("");
                    } else {
                        requester.setText(item.ownerInfo.fullname);
                        avatar.setImageURI(ImageUtil.getImageUrl(item.ownerInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                        avatar.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                UserContactDetailActivity.runActivity(getContext(), item.ownerInfo.id);
                            }
                        });
                    }
                    approvalType.setText(item.title);
                    createTime.setText(DateUtils.formatTime(String.valueOf(item.startTime)));
                    // The click handler reads these tags back and casts them to String, so id and
                    // type must be Strings or null.
                    v.setTag(R.id.approval_id, item.id);
                    v.setTag(R.id.approval_type, item.type);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String id = (String) v.getTag(R.id.approval_id);
                            String type = (String) v.getTag(R.id.approval_type);
                            // Only the type "reimburse" opens the reimburse detail. Every other
                            // type opens the generic approval detail.
                            if ("reimburse".equals(type)) {
                                ReimburseDetailActivity.navReimburseDetailActivity(getContext(), id, type);
                            } else {
                                ApprovalDetailActivity.navApprovalDetailActivity(getContext(), id, type);
                            }
                            PelvaraAgent.trackEvent("M10100");
                        }
                    });

                    approvalViewGroup.addView(v);
                }
            } else {
                mApprovalListView.setVisibility(View.GONE);
                updateSpaceVisibility();
                PelvaraLog.debug(this.getClass().getSimpleName(), "no approval...");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateSpaceVisibility();
    }

    /**
     * Follows the same 5-row, divider and "display all" rules as renderApprovalPreview, but clicks
     * open the bpm module through the router.
     */
    private void renderBpmPreview() {
        try {
            if (bpmList != null && !bpmList.isEmpty()) {
                if(bpmList.size() <=5){
                    displayAllBpm.setVisibility(View.INVISIBLE);
                }else{
                    displayAllBpm.setVisibility(View.VISIBLE);
                }
                mBpmListView.setVisibility(View.VISIBLE);
                PelvaraLog.debug(this.getClass().getSimpleName(), "bpm: %d", bpmList.size());
                myBpmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Router.Builder builder = new Router.Builder();
                        builder.setContext(getContext());
                        // URLEncoder.encode(String) encodes with the platform default charset.
                        builder.setUrl("wbg://reactnative/run?module=bpm&param="
                                + URLEncoder.encode("{initPage:formList,params:{taskType:1}}"));
                        builder.open();
                    }
                });
                bpmViewGroup.removeAllViews();
                int i = 0;
                for (ApprovalListItem item : bpmList) {
                    if (i >= 5) {
                        break;
                    }
                    i++;
                    @SuppressLint("InflateParams") View v = getLayoutInflater().inflate(R.layout.layout_approval_preview, bpmViewGroup, false);
                    SimpleDraweeView avatar = v.findViewById(R.id.avatar);
                    TextView requester = v.findViewById(R.id.tv_proposer);
                    TextView approvalType = v.findViewById(R.id.tv_approval_type);
                    TextView createTime = v.findViewById(R.id.tv_commit_time);
                    if(i == bpmList.size() || i == 5){
                        v.findViewById(R.id.work_branch_devider).setVisibility(View.INVISIBLE);
                    }
                    if (item.ownerInfo == null) {
                        avatar.setImageURI("");
                    } else {
                        requester.setText(item.ownerInfo.fullname);
                        avatar.setImageURI(ImageUtil.getImageUrl(item.ownerInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                        avatar.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                UserContactDetailActivity.runActivity(getContext(), item.ownerInfo.id);
                            }
                        });
                    }
                    approvalType.setText(item.title);
                    createTime.setText(DateUtils.formatTime(String.valueOf(item.startTime)));
                    v.setTag(R.id.approval_id, item.id);
                    v.setTag(R.id.approval_type, item.type);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String id = (String) v.getTag(R.id.approval_id);
                            Router.Builder builder = new Router.Builder();
                            builder.setContext(getContext());
                            builder.setUrl("wbg://reactnative/run?module=bpm&param="
                                    + URLEncoder.encode("{initPage:formPost,params:{id:'"+id+"'}}"));
                            builder.open();
                        }
                    });

                    bpmViewGroup.addView(v);
                }
            } else {
                mBpmListView.setVisibility(View.GONE);
                updateSpaceVisibility();
                PelvaraLog.debug(this.getClass().getSimpleName(), "no bpm...");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateSpaceVisibility();
    }

    /**
     * Null or empty hides the section. Each call replaces the list adapter.
     */
    private void renderHrmPreview(List<RemindItem> remindItems) {
        if (CollectionUtils.isEmpty(remindItems)) {
            mHrmListView.setVisibility(View.GONE);
            updateSpaceVisibility();
            PelvaraLog.debug(this.getClass().getSimpleName(), "no hrm...");
            return;
        }
        mHrmListView.setVisibility(View.VISIBLE);
        myHrmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HrmAlertActivity.class);
                startActivity(intent);
            }
        });
        HrmToDoListWorkAdapter hrmToDoListWorkAdapter = new HrmToDoListWorkAdapter(getContext(),remindItems);
        if(hrmList != null) hrmList.setAdapter(hrmToDoListWorkAdapter);
        updateSpaceVisibility();
        PelvaraLog.debug(this.getClass().getSimpleName(), "hrm: %d", remindItems.size());
    }
    /**
     * A null list counts as empty. The list is copied so that removing ended schedules does not
     * change the caller's list.
     */
    private void renderSchedulePreview(List<ScheduleData> scheduleDatas) {
        if(scheduleDatas == null) scheduleDatas = new ArrayList<>();
        PelvaraLog.debug(MeInfoActivity.class.getSimpleName(), "[首页日程]刷新数量:" + scheduleDatas.size());
        scheduleDatas = new ArrayList<>(scheduleDatas);
        long end = System.currentTimeMillis();
        // 过滤掉已经结束的日程
        for (Iterator<ScheduleData> it = scheduleDatas.iterator(); it.hasNext(); ) {
            ScheduleData data = it.next();
            // A schedule whose end is earlier than now is dropped. If none remain, the section is
            // hidden.
            if (data.getEndAt() < end) {
                it.remove();
            }
        }
        if (scheduleDatas.isEmpty()) {
            mScheduleListView.setVisibility(View.GONE);
            updateSpaceVisibility();
            return;
        }
        if(scheduleDatas.size() <=5){
            displayAllSchedule.setVisibility(View.INVISIBLE);
        }else{
            displayAllSchedule.setVisibility(View.VISIBLE);
        }
        mScheduleListView.setVisibility(View.VISIBLE);
        myScheduleBtn.setOnClickListener(v -> openScheduleActivity(v));
        scheduleList.removeAllViews();
        SimpleDateFormat dateFmt = new SimpleDateFormat("HH:mm", Locale.getDefault());
        int lineCount = 0;
        for (final ScheduleData schedule : scheduleDatas) {
            if (lineCount >= 5) {
                break;
            }
            lineCount++;
            @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.layout_schedule_preview, scheduleList, false);
            TextView timeStart = view.findViewById(R.id.tv_schedule_time_start);
            TextView timeEnd = view.findViewById(R.id.tv_schedule_time_end);
            TextView timeDivider = view.findViewById(R.id.time_divider);
            TextView content = view.findViewById(R.id.tv_schedule_content);
            TextView acceptCount = view.findViewById(R.id.tv_schedule_accepted_count);
            TextView createdBy = view.findViewById(R.id.tv_schedule_create_by);
            // The divider is hidden on the last row shown, which is row 5 at most.
            if (lineCount == scheduleDatas.size() || lineCount == 5) {
                view.findViewById(R.id.work_branch_devider).setVisibility(View.INVISIBLE);
            }
            // Day type 0 shows start and end. Type 1 shows the start with the begin label. Type 2
            // shows the end time in the start field with the end label. Type 3 shows all day and
            // hides the end field. Any other value keeps the layout text.
            switch (schedule.getDayType()) {
                case 0: {
                    timeStart.setVisibility(View.VISIBLE);
                    timeStart.setText(dateFmt.format(new Date(schedule.getStartAt())));
                    timeDivider.setText(" - ");
                    timeEnd.setVisibility(View.VISIBLE);
                    timeEnd.setText(dateFmt.format(new Date(schedule.getEndAt())));
                    break;
                }
                case 1: {
                    // 只有开始时间
                    timeStart.setVisibility(View.VISIBLE);
                    timeStart.setText(dateFmt.format(new Date(schedule.getStartAt())));
                    timeDivider.setText(" ");
                    timeEnd.setVisibility(View.VISIBLE);
                    timeEnd.setText(R.string.schedule_time_begin);
                    break;
                }
                case 2: {
                    // 只有结束时间
                    timeStart.setVisibility(View.VISIBLE);
                    timeStart.setText(dateFmt.format(new Date(schedule.getEndAt())));
                    timeDivider.setText(" ");
                    timeEnd.setVisibility(View.VISIBLE);
                    timeEnd.setText(R.string.schedule_time_end);
                    break;
                }
                case 3: {
                    timeStart.setVisibility(View.VISIBLE);
                    timeStart.setText(R.string.schedule_time_allday);
                    timeDivider.setText(" ");
                    timeEnd.setVisibility(View.GONE);
                }
            }
            // getCreatedByIdInfo() is dereferenced directly, and nothing in this method catches an
            // exception.
            createdBy.setText(schedule.getCreatedByIdInfo().fullname);
            content.setText(schedule.getContent());
            // An invitee who has not accepted sees the not-accepted label. Otherwise
            // "accepted/total" is shown, for example "2/5", but only when the total is above 0. If
            // the total is 0, the layout text stays.
            if (schedule.IsInvited()) {
                if (schedule.getInviteStatus() == 0) {
                    acceptCount.setTextColor(getResources().getColor(R.color.schedule_item_status_color));
                    acceptCount.setText(R.string.have_not_accept);
                } else if (schedule.getInvitedSum() > 0) {
                    acceptCount.setTextColor(getResources().getColor(R.color.color_999999));
                    acceptCount.setText(schedule.getInvitedAcceptSum() + "/" + schedule.getInvitedSum());
                }
            } else {
                acceptCount.setTextColor(getResources().getColor(R.color.color_999999));
                acceptCount.setText(R.string.schedule_notify);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    ScheduleDetailActivity.navScheduleDetailActivity(getActivity(), schedule);
                    PelvaraAgent.trackEvent("M10515");
                    PelvaraAgent.trackEvent("M10288");
                }
            });
            scheduleList.addView(view);
        }
        updateSpaceVisibility();
    }

    /**
     * Null or empty hides the section. At most 5 tasks go to the adapter, and "display all"
     * appears only when more than 5 arrived.
     */
    private void renderTaskPreview(List<TaskDetail> taskList) {
        if (taskList == null || taskList.size() <= 0) {
            mTaskListView.setVisibility(View.GONE);
            updateSpaceVisibility();
            PelvaraLog.debug(this.getClass().getSimpleName(), "no task...");
            return;
        }

        if(taskList.size() <=5){
            displayAllTask.setVisibility(View.INVISIBLE);
        }else{
            displayAllTask.setVisibility(View.VISIBLE);
        }
        PelvaraLog.debug(this.getClass().getSimpleName(), "task: %d", taskList.size());
        mTaskListView.setVisibility(View.VISIBLE);
        myTaskBtn.setOnClickListener(v -> openTaskList(v));
        List<TaskDetail> subTaskList = new ArrayList<>();
        int i = 0;
        for (TaskDetail detail:taskList){
            if(i>=5)break;
            i++;
            subTaskList.add(detail);
        }
        TaskListWorkAdapter taskListWorkAdapter = new TaskListWorkAdapter(getContext(),subTaskList);
        taskListView.setAdapter(taskListWorkAdapter);
        taskListWorkAdapter.setOnItemClickListener(new TaskListWorkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The task id is read from the row's R.id.task_id tag.
                String id = (String) view.getTag(R.id.task_id);
                Router.Builder builder = new Router.Builder();
                builder.setContext(getContext());
                builder.setUrl("wbg://task/detail");
                builder.setId(id);
                builder.open();
                PelvaraAgent.trackEvent("M00098");
            }
        });
        updateSpaceVisibility();
    }

    //悬浮创建
    private void showCreatePopup(final View anchorView) {
        if (getActivity().isFinishing()) {
            return;
        }
        PopupWindow popup = new SelectCreatePopupWindow(getActivity());

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_clockwise_45);
        animation.setFillAfter(true);
        anchorView.startAnimation(animation);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Animation anti_animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anticlockwise_45);
                anchorView.startAnimation(anti_animation);
            }
        });
        popup.showAtLocation(getView(),
                Gravity.TOP, 0, 0);
    }

    /**
     * The body is the JSON array [1]. The app center is shown only when data is true, and null
     * data hides it. Only onSuccess is handled, so a failed request does not change the visibility
     * in this code.
     */
    private void checkAdminRole() {
        BaseRequest request = PelvaraRestClient.post("security/employee/check/roles/range");
        request.tag(this);
        PostRequest postRequest = (PostRequest) request;
        postRequest.body("[1]");
        postRequest.execute(new WbgResponseCallback<WbgResponse<Boolean>>() {

            @Override
            public void onSuccess(WbgResponse<Boolean> resp) {
                if (resp.data != null && resp.data) {
                    PelvaraLog.verbose("OldFragmentworkbench", "is admin...");
                    mLayoutAppCenter.setVisibility(View.VISIBLE);
                } else {
                    PelvaraLog.verbose("OldFragmentworkbench", "not admin...");
                    mLayoutAppCenter.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The dot is shown for any of these: the marketing tip (only when a marketing URL exists), a
     * default avatar, the admin tip (admins only), a new tip, or a stored version code above 303.
     */
    private void updateRedTip() {
        boolean showTip = false;
        if (!TextUtils.isEmpty(Account.getInstance().getMarketingUrl())) {
            showTip = showTip || WorkPreferences.isNewActivityFlag();
        }
        showTip = showTip || Account.getInstance().isDefaultAvatar();
        if (Account.getInstance().isAdmin()) {
            showTip = showTip || WorkPreferences.isNewInviteFlag();
        }
        showTip = showTip || WorkPreferences.isDraftTip();
        int latestVersionCode = StringUtils.toInt(SimplePrefences.getString("com_pelvara_oa_upgrade_data_new_version"));
        if (latestVersionCode > 0 && latestVersionCode > 303) {
            showTip = true;
        }
        if (showTip) {
            mViewRedTip.setVisibility(View.VISIBLE);
        } else {
            mViewRedTip.setVisibility(View.GONE);
        }
    }

    /**
     * Type 1 is the avatar tip and any other value is the notification tip. The flags record which
     * tip is visible so that onPause can switch it off.
     */
    private void showTipPop(final int type) {
        mTipPopLayout.setVisibility(View.VISIBLE);
        if (type == 1) {
            showNotificationTip = false;
            showAvatarTip = true;
            mTipPopContentText.setText(R.string.avatar_set_tip);
        } else {
            showAvatarTip = false;
            showNotificationTip = true;
            mTipPopContentText.setText(R.string.notification_too_more);
        }

        mTipPopCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PelvaraAgent.trackEvent("");
                // The callers pass only 0 or 1, so checking for 0 here matches the branch above.
                if (type == 0) {
                    WorkPreferences.setNotificationTip(false);
                } else {
                    WorkPreferences.setAvatarTip(false);
                }
                mTipPopLayout.setVisibility(View.GONE);

            }
        });

        mTipPopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTipPopLayout.setVisibility(View.GONE);
                if (type == 0) {//点击通知中心过多提示
                    PelvaraAgent.trackEvent("");
                    WorkPreferences.setNotificationTip(false);
                    Intent intent = new Intent(getContext(), NotificationSettingActivity.class);
                    startActivity(intent);
                } else {//头像设置提示
                    PelvaraAgent.trackEvent("");
                    WorkPreferences.setAvatarTip(false);
                    Intent intent = new Intent(getContext(), MeDetailAcitvity.class);
                    intent.putExtra("setAvatar", true);
                    startActivity(intent);
                }
            }
        });
    }

    // 显示公告
    private synchronized void showAnnouncements(List<AnnouncementCenterItem> announcements) {
        // The count is assigned inside the log call's argument list, so this line must stay even
        // if logging is removed; deleting it leaves announcementCount stale and breaks the index
        // wrap in MeHandler.
        PelvaraLog.debug(this.getClass().getSimpleName(), "announcement: %d", announcementCount = announcements.size());
        // The index is reset before the list is swapped, so the running loop never reads past the
        // end of a shorter new list.
        announcementIndex = 0;
        if (announcements.size() > 0) {
            // When the old list already has more than one item, a rotation loop is already
            // running, so only the data is swapped. Sending 1002 again here would start a second
            // loop, and both would advance the same index.
            if (announcementList != null && announcementList.size() > 1) {
                // 已在轮播，只更新数据
                announcementList = announcements;
            } else {
                announcementList = announcements;
                if (announcements.size() == 1) {
                    //只有一个时不需要动画
                    mTopAnnouncementLabel.setAnimation(null);
                    mTopAnnouncementTitle.setAnimation(null);
                } else {
                    Animation in_anim = AnimationUtils.loadAnimation(getContext(), R.anim.announcement_slide_up_in);
                    Animation out_anim = AnimationUtils.loadAnimation(getContext(), R.anim.announcement_slide_up_out);
                    mTopAnnouncementLabel.setInAnimation(in_anim);
                    mTopAnnouncementLabel.setOutAnimation(out_anim);
                    mTopAnnouncementTitle.setInAnimation(in_anim);
                    mTopAnnouncementTitle.setOutAnimation(out_anim);
                }

                handler.sendEmptyMessage(1002);
                mTopAnnouncementLayout.setVisibility(View.VISIBLE);
                updateSpaceVisibility();
            }
        } else {
            handler.removeMessages(1002);
            handler.removeMessages(1003);
            announcementList = announcements;
            mTopAnnouncementLayout.setVisibility(View.GONE);
            updateSpaceVisibility();
        }
    }

    /**
     * 更新空白view的显示
     */
    private synchronized void updateSpaceVisibility() {
        //位运算：第一位：公告；第二位：通知中心；第三位：日常待办
        int flag = 0;
        PelvaraLog.debug(this.getClass().getSimpleName(), "announce: " + mTopAnnouncementLayout.isShown());
        if (mTopAnnouncementLayout.getVisibility() == View.VISIBLE) {
            flag ^= 1;
        }

        if (mNotificationCenterView.getChildCount() > 0) {
            flag ^= (1 << 1);
        } else {
            // An empty notification center has its margins zeroed so it takes no space.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mNotificationCenterView.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            mNotificationCenterView.setLayoutParams(lp);
        }

        if( mApprovalListView.getVisibility() == View.VISIBLE ||
            mBpmListView.getVisibility() ==View.VISIBLE ||
            mTaskListView.getVisibility() == View.VISIBLE ||
            mHrmListView.getVisibility() == View.VISIBLE ||
            mScheduleListView.getVisibility() == View.VISIBLE){
            flag ^= (1 << 2);
        }

        PelvaraLog.debug(this.getClass().getSimpleName(), "flag: %d", flag);
        switch (flag) {
            case 0://都不显示
            case 1://只有公告
                showView(mSpaceGrid);
                break;
            case 2://只有通知中心
            case 3://公告和通知中心
                hideView(mSpaceGrid);
                break;
            // Only one preview spacer is shown: the one above the first visible list, checked in
            // the order approval, bpm, task, hrm, schedule.
            case 4://只有日常待办
            case 5://公告和日常待办
                hideView(mSpaceApproval);
                hideView(mSpaceBpm);
                hideView(mSpaceTask);
                hideView(mSpaceHrm);
                hideView(mSpaceSchedule);
                if (mApprovalListView.getVisibility() == View.VISIBLE) {//审批
                    showView(mSpaceApproval);
                } else if(mBpmListView.getVisibility() == View.VISIBLE) {//流程
                    showView(mSpaceBpm);
                } else if (mTaskListView.getVisibility() == View.VISIBLE) {//任务
                    showView(mSpaceTask);
                } else if (mHrmListView.getVisibility() == View.VISIBLE) {//人力资源
                    showView(mSpaceHrm);
                } else if (mScheduleListView.getVisibility() == View.VISIBLE) {//日程
                    showView(mSpaceSchedule);
                }
                hideView(mSpaceGrid);
                break;
            case 6://通知中心和日常待办
            case 7://都显示
                hideView(mSpaceApproval);
                hideView(mSpaceBpm);
                hideView(mSpaceTask);
                hideView(mSpaceHrm);
                hideView(mSpaceSchedule);
                hideView(mSpaceGrid);
                break;
        }
    }

    /**
     * Request code 2002 reloads the workbench into the adapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resCode, Intent intent) {
        super.onActivityResult(requestCode, resCode, intent);
        switch (requestCode) {
            case 2002:
                workbenchAdapter.setWorkbench(WorkbenchController.loadWorkbench(getContext()));
                break;
        }
    }

    /**
     * The view is inflated from the fragment's context. unbinder must be released in
     * onDestroyView.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_oldwork, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * onDestroyView may already have unregistered from EventBus; it also removes the receiver.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * ButterKnife's unbind clears the bound views. EventBus unregistration is guarded because
     * onDestroy unregisters again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
        unbinder.unbind();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * onEvent methods run on the posting thread, unlike the onEventMainThread handlers.
     */
    public void onEvent(OnSimpleEvent event) {
        if (event.nEventType == 2) {
            loadAnnouncements();
        } else if (event.nEventType == 3) {
            notificationDelegate.refresh();
        }
    }

    /**
     * Reloads only for type 1 events, and only when the changed task is among those loaded. The
     * loop breaks so the reload runs at most once.
     */
    public void onEventMainThread(OnTaskChangedEvent event) {
        // 任务回复有变化时，刷新任务列表
        if (taskList != null && !taskList.isEmpty() && event.type == 1) {
            for (TaskDetail task : taskList) {
                if (TextUtils.equals(event.taskId, task.id)) {
                    loadTasks();
                    break;
                }
            }
        }
    }

    /**
     * A tip that was shown is switched off for good when the screen pauses, so each tip is seen at
     * most once.
     */
    @Override
    public void onPause() {
        super.onPause();
        mWorkbenchGridView.onPause();
        if (showNotificationTip) {
            WorkPreferences.setNotificationTip(false);
            mTipPopLayout.setVisibility(View.GONE);
        }
        if (showAvatarTip) {
            WorkPreferences.setAvatarTip(false);
            mTipPopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Announcements and HRM reminders are not reloaded here; they come from refreshAll, broadcasts
     * and events. updateSpaceVisibility uses the current view state, and each load calls it again
     * when its result arrives.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateAvatar();
        updateRedTip();
        loadMailUnreadCount();

        loadNotificationTypes();
        updateSpaceVisibility();
        loadWorkbench();
        loadTasks();
        loadApprovalInbox();
        loadBpmList();
        if (Account.getInstance().getOpenHomeRevision()) {
            llWorkSetting.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        WorkbenchController.syncWorkbenchUpdate();
    }

    /**
     * viewCreatedTime is recorded before refreshAll so a connectivity event within 30 s does not
     * repeat the refresh. initViews runs before the receiver is registered so the delegate and
     * adapter exist when the first broadcast arrives.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreatedTime = System.currentTimeMillis();
        initViews(view);
        registerActionReceiver();
        refreshAll();
        showUserGuide();
    }

    /**
     * The announcement click needs a loaded announcementList. The search click needs the host
     * activity to be a WorkActivity.
     */
    @OnClick({R.id.tvWorkSetting, R.id.avatar, R.id.top_announcement_title, R.id.layout_more_app,
            R.id.layout_app_center, R.id.search, R.id.notification, R.id.add})
    public void onclick(final View v) {
        if (v.getId() == R.id.tvWorkSetting) {
            startActivity(new Intent(getActivity(), WorkSettingActivity.class));
        } else if (v.getId() == R.id.avatar) {//我的
            startActivityForResult(new Intent(getContext(), MeInfoActivity.class), 100);
            EventBus.getDefault().post(new BaseActivity.OverridePendingTransitionEvent(ContextUtil.getAnimId("push_up_in"), ContextUtil.getAnimId("no_anim")));
            PelvaraAgent.trackEvent("M10009");
        } else if (v.getId() == R.id.top_announcement_title) {
            String anId = announcementList.get(announcementIndex).id + "";
            Intent intent = new Intent();
            intent.putExtra("announcementId", anId);
            intent.setClass(getContext(), AnnouncementDetailActivity.class);
            startActivity(intent);  // 跳转至公告详情页面
            PelvaraAgent.trackEvent("M10520");
        } else if (v.getId() == R.id.layout_more_app) {//全部应用
            startActivity(new Intent(getActivity(), OfficeAppActivity.class));
        } else if (v.getId() == R.id.layout_app_center) {
            // The "new" flag is cleared before opening. The access token and uid are passed as
            // params, and the log masks the token.
            WorkPreferences.setAppCenterNew(false);
            Account.getInstance().getMobileUrl();
            String url = Account.getInstance().getMobileUrl() + "app/ApplicationCenter/index.html#/ApplicationCenter";
            Map<String, String> params = new ArrayMap<>();
            params.put("access_token", Account.getInstance().getAccessToken());
            PelvaraLog.debug("OldFragment workbench", "access_token=****");
            params.put("HZUID", SecurePref.getInstance().getUid());
            HybridActivity.runActivity(getContext(), "应用中心", url, params);
            mLayoutAppCenterNewLabel.setVisibility(View.GONE);
        } else if (v.getId() == R.id.search) {//查询
            ((WorkActivity) getActivity()).mBooleanIsSearch = true;
            startActivity(SearchActivity.buildIntent(getContext()));
            PelvaraAgent.trackEvent("M10055");
        } else if (v.getId() == R.id.notification) {
            PelvaraAgent.trackEvent("M10056");
            Router.Builder builder = new Router.Builder();
            builder.setContext(getContext());
            builder.setUrl("wbg://notify/unread");
            builder.putParam("type", "all");
            builder.putParam("title", "历史通知");
            builder.open();
        } else if (v.getId() == R.id.add) {//创建
            showCreatePopup(v);
            PelvaraAgent.trackEvent("");
            PelvaraLog.debug(OldFragment.class.getSimpleName(), "onOptionsItemSelected add");
        }
    }
    /**
     * Sums unread counts over every type except likes. When that sum is 0, the badge value is -1
     * if mail is unread, otherwise 0. For example, 0 notifications and 3 mails send -1, while 5
     * notifications send 5 whatever the mail count.
     */
    private void sendUnreadChangeBroadcast() {
        try {
            int count = 0;
            if (!CollectionUtils.isEmpty(notificationTypes)) {
                for (NotificationCenterView.NotificationTypeModel type : notificationTypes) {
                    if (!type.isLike) {
                        // 除了赞，其它的都算待处理消息
                        count += type.unreadCount;
                    }
                }
            }
            Intent intent = new Intent();
            if (count <= 0) {
                intent.putExtra("unreadcount", mailUnreadCount > 0 ? -1 : 0);
            } else {
                intent.putExtra("unreadcount", count);
            }
            intent.putExtra("type", "workbeach");
            intent.setAction("com.pelvara.oa.action.tab.unread.change");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            // The "too many notifications" tip appears only while it is enabled and more than 20
            // items are pending.
            if (WorkPreferences.isNotificationTip() && count > 20) {
                showTipPop(0);
            }
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }



    private void refreshAll() {
        loadTasks();

        loadApprovalInbox();

        loadBpmList();

        loadAnnouncements();

        loadHrmReminds();

        // The schedule callback is moved to the UI thread before rendering. The range comes from
        // CalendarUtil.
        ScheduleDataUtil scheduleDataUtil = ScheduleDataUtil.getInstance();
        if (scheduleDataUtil != null) {
            scheduleDataUtil.setDataReceivedListener(new ScheduleDataUtil.OnDataReceivedListener() {
                @Override
                public void onDataReceived(final List<ScheduleData> scheduleDatas) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            renderSchedulePreview(scheduleDatas);
                        }
                    });
                }
            });
            scheduleDataUtil.syncCalendarRange(CalendarUtil.calSyncIndexStartAndEnd());
        }
        AttendanceAlertUtil.getInstance().syncAttendance(getActivity());//考勤通知
        loadAppLogo();
    }

    /**
     * A response without appLogo changes nothing. An empty appLogo is still saved, so the failure
     * path will then show no logo.
     */
    private void loadAppLogo() {
        PelvaraRestClient.postWithCallbacks(getContext(), "skin", null, null, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String msg, JSONObject response) {
                if (response == null || !response.has("appLogo")) return;
                String imageUrl = response.optString("appLogo");
                WorkPreferences.setWorkBrenchLogo(imageUrl);
                if (!TextUtils.isEmpty(imageUrl)) {
                    BaseControllerListener<ImageInfo> imageInfoControllerListener = new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                                       @Nullable Animatable animatable) {
                            if (imageInfo == null) {
                                return;
                            }
                            // The logo view takes the image's width-to-height ratio; a 300 by 100
                            // image gives 3.0.
                            float aspectRatio = (float) imageInfo.getWidth() / imageInfo.getHeight();
                            appLogoView.setAspectRatio(aspectRatio);
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {

                        }

                        @Override
                        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {

                        }
                    };
                    PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(imageUrl)).setControllerListener(
                            imageInfoControllerListener).setAutoPlayAnimations(true);
                    AbstractDraweeController controller = builder.build();
                    appLogoView.setController(controller);
                }
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int errCode, String errMsg, String response) {
                // On failure the URL saved earlier is used, if there is one.
                String imageUrl = WorkPreferences.getWorkBrenchLogo();
                if (!TextUtils.isEmpty(imageUrl)) {
                    appLogoView.setImageURI(ImageUtil.getImageUrl(imageUrl, ImageUtil.ImageType.IAMGAE_NOMARL));
                }
            }
        });
    }

    /**
     * Status 103 reloads tasks only when a non-empty task list is already loaded.
     */
    public void onEventMainThread(AssociateStatusEvent event) {
        if (event != null && event.status == 103) {
            if (taskList == null || taskList.isEmpty()) {
                return;
            }
            loadTasks();
        }
    }

    private void loadApprovalInbox() {
        if (ProductVersionConfig.isApprovalDisable()) {
            return;
        }
        HashMap<String,String> params = new HashMap<>();
        params.put("type", "approval");
        params.put("offset", "0");
        params.put("limit", "6");
        PelvaraRestClient.get(this, "approval/inbox/uncomplete",
                params, new WbgResponseCallback<WbgResponse<WbgListModel<ApprovalListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ApprovalListItem>> resp) {
                        if (resp.data != null) {
                            approvalList = resp.data.items;
                            renderApprovalPreview();
                        }
                    }

                    @Override
                    public void onError(String errCode, String errMessage) {
                        Toast.makeText(getContext(), errMessage, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * A refresh event reloads approvals, and a submit event reloads HRM reminders.
     */
    public void onEvent(StatusEvent event) {
        if (event.isRefreshEvent()) {
            loadApprovalInbox();
        }else if(event.isApprovalSubmitEvent()){
            loadHrmReminds();
        }
    }

    public void onEventMainThread(OnContactBookChanged event) {
        updateAvatar();
    }

    /**
     * The work-setting entry is only ever shown here, never hidden.
     */
    public void onEventMainThread(EventUpdateProfile event) {
        PelvaraLog.info(OldFragment.class.getSimpleName(), event.message);
        checkAdminRole();
        if (Account.getInstance().getOpenHomeRevision()) {
            llWorkSetting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first-run flag lives in the host activity's private preferences. The add and search
     * guides are offset upward by 10 dp.
     */
    public void showUserGuide() {
        SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("first_in_app", true)) {
            UserGuideWindow.Builder builder = new UserGuideWindow.Builder(getActivity());
            builder.addOffsetGuide(add, 1, Utils.dp2px(10) * -1, getString(R.string.guide_for_workbench_add));
            builder.addGuide(pivot, 1, getString(R.string.guide_for_workbench_settings));
            builder.addGuide(mAvatar, 1, getString(R.string.guide_for_help_center));
            builder.addOffsetGuide(search, 1, Utils.dp2px(10) * -1, getString(R.string.guide_for_workbench_search));
            builder.build().show();
            sharedPreferences.edit().putBoolean("first_in_app", false).commit();
        }
    }

    public void onEvent(RegularizationEvent event) {
        if (event == null) {
            return;
        }
        loadHrmReminds();
    }

    /**
     * The full refresh runs only on reconnect more than 30 s after view creation. For example, a
     * reconnect at 10 s is ignored.
     */
    public void onEventMainThread(final OnConnectivityChangeEvent event) {
        if (event.isConnected && System.currentTimeMillis() - viewCreatedTime > 30000) {
            refreshAll();
        }
    }

    /**
     * Null items are ignored. An empty list hides the announcement bar.
     */
    public void loadAnnouncements() {
        if (ProductVersionConfig.isAnnounceDisable()) {
            return;
        }
        PelvaraRestClient.get(this, "announcements/public", null, 
                new WbgResponseCallback<WbgResponse<WbgListModel<AnnouncementCenterItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<AnnouncementCenterItem>> resp) {
                        if (resp.data != null && resp.data.items != null) {
                            showAnnouncements(resp.data.items);
                        }
                    }
        });
    }

    /**
     * Empty types are ignored. The fetched type is saved to NotificationObjectTypeManager.
     */
    public void onEvent(EventGetNotificationObjectType event) {
        if (TextUtils.isEmpty(event.notificationObjectType)) {
            PelvaraLog.error(OldFragment.class.getSimpleName(), "invalid data");
            return;
        }
        BaseRequest request = PelvaraRestClient.get("subject/chats/objectType");
        request.param("type", event.notificationObjectType);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<NotificationObjectType>>() {
            @Override
            public void onSuccess(WbgResponse<NotificationObjectType> resp) {
                NotificationObjectTypeManager.getInstance().save(resp.data);
            }
        });
    }

    /**
     * The avatar tip appears when the default avatar is in use and the tip is enabled. The null
     * check covers unbound views.
     */
    private void updateAvatar() {
        if (Account.getInstance().isDefaultAvatar() && WorkPreferences.isAvatarTip()) {
            showTipPop(1);
        }
        if (mAvatar != null) {
            mAvatar.setImageURI(ImageUtil.getImageUrl(Account.getInstance().getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        }
    }
    private AppMsg agoraMissedMsg;

    /**
     * At most one missed-call message is shown: the previous one is cancelled first. Clicking it
     * opens Agora with the given type.
     */
    public void showAgoraMissedMsg(String textInfo, final int type) {
        if (agoraMissedMsg != null) {
            agoraMissedMsg.cancel();
        }
        AppMsg.Style style = new AppMsg.Style(Color.WHITE, R.color.agora_appmsg_alertcolor);
        AppMsg appMsg = AppMsg.makeText(getActivity(), textInfo, style, R.layout.appmsg_agora_missed);
        agoraMissedMsg = appMsg;
        appMsg.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgoraMainActivity.runActivity(getContext(), type);
            }
        });
        int animationIn = R.anim.push_in_from_top;
        int animationOut = R.anim.push_out_from_top;
        appMsg.setAnimation(animationIn, animationOut);
        appMsg.setParent(R.id.appmsg);
        appMsg.show();
    }
}
