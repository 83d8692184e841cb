/*
 * Static helpers for the notification center. Integer categories from getTypeCodeByKey (zero or
 * negative) are turned into server object-type code strings by mapTypeToCode and getTypeCodes, and
 * into labels by getTypeDisplayName. Helpers build last-operation text from a NotificationData and
 * its lastSubjectMessage. The mark methods send PUT requests to subject/chats and invoke the
 * caller's callback from onSuccess. openNotificationDetail switches on the server's numeric
 * objectType to open a detail screen, and for codes it does not list it looks up a configured
 * destination off the UI thread.
 */
package com.pelvara.app.oa.notification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity;
import com.pelvara.app.oa.app.OnSimpleEvent;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.core.schema.RoutePath;
import com.pelvara.app.oa.crm.controller.CrmBridgeController;
import com.pelvara.app.oa.hrm.HrmDetailActivity;
import com.pelvara.app.oa.hybrid.HybridUriDispatch;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.app.oa.notification.model.NotificationObjectType;
import com.pelvara.app.oa.notification.model.manager.NotificationObjectTypeManager;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.share.activity.ShareDetailActivity;
import com.pelvara.app.oa.work.activity.MeSettingActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.module.ModuleConstants;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

public class NotificationUtils {

    /**
     * The constructor only logs the class with the module tag; every other member is static, so no
     * instance is needed to use them.
     */
    public NotificationUtils() {
        PelvaraLog.log(getClass(), ModuleConstants.TAG);
    }

    /**
     * Opens the liked-notifications screen with an explicit intent that carries no extras.
     */
    public static void openLikeActivity(Context context) {
        Intent intent = new Intent(context, NotificationLikeActivity.class);
        context.startActivity(intent);
    }

    /**
     * 标记单个个人通知已读
     */
    public static void markChatRead(String chatId, final Callback<Void> callback) {
        // chatId is inserted into the path unchanged, so "abc" gives "subject/chats/abc"; the cast
        // below relies on PelvaraRestClient.put returning a PutRequest.
        BaseBodyRequest request = PelvaraRestClient.put(String.format("subject/chats/%1$s", chatId));
        // Status 3 marks the chat as read, while markChatLiked sends status 4 to the same path
        // pattern.
        request.body("{\"status\":3}");
        ((PutRequest) request).execute(new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onSuccess(WbgResponse<String> response) {
                // The callback gets null because its type is Void; it must be non-null, since it
                // is dereferenced as soon as the request succeeds.
                callback.call(null);
            }
        });
    }

    /**
     * Suppresses the lint check that a switch on an annotated int constant covers every constant,
     * because only the project type is handled here.
     */
    @SuppressLint("SwitchIntDef")
    public static String getTypeCodes(int type) {
        String types = null;
        switch (type) {
            case -9 /*NotificationType.PROJECT*/:
                // The int 600 is concatenated into
                // "600&types=601&types=602&types=610&types=611&types=613&types=612", which forms a
                // list only when placed after a types= key.
                types = 600 + "&types=601&types=602&types=610&types=611&types=613&types=612";
                break;
            default:
                // Every other type takes mapTypeToCode's single code, so getTypeCodes(-9) expands
                // to seven codes while mapTypeToCode(-9) gives just "600".
                types = mapTypeToCode(type);
        }
        return types;
    }


    /**
     * Returns "" if any of the four nested values is null; otherwise the actor's fullname is
     * prefixed to the operation text after its spaces are filled with the owner's possessive.
     */
    public static String getLastMessageTitle(NotificationData notificationData) {
        if (notificationData.lastSubjectMessage == null
                || notificationData.lastSubjectMessage.createdByIdInfo == null
                || notificationData.lastSubjectMessage.createdByIdInfo.fullname == null
                || notificationData.lastSubjectMessage.operation == null) {
            return "";
        }
        String lastMsgOperation = notificationData.lastSubjectMessage.operation;
        // String.replace substitutes every space, so an operation with two spaces would receive
        // the possessive twice.
        if (lastMsgOperation.contains(" ")) {
            // TextUtils.equals treats two nulls as equal, so a null creator id matches a null
            // current user id and yields "你的".
            if (TextUtils.equals(notificationData.createdById, Account.getInstance().getUserId())) {
                lastMsgOperation = lastMsgOperation.replace(" ", "你的");
            } else {
                if (notificationData.createdByIdInfo == null) {
                    // With no creator info loaded, the possessive is built from
                    // Contact.buildIdsString on the single creator id, followed by "的".
                    lastMsgOperation = lastMsgOperation.replace(" ",
                            Contact.buildIdsString(new String[]{notificationData.createdById}) + "的");
                } else {
                    lastMsgOperation = lastMsgOperation.replace(" ", notificationData.createdByIdInfo.fullname + "的");
                }
            }
        }
        // Name and operation are joined with no separator; for example, operation "评论了 汇报" created
        // by the current user becomes the actor's fullname followed by "评论了你的汇报".
        return notificationData.lastSubjectMessage.createdByIdInfo.fullname + lastMsgOperation;
    }

    /**
     * Applies the same null checks and space substitution as getLastMessageTitle but returns the
     * operation without the actor's name; the two must be changed together to stay consistent.
     */
    public static String getLastOperationText(NotificationData notificationData) {

        if (notificationData.lastSubjectMessage == null
                || notificationData.lastSubjectMessage.createdByIdInfo == null
                || notificationData.lastSubjectMessage.createdByIdInfo.fullname == null
                || notificationData.lastSubjectMessage.operation == null) {
            return "";
        }
        String lastOperationText = notificationData.lastSubjectMessage.operation;
        if (lastOperationText.contains(" ")) {
            if (TextUtils.equals(notificationData.createdById, Account.getInstance().getUserId())) {
                lastOperationText = lastOperationText.replace(" ", "你的");
            } else {
                if (notificationData.createdByIdInfo == null) {
                    lastOperationText = lastOperationText.replace(" ",
                            Contact.buildIdsString(new String[]{notificationData.createdById}) + "的");
                } else {
                    lastOperationText = lastOperationText.replace(" ", notificationData.createdByIdInfo.fullname + "的");
                }
            }
        }
        return lastOperationText;
    }

    /**
     * Maps category ints to server object-type codes as strings; these are the same codes
     * openNotificationDetail switches on, e.g. -4 gives "103", the task detail.
     */
    public static String mapTypeToCode(int type) {
        String code = null;
        switch (type) {
            case -4:
                code = "103";
                break;
            case -3:
                code = "200";
                break;
            case -7:
                code = "400";
                break;
            case 0:
                code = "302";
                break;
            case -6:
                code = "107";
                break;
            case -2:
                code = "106";
                break;
            case -1:
                code = "101";
                break;
            case -5:
                code = "104";
                break;
            case -10:
                code = "701";
                break;
            case -8:
                code = "108";
                break;
            case -13:
                code = "121";
                break;
            case -11:
                code = "111";
                break;
            // -20 yields an empty string rather than null, unlike the initial value of code.
            case -20:
                code = "";
                break;
            case -9:
                code = "600";
                break;
            default:
                // Unlisted values pass through as decimal text: 302 gives "302", and -12 (the
                // "all" key) gives "-12".
                code = String.valueOf(type);

        }
        return code;
    }

    /**
     * Every branch, including the unknown default, gets "通知" appended, so -3 gives "审批通知" and 42
     * gives "未知通知".
     */
    public static String getTypeDisplayName(int type) {
        String name;
        switch (type) {
            case -1:
                name = "汇报";
                break;
            case -2:
                name = "外勤";
                break;
            case -3:
                name = "审批";
                break;
            case -6:
                name = "日程";
                break;
            case -4:
                name = "任务";
                break;
            case -10:
                name = "会议助手";
                break;
            case -7:
                name = "客户管理";
                break;
            case -8:
                name = "人事管理";
                break;
            case -5:
                name = "公告";
                break;
            case 0:
                name = "点赞";
                break;
            case -11:
                name = "智能简报";
                break;
            case -13:
                name = "业务云";
                break;
            case -12:
                name = "历史";
                break;
            case -9:
                name = "项目";
                break;
            default:
                name = "未知";

        }
        return name + "通知";

    }

    /**
     * Maps module keys to the category ints used above; key must be non-null, since a switch on a
     * null String throws NullPointerException.
     */
    public static int getTypeCodeByKey(String key) {
        switch (key) {
            case "hrm":
                return -8;
            case "approve":
                return -3;
            case "crm":
                return -7;
            case "announce":
                return -5;
            case "intelligent_report":
                return -11;
            case "schedule":
                return -6;
            case "outdoor":
                return -2;
            case "meeting":
                return -10;
            case "praise":
                return 0;
            case "all":
                return -12;
            case "task":
                return -4;
            case "project":
                return -9;
            case "bpm":
                return -13;
            default:
                // Any unlisted key returns -1, the same value that getTypeDisplayName labels "汇报".
                return -1;
        }
    }

    public static boolean isAtMe(NotificationData notificationData) {
        // Flags are strings where "1" means set; TextUtils.equals is null-safe, so a missing flag
        // reads as false.
        return TextUtils.equals(notificationData.atFlag, "1");
    }

    public static boolean isAtGroup(NotificationData notificationData) {
        return TextUtils.equals(notificationData.atGroupFlag, "1");
    }

    public static boolean isPraiseType(NotificationData notificationData) {
        // "302" is the code mapTypeToCode gives for praise (0); the comparison is literal, so a
        // value such as "0302" does not match.
        return "302".equals(notificationData.objectType);
    }


    /**
     * 个人通知
     */
    public static boolean isMeFlagSet(NotificationData notificationData) {
        // A null meFlag returns false, the same as any value other than "1".
        return TextUtils.equals(notificationData.meFlag, "1");
    }

    /**
     * 标记点赞全部为已读
     */
    public static void markAllLiked(final Callback<Void> callback) {
        // Marks every like with one PUT to the fixed path "subject/chats/like", whose body sends
        // status 4.
        BaseBodyRequest request = PelvaraRestClient.put("subject/chats/like");
        request.body("{\"status\":4}");
        ((PutRequest) request).execute(new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onSuccess(WbgResponse<String> response) {
                // The caller's callback runs before the OnSimpleEvent(3) broadcast, so EventBus
                // subscribers are notified after the caller has reacted; markChatRead posts no
                // event.
                callback.call(null);
                EventBus.getDefault().post(new OnSimpleEvent(3));
            }
        });
    }

    /**
     * Single-chat version of markAllLiked: it uses the same status body and posts the same event,
     * but targets the chat's own path.
     */
    public static void markChatLiked(String chatId, final Callback<Void> callback) {
        BaseBodyRequest request = PelvaraRestClient.put(String.format("subject/chats/%1$s", chatId));
        request.body("{\"status\":4}");
        ((PutRequest) request).execute(new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onSuccess(WbgResponse<String> response) {
                callback.call(null);
                EventBus.getDefault().post(new OnSimpleEvent(3));
            }
        });
    }

    /**
     * objectType is parsed to an int for the switch; the listed codes open a screen through an
     * explicit intent, a static nav helper, a Router URL or the CRM bridge. activity and data are
     * final because the default branch's anonymous callbacks capture them.
     */
    public static void openNotificationDetail(final Activity activity, final NotificationData data) {
        int objectType = StringUtils.toInt(data.objectType);
        String id = data.objectId;
        String subType = data.subType;
        switch (objectType) {
            case 111:
                HybridUriDispatch.openAIReportDetailFromNotificationCenter(activity, id);
                break;
            case 121:
                // The id is placed in single quotes in this object-like string, and the whole
                // string is URL-encoded into the param query value; for example, id 42 gives
                // {initPage:formPost,params:{id:'42'}} before encoding.
                String url = "{initPage:formPost,params:{id:'" + id + "'}}";

                Router.Builder bpmBuilder = new Router.Builder();
                bpmBuilder.setContext(activity);
                bpmBuilder.setUrl("wbg://reactnative/run?module=bpm&param=" + URLEncoder.encode(url));
                bpmBuilder.open();
                break;
            case 102:
            // Codes 102 and 106 share the outdoor detail route; 106 is the code mapTypeToCode
            // gives for the outdoor category (-2).
            case 106:
                //外勤
                Router.Builder outBuild = new Router.Builder();
                outBuild.setContext(activity);
                outBuild.setUrl("wbg://outdoor/detail");
                outBuild.setId(id);
                outBuild.open();
                break;
            case 104:
                //公告详情
                Intent announcementIntent = new Intent(activity, AnnouncementDetailActivity.class);
                // The extra key must match the name the target activity reads, or it opens without
                // an id.
                announcementIntent.putExtra("announcementId", id);
                activity.startActivity(announcementIntent);
                break;
            case 103:
                //任务详情
                Router.Builder taskBuilder = new Router.Builder();
                taskBuilder.setContext(activity);
                taskBuilder.setUrl("wbg://task/detail");
                taskBuilder.setId(id);
                taskBuilder.open();
                break;
            case 107:
                //日程详情
                ScheduleDetailActivity.navScheduleDetailActivity(activity, id);
                break;
            case 105:
                // Share posts are passed under the key "postId" rather than a generic id.
                Intent shareIntent = new Intent(activity, ShareDetailActivity.class);
                shareIntent.putExtra("postId", id);
                activity.startActivity(shareIntent);
                break;
            case 701:
                // The "notify" argument tells the meeting page that it was opened from a
                // notification.
                HybridUriDispatch.openMeetingDetail(activity, id, "notify");
                break;
            case 108:
                HrmDetailActivity.navHrmDetailActivity(activity, id);
                break;
            case 109:
                // Outdoor plans use their own activity and the "planId" key, separate from the
                // Router-based outdoor detail used by 102 and 106.
                Intent planIntent = new Intent(activity, ODPlanDetailActivity.class);
                planIntent.putExtra("planId", id);
                activity.startActivity(planIntent);
                break;
            case 101:
                //汇报详情
                ReportDetailActivity.runActivity(activity, id);
                break;
            case 212:
                // 审批详情
                ApprovalDetailActivity.navApprovalDetailActivity(activity, id, "normal");
                break;
            case 216:
                // 出差申请
                ApprovalDetailActivity.navApprovalDetailActivity(activity, id, "travel");
                break;
            case 214:
                // 加班申请
                ApprovalDetailActivity.navApprovalDetailActivity(activity, id, "overtime");
                break;
            case 215:
                // 采购申请
                ApprovalDetailActivity.navApprovalDetailActivity(activity, id, "purchase");
                break;
            case 213:
                // 外出申请
                ApprovalDetailActivity.navApprovalDetailActivity(activity, id, "outgoing");
                break;
            case 217:
                // 用车申请
                ApprovalDetailActivity.navApprovalDetailActivity(activity, id, "vehicle");
                break;
            case 218:
                // 请假申请
                ApprovalDetailActivity.navApprovalDetailActivity(activity, id, "vacate");
                break;
            case 219:
                // 报销申请
                ReimburseDetailActivity.navReimburseDetailActivity(activity, id, "reimburse");
                break;
            case 220:
                ApprovalDetailActivity.navApprovalDetailActivity(activity, id, "standard");
                break;
            case 211:
                // 会议申请
                ApprovalDetailActivity.navApprovalDetailActivity(activity, id, "conference");
                break;
            case 221:
                // Code 221 passes the server's subType instead of a fixed string, so the data
                // itself chooses the approval form type.
                ApprovalDetailActivity.navApprovalDetailActivity(activity, id, subType);
                break;
            case 225:
                // 入职申请
                ApprovalDetailActivity.navApprovalDetailActivity(activity, id, "hrm_member");
                break;
            case 222:
                // 离职申请
                ApprovalDetailActivity.navApprovalDetailActivity(activity, id, "hrm_separation");
                break;
            case 226:
                ApprovalDetailActivity.navApprovalDetailActivity(activity, id, "hrm_exception");
                break;
            case 223:
                // 因公出行
                ApprovalDetailActivity.navApprovalDetailActivity(activity, id, "hrm_travel");
                break;
            case 224:
                ApprovalDetailActivity.navApprovalDetailActivity(activity, id, "hrm_overtime");
                break;
            case 232:
                // 补签申请
                ApprovalDetailActivity.navApprovalDetailActivity(activity, id, "hrm_postCheckIn");
                break;
            case 233:
                ApprovalDetailActivity.navApprovalDetailActivity(activity, id, "hrm_punchSub");
                break;
            case 405:
                //客户管理-联系人详情
                new CrmBridgeController(activity).openContactDetail(id);
                break;
            case 406:
                //客户管理-订单详情
                new CrmBridgeController(activity).openOrderDetail(id);
                break;
            case 407:
                //客户管理-销售机会详情
                new CrmBridgeController(activity).openOpportunityById(id);
                break;
            case 408:
                //客户管理-客户详情
                new CrmBridgeController(activity).openCustomerById(id);
                break;
            case 600:
                //项目
                Router.Builder projectBuilder = new Router.Builder();
                projectBuilder.setContext(activity);
                projectBuilder.setUrl("wbg://project/detail");
                // Project detail passes the id as a named "projectId" parameter, whereas the other
                // project routes use setId; String.valueOf on a null String gives "null".
                projectBuilder.putParam("projectId", String.valueOf(id));
                projectBuilder.open();
                break;
            case 602:
                //项目-项目动态
                Router.Builder newsBuilder = new Router.Builder();
                newsBuilder.setContext(activity);
                newsBuilder.setUrl("wbg://project/news");
                newsBuilder.setId(String.valueOf(id));
                newsBuilder.open();
                break;
            case 601:
                //项目-团队
                Router.Builder planBuilder = new Router.Builder();
                planBuilder.setContext(activity);
                planBuilder.setUrl("wbg://project/team");
                planBuilder.setId(String.valueOf(id));
                planBuilder.open();
                break;
            case 611:
                //项目-记录详情
                Router.Builder taskDetailBuilderr = new Router.Builder();
                taskDetailBuilderr.setContext(activity);
                taskDetailBuilderr.setUrl("wbg://project/record/detail");
                taskDetailBuilderr.setId(String.valueOf(id));
                taskDetailBuilderr.open();
                break;
            case 612:
                //项目-发票详情
                Router.Builder invoiceBuilder = new Router.Builder();
                invoiceBuilder.setContext(activity);
                invoiceBuilder.setUrl("wbg://project/invoice/detail");
                invoiceBuilder.setId(String.valueOf(id));
                invoiceBuilder.open();
                break;
            case 613:
                //项目-回款详情
                Router.Builder refuntBuilder = new Router.Builder();
                refuntBuilder.setContext(activity);
                refuntBuilder.setUrl("wbg://project/refund/detail");
                refuntBuilder.setId(String.valueOf(id));
                refuntBuilder.open();
                break;
            // Four codes share the contract detail route.
            case 610:
            case 615:
            case 620:
            case 621:
                //项目-合同详情
                Router.Builder contractBuilder = new Router.Builder();
                contractBuilder.setContext(activity);
                contractBuilder.setUrl("wbg://project/contract/detail");
                contractBuilder.setId(String.valueOf(id));
                contractBuilder.open();
                break;
            default:
                //根据后台配置的路径跳转，没有在本地匹配的类型,都由后台改跳转地址
                Task.callInBackground(new Callable<NotificationObjectType>() {
                    @Override
                    public NotificationObjectType call() {
                        return NotificationObjectTypeManager.getInstance().get(data.objectType);
                    }
                }).continueWith(new Continuation<NotificationObjectType, Void>() {
                    @Override
                    public Void then(Task<NotificationObjectType> task) {
                        // getResult is null when the background task faulted, so a failed lookup
                        // also falls through to the update prompt.
                        NotificationObjectType type = task.getResult();
                        // A type that is found but has an empty destination is treated the same as
                        // a missing type.
                        if (type != null && !TextUtils.isEmpty(type.destination)) {
                            // RoutePath.open receives only the destination string and not the
                            // activity.
                            RoutePath.open(type.destination);
                        } else {
                            // The prompt asks the user to check for updates; the positive button
                            // opens MeSettingActivity, and the cancel button only dismisses the
                            // dialog.
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                            builder.content("当前版本过低，不支持打开此类型通知，请到 设置>版本更新 检查更新");
                            builder.negativeText(R.string.cancel);
                            builder.positiveText("去检查更新");
                            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent intent = new Intent(activity, MeSettingActivity.class);
                                    activity.startActivity(intent);
                                }
                            });
                            builder.build().show();
                        }
                        // Continuation<..., Void> must return a value, so null is returned once
                        // the route or dialog has been handled.
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
                break;
        }
    }
}
