package com.pelvara.app.oa;

import static com.airbnb.deeplinkdispatch.DeepLinkEntry.Type.CLASS;
import static com.airbnb.deeplinkdispatch.DeepLinkEntry.Type.METHOD;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;
import com.pelvara.app.oa.agora.activity.AgoraMainActivity;
import com.pelvara.app.oa.announce.activity.AnnounceListActivity;
import com.pelvara.app.oa.announce.activity.AnnouncementCreateActivity;
import com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ApprovalListActivity;
import com.pelvara.app.oa.approval.activity.ApprovalSelectListActivity;
import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.app.oa.approval.activity.PRAActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceSettingsActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.collection.CollectionActivity;
import com.pelvara.app.oa.core.schema.RouteActivity;
import com.pelvara.app.oa.crm.activity.BusinessSearchActivity;
import com.pelvara.app.oa.crm.activity.CCStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CRMActivity;
import com.pelvara.app.oa.crm.activity.ClueListActivity;
import com.pelvara.app.oa.crm.activity.CreateCrmApprovalActivity;
import com.pelvara.app.oa.crm.activity.CrmApprovalListActivity;
import com.pelvara.app.oa.crm.activity.CrmContactActivity;
import com.pelvara.app.oa.crm.activity.CrmContactListActivity;
import com.pelvara.app.oa.crm.activity.CrmContractStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CrmCustomerStatusStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CrmDeepLinkActivity;
import com.pelvara.app.oa.crm.activity.CrmRankActivity;
import com.pelvara.app.oa.crm.activity.CrmRecordStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CrmStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CustomerCheckingActivity;
import com.pelvara.app.oa.crm.activity.CustomerCountStatisticActivity;
import com.pelvara.app.oa.crm.activity.CustomerDetailActivity;
import com.pelvara.app.oa.crm.activity.CustomerListActivity;
import com.pelvara.app.oa.crm.activity.CustomerResourceActivity;
import com.pelvara.app.oa.crm.activity.FunnelStatisticsActivity;
import com.pelvara.app.oa.crm.activity.OpportunityListActivity;
import com.pelvara.app.oa.draft.activity.DraftBoxActivity;
import com.pelvara.app.oa.editor.ui.EditorDocumentListActivity;
import com.pelvara.app.oa.graphite.ui.GraphiteEditorListActivity;
import com.pelvara.app.oa.hrm.HrmMainActivity;
import com.pelvara.app.oa.hybrid.HybridUriDispatch;
import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.notification.NotificationCenterActivity;
import com.pelvara.app.oa.notification.NotificationLikeActivity;
import com.pelvara.app.oa.notification.NotificationTypeListActivity;
import com.pelvara.app.oa.outdoor.ODModuleActivity;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODAttendanceActivity;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODOutDoorEnterActivity;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorListActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanListActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanNewActivity;
import com.pelvara.app.oa.outdoor.other.activity.ShowLocationActivity;
import com.pelvara.app.oa.projects.ProjectActivity;
import com.pelvara.app.oa.projects.ProjectHomeActivity;
import com.pelvara.app.oa.projects.ProjectMainActivity;
import com.pelvara.app.oa.projects.ProjectNewsDetailActivity;
import com.pelvara.app.oa.projects.ProjectSearchActivity;
import com.pelvara.app.oa.projects.ProjectSettingActivity;
import com.pelvara.app.oa.projects.ProjectStatisticalActivity;
import com.pelvara.app.oa.projects.ProjectTeamInfoActivity;
import com.pelvara.app.oa.projects.PublicProjectListActivity;
import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.app.oa.projects.TaskDetailActivity;
import com.pelvara.app.oa.projects.TaskHomeActivity;
import com.pelvara.app.oa.projects.TaskListNActivity;
import com.pelvara.app.oa.projects.contract.ContractCreateHelperActivity;
import com.pelvara.app.oa.projects.contract.ContractDetailActivity;
import com.pelvara.app.oa.projects.contract.ContractListActivity;
import com.pelvara.app.oa.projects.contract.ContractRefundDetailActivity;
import com.pelvara.app.oa.projects.contract.InvoiceDetailActivity;
import com.pelvara.app.oa.projects.contract.RecordDetailActivity;
import com.pelvara.app.oa.report.activity.ReportListActivity;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.report.templates.SelectTemplateActivity;
import com.pelvara.app.oa.search.activity.SearchActivity;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.app.oa.share.activity.ShareActivity;
import com.pelvara.app.oa.share.activity.ShareDetailActivity;
import com.pelvara.app.oa.share.activity.UnreadCommentListActivity;
import com.pelvara.app.oa.shishan.activity.CarrierListActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.app.oa.work.activity.AboutActivity;
import com.pelvara.app.oa.work.activity.FaqActivity;
import com.pelvara.app.oa.work.activity.MeDetailAcitvity;
import com.pelvara.app.oa.work.activity.MeInfoActivity;
import com.pelvara.app.oa.work.activity.NotificationSettingActivity;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.work.activity.WebLoginConfirmActivity;
import com.pelvara.app.oa.zcgl.ZCGLDetailActivity;
import com.pelvara.app.oa.zcgl.ZCGLListActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements the library's `Parser` contract with one operation, resolving a URI string to its
 * `DeepLinkEntry`. The class is final and keeps no per-instance state, so every instance shares
 * the same static route table and returns the same answer for the same URI.
 */
public final class AppDeepLinkModuleLoader implements Parser {
    /**
     * The route table is wrapped in `Collections.unmodifiableList` over `Arrays.asList`, so any
     * add, remove or set through `entries` throws `UnsupportedOperationException`. `CLASS` entries
     * carry a null method name and point at the screen to open. `METHOD` entries name a method on
     * the given class, such as `intentForDeepLinkMethod` or `emailIntent`, which the library calls
     * to produce the target instead. Several URIs share one target; for example, the three crm
     * create URIs all go to `CrmDeepLinkActivity`. The crm contract list is written with its full
     * package name because the simple name `ContractListActivity` is already imported from the
     * projects package.
     */
    public static final List<DeepLinkEntry> entries = Collections.unmodifiableList(Arrays.asList(new DeepLinkEntry("wbg://crm/todo/approval/create", CLASS, CreateCrmApprovalActivity.class, null), new DeepLinkEntry("wbg://announce/honor/list", CLASS, AnnounceListActivity.class, null), new DeepLinkEntry("wbg://crm/contact/create", CLASS, CrmContactActivity.class, null), new DeepLinkEntry("wbg://crm/contract/create", CLASS, CrmDeepLinkActivity.class, null), new DeepLinkEntry("wbg://crm/customer/check", CLASS, CustomerCheckingActivity.class, null), new DeepLinkEntry("wbg://crm/customer/create", CLASS, CrmDeepLinkActivity.class, null), new DeepLinkEntry("wbg://crm/customer/detail", CLASS, CustomerDetailActivity.class, null), new DeepLinkEntry("wbg://crm/opportunity/create", CLASS, CrmDeepLinkActivity.class, null), new DeepLinkEntry("wbg://crm/statistics/contract", CLASS, CrmContractStatisticsActivity.class, null), new DeepLinkEntry("wbg://crm/statistics/customercontact", CLASS, CCStatisticsActivity.class, null), new DeepLinkEntry("wbg://crm/statistics/customercount", CLASS, CustomerCountStatisticActivity.class, null), new DeepLinkEntry("wbg://crm/statistics/customerstatus", CLASS, CrmCustomerStatusStatisticsActivity.class, null), new DeepLinkEntry("wbg://crm/statistics/opportunityfunnel", CLASS, FunnelStatisticsActivity.class, null), new DeepLinkEntry("wbg://crm/statistics/record", CLASS, CrmRecordStatisticsActivity.class, null), new DeepLinkEntry("wbg://crm/todo/approval", CLASS, CrmApprovalListActivity.class, null), new DeepLinkEntry("wbg://project/contract/create", CLASS, ContractCreateHelperActivity.class, null), new DeepLinkEntry("wbg://project/contract/detail", CLASS, ContractDetailActivity.class, null), new DeepLinkEntry("wbg://project/contract/list", CLASS, ContractListActivity.class, null), new DeepLinkEntry("wbg://project/invoice/detail", CLASS, InvoiceDetailActivity.class, null), new DeepLinkEntry("wbg://project/record/detail", CLASS, RecordDetailActivity.class, null), new DeepLinkEntry("wbg://project/refund/detail", CLASS, ContractRefundDetailActivity.class, null), new DeepLinkEntry("wbg://reactnative/run?module=zcgl", CLASS, ZCGLDetailActivity.class, null), new DeepLinkEntry("wbg://agora", CLASS, AgoraMainActivity.class, null), new DeepLinkEntry("wbg://announce/create", CLASS, AnnouncementCreateActivity.class, null), new DeepLinkEntry("wbg://announce/detail", CLASS, AnnouncementDetailActivity.class, null), new DeepLinkEntry("wbg://announce/list", CLASS, AnnounceListActivity.class, null), new DeepLinkEntry("wbg://approve/createbytype", CLASS, GeneralApprovalActivity.class, null), new DeepLinkEntry("wbg://approve/create", CLASS, ApprovalSelectListActivity.class, null), new DeepLinkEntry("wbg://approve/detail", METHOD, ApprovalDetailActivity.class, "intentForDeepLinkMethod"), new DeepLinkEntry("wbg://approve/list", CLASS, ApprovalListActivity.class, null), new DeepLinkEntry("wbg://brief/list", METHOD, HybridUriDispatch.class, "openIntellegentReport"), new DeepLinkEntry("wbg://carrier/list", CLASS, CarrierListActivity.class, null), new DeepLinkEntry("wbg://chat/chatroom", CLASS, ChatMessageActivity.class, null), new DeepLinkEntry("wbg://command/sms", CLASS, RouteActivity.class, null), new DeepLinkEntry("wbg://command/tel", CLASS, RouteActivity.class, null), new DeepLinkEntry("wbg://crm/business", CLASS, BusinessSearchActivity.class, null), new DeepLinkEntry("wbg://crm/clue", CLASS, ClueListActivity.class, null), new DeepLinkEntry("wbg://crm/contact", CLASS, CrmContactListActivity.class, null), new DeepLinkEntry("wbg://crm/contract", CLASS, com.pelvara.app.oa.crm.activity.ContractListActivity.class, null), new DeepLinkEntry("wbg://crm/customer", CLASS, CustomerListActivity.class, null), new DeepLinkEntry("wbg://crm/opensea", CLASS, CustomerResourceActivity.class, null), new DeepLinkEntry("wbg://crm/opportunity", CLASS, OpportunityListActivity.class, null), new DeepLinkEntry("wbg://crm/rank", CLASS, CrmRankActivity.class, null), new DeepLinkEntry("wbg://crm/statistics", CLASS, CrmStatisticsActivity.class, null), new DeepLinkEntry("wbg://crm/takecard", CLASS, CRMActivity.class, null), new DeepLinkEntry("wbg://crm", CLASS, CRMActivity.class, null), new DeepLinkEntry("wbg://hrm", CLASS, HrmMainActivity.class, null), new DeepLinkEntry("wbg://kaoqin/remind", CLASS, AttendanceSettingsActivity.class, null), new DeepLinkEntry("wbg://kaoqin/sign", CLASS, AttendanceActivity.class, null), new DeepLinkEntry("wbg://mail", METHOD, HybridUriDispatch.class, "emailIntent"), new DeepLinkEntry("wbg://main", CLASS, OAActivity.class, null), new DeepLinkEntry("wbg://map/showLocation", CLASS, ShowLocationActivity.class, null), new DeepLinkEntry("wbg://meeting/list", METHOD, HybridUriDispatch.class, "meetingListIntent"), new DeepLinkEntry("wbg://netdisk", CLASS, NetWorkDiskActivity.class, null), new DeepLinkEntry("wbg://notify/allread", CLASS, NotificationCenterActivity.class, null), new DeepLinkEntry("wbg://notify/praise", CLASS, NotificationLikeActivity.class, null), new DeepLinkEntry("wbg://notify/unread", CLASS, NotificationTypeListActivity.class, null), new DeepLinkEntry("wbg://outdoor/create", CLASS, ODOutDoorEnterActivity.class, null), new DeepLinkEntry("wbg://outdoor/detail", CLASS, OutdoorDetailActivity.class, null), new DeepLinkEntry("wbg://outdoor/list", CLASS, ODModuleActivity.class, null), new DeepLinkEntry("wbg://outdoor/realList", CLASS, OutdoorListActivity.class, null), new DeepLinkEntry("wbg://outdoor/signInOut", CLASS, ODAttendanceActivity.class, null), new DeepLinkEntry("wbg://outdoor/signIn", CLASS, ODAttendanceActivity.class, null), new DeepLinkEntry("wbg://project/approval", CLASS, PRAActivity.class, null), new DeepLinkEntry("wbg://project/archive", CLASS, PublicProjectListActivity.class, null), new DeepLinkEntry("wbg://project/create", CLASS, ProjectActivity.class, null), new DeepLinkEntry("wbg://project/detail", CLASS, ProjectHomeActivity.class, null), new DeepLinkEntry("wbg://project/news", CLASS, ProjectNewsDetailActivity.class, null), new DeepLinkEntry("wbg://project/search", CLASS, ProjectSearchActivity.class, null), new DeepLinkEntry("wbg://project/setting", CLASS, ProjectSettingActivity.class, null), new DeepLinkEntry("wbg://project/statistic", CLASS, ProjectStatisticalActivity.class, null), new DeepLinkEntry("wbg://project/team", CLASS, ProjectTeamInfoActivity.class, null), new DeepLinkEntry("wbg://project", CLASS, ProjectMainActivity.class, null), new DeepLinkEntry("wbg://qrcode/scan", CLASS, WebLoginConfirmActivity.class, null), new DeepLinkEntry("wbg://questionnaire/list", METHOD, HybridUriDispatch.class, "questionnaireIntent"), new DeepLinkEntry("wbg://questionnaire/select", METHOD, HybridUriDispatch.class, "questionnaireSelectIntent"), new DeepLinkEntry("wbg://reimburse/detail", METHOD, ReimburseDetailActivity.class, "intentForDeepLinkMethod"), new DeepLinkEntry("wbg://report/create", CLASS, SelectTemplateActivity.class, null), new DeepLinkEntry("wbg://report/detail", CLASS, ReportDetailActivity.class, null), new DeepLinkEntry("wbg://report/list", CLASS, ReportListActivity.class, null), new DeepLinkEntry("wbg://schedule/create", CLASS, ScheduleCreateActivity.class, null), new DeepLinkEntry("wbg://schedule/detail", CLASS, ScheduleDetailActivity.class, null), new DeepLinkEntry("wbg://schedule/list", CLASS, ScheduleActivity.class, null), new DeepLinkEntry("wbg://setting/about", CLASS, AboutActivity.class, null), new DeepLinkEntry("wbg://setting/collection", CLASS, CollectionActivity.class, null), new DeepLinkEntry("wbg://setting/draft", CLASS, DraftBoxActivity.class, null), new DeepLinkEntry("wbg://setting/help", CLASS, FaqActivity.class, null), new DeepLinkEntry("wbg://setting/me", CLASS, MeDetailAcitvity.class, null), new DeepLinkEntry("wbg://setting/notify", CLASS, NotificationSettingActivity.class, null), new DeepLinkEntry("wbg://setting", CLASS, MeInfoActivity.class, null), new DeepLinkEntry("wbg://share/create", CLASS, ShareActivity.class, null), new DeepLinkEntry("wbg://share/detail", CLASS, ShareDetailActivity.class, null), new DeepLinkEntry("wbg://share/praise", CLASS, UnreadCommentListActivity.class, null), new DeepLinkEntry("wbg://share/remind", CLASS, UnreadCommentListActivity.class, null), new DeepLinkEntry("wbg://smwd/list", CLASS, GraphiteEditorListActivity.class, null), new DeepLinkEntry("wbg://task/create", CLASS, TaskActivity.class, null), new DeepLinkEntry("wbg://task/detail", CLASS, TaskDetailActivity.class, null), new DeepLinkEntry("wbg://task/list", CLASS, TaskHomeActivity.class, null), new DeepLinkEntry("wbg://task/lists", CLASS, TaskListNActivity.class, null), new DeepLinkEntry("wbg://vchat/home", CLASS, AgoraMainActivity.class, null), new DeepLinkEntry("wbg://visitPlan/canlendar", CLASS, ODPlanActivity.class, null), new DeepLinkEntry("wbg://visitPlan/create", CLASS, ODPlanNewActivity.class, null), new DeepLinkEntry("wbg://visitPlan/detail", CLASS, ODPlanDetailActivity.class, null), new DeepLinkEntry("wbg://visitPlan/relate", CLASS, ODPlanListActivity.class, null), new DeepLinkEntry("wbg://webactivity", CLASS, WebActivity.class, null), new DeepLinkEntry("wbg://work/searchbytype", CLASS, SearchByTypeActivity.class, null), new DeepLinkEntry("wbg://work/search", CLASS, SearchActivity.class, null), new DeepLinkEntry("wbg://xzwd/list", CLASS, EditorDocumentListActivity.class, null), new DeepLinkEntry("wbg://zcgl/list", CLASS, ZCGLListActivity.class, null)));

    /**
     * Resolves a URI by a linear scan of `entries`, so cost grows with the table size and the
     * first acceptable entry is final. The result is either an element of `entries` itself or
     * null. What counts as a match, including how path segments or query parameters compare, is
     * decided entirely by `DeepLinkEntry.matches`.
     */
    @Override
    public DeepLinkEntry parseUri(String uri) {
        for (DeepLinkEntry entry : entries) {
            // Each entry tests the raw string against its own template; the loop does no trimming,
            // case folding or decoding first. Any normalization therefore has to happen in
            // `matches` or in the caller before this point.
            if (entry.matches(uri)) {
                // Returning on the first hit stops the scan, so later entries are never tested
                // once an earlier one accepts the URI. This is what makes table position, rather
                // than template length or specificity, decide between overlapping routes.
                return entry;
            }
        }
        // Null is the only signal that no template accepted the URI, including when the scheme is
        // not `wbg` or the path is unknown. Callers must check for it before using the result;
        // otherwise an unrecognized link would fail with a null dereference when the target or
        // method is read.
        return null;
    }
}
