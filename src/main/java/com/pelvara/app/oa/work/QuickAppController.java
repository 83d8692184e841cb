/*
 * Routes a tapped quick-app entry to the screen or web page that it configures.
 * dispatchQuickEntity is the public entry point. It branches on the entity's module marker, and
 * for generic entries it hands the entity's extend block to openExtend. openExtend tries, in
 * order, code 25, then a schema, an h5 address, a url, a mobile url and finally a module code.
 * Addresses pass through openUrlWithTicket, which first asks the server for a ticket and signature
 * for single-point entries. All members are static and keep no state, and several paths finish
 * later in network callbacks that keep the passed Context.
 */
package com.pelvara.app.oa.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.activity.AgoraMainActivity;
import com.pelvara.app.oa.announce.activity.AnnounceListActivity;
import com.pelvara.app.oa.announce.activity.AnnouncementCreateActivity;
import com.pelvara.app.oa.approval.activity.ApprovalListActivity;
import com.pelvara.app.oa.approval.activity.ApprovalSelectListActivity;
import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.app.oa.approval.activity.ReimburseCreateActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceDayStatistcActivity;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.calendar.activity.ScheduleActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.core.AppConstants;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.schema.RoutePath;
import com.pelvara.app.oa.crm.activity.CRMActivity;
import com.pelvara.app.oa.crm.activity.CreateCrmApprovalActivity;
import com.pelvara.app.oa.crm.activity.CrmContactActivity;
import com.pelvara.app.oa.crm.activity.CrmOpportunityActivity;
import com.pelvara.app.oa.crm.controller.ContactApiController;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.model.PreModel;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.mail.activity.EmailListActivity;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.outdoor.OutdoorModule;
import com.pelvara.app.oa.projects.ProjectActivity;
import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.app.oa.projects.TaskHomeActivity;
import com.pelvara.app.oa.projects.contract.ContractTypeActivity;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.report.activity.ReportListActivity;
import com.pelvara.app.oa.report.templates.ReportCreateActivity;
import com.pelvara.app.oa.report.templates.SelectTemplateActivity;
import com.pelvara.app.oa.report.templates.model.Template;
import com.pelvara.app.oa.share.activity.ShareActivity;
import com.pelvara.app.oa.webactivity.AttendanceWebActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.app.oa.work.activity.OfficeAppActivity;
import com.pelvara.app.oa.work.model.QuickEntity;
import com.pelvara.app.oa.work.model.SinglePointTicket;
import com.pelvara.app.oa.work.model.UrlEntity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.HttpUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.libzxing.CaptureActivity;
import com.lanritor.module.Router;

import java.util.HashMap;
import java.util.Map;

/**
 * 快应用的入口controller
 */
public class QuickAppController {

    /**
     * Runs the create precheck before opening the contact editor. The editor starts only from the
     * success callback, so a failed precheck shows its message as a toast and opens nothing. The
     * callback reads result[0] as the fid and result[1] as the contact id, both cast to String, so
     * they must arrive in that order and type.
     */
    private static void openCrmContact(final Context context) {
        ContactApiController.loadCreatePrecheck(context, 0L, new ContactApiController.OnContactApiCallback() {
            @Override
            public void onResult(Object... result) {
                String fid = (String) result[0];
                String contactId = (String) result[1];
                Intent intent = CrmContactActivity.getIntent(context, fid, contactId);
                context.startActivity(intent);
            }

            @Override
            public void onError(String msg) {
                App.showToast(msg);
            }
        });
    }

    /**
     * Fetches the pre-creation data first and opens the opportunity editor with it on success. The
     * result is cast to PreModel, so a result of any other type throws ClassCastException. On
     * failure the message is shown as a toast using the given context.
     */
    private static void openCrmOpportunity(final Context context) {
        OpportunityApiController.getCreatePre(context, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onSuccess(Object result) {
                PreModel preModel = (PreModel) result;
                Intent intent = CrmOpportunityActivity.getIntent(context, preModel);
                context.startActivity(intent);
            }

            @Override
            public void onFailed(String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the login block for the attendance web pages from the account's stored token and
     * company id, stamps it with the current time, and opens the personal summary page in the
     * attendance web screen.
     */
    private static void openAttendanceSummary(Context context) {
        AttendanceLogin mLoginInfo = new AttendanceLogin();
        mLoginInfo.timestamp = System.currentTimeMillis();
        mLoginInfo.access_token = Account.getInstance().getKaoQinToken();
        mLoginInfo.company_id = Account.getInstance().getKaoQinCompanyId();
        // If either value is null, the method returns without opening anything or showing a
        // message, so the tap has no visible effect.
        if (mLoginInfo.getAccess_token() == null || mLoginInfo.getCompany_id() == null) {
            return;
        }
        String url = AttendanceDayStatistcActivity.spliceH5Url(mLoginInfo, "/summary.html?identity=mine&type=record");
        AttendanceWebActivity.loadUrl(context, url);
    }

    /**
     * 异步拿url，然后再打开界面
     */
    private static void fetchAndOpenUrl(final Context context, final QuickEntity.AppExtend event) {
        // A non-empty h5 address wins. Otherwise the plain url is the endpoint, so an entry with
        // an empty h5 and a set url posts to the url.
        BaseBodyRequest request = PelvaraRestClient.post(TextUtils.isEmpty(event.getH5()) ? event.getUrl() : event.getH5());
        request.body("");
        ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<UrlEntity>>() {
            @Override
            public void onSuccess(WbgResponse<UrlEntity> response) {
                // A missing data block or an empty url ends the flow silently. Otherwise the
                // address returned by the server, not the endpoint, is what gets opened, with the
                // ticket step applied.
                if (response.data == null || TextUtils.isEmpty(response.data.getUrl())) {
                    return;
                }
                openUrlWithTicket(context, event, response.data.getUrl());
            }
        });
    }

    /**
     * Opens the payslip page in the hybrid container and sends the uid and access token as request
     * headers rather than query parameters.
     */
    private static void openPayslip(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("HZUID", SecurePref.getInstance().getUid());
        headers.put("access_token", Account.getInstance().getAccessToken());
        // The production flag picks between two fixed hosts. Both pass the same colour parameters,
        // with the hash sign percent-encoded as %23.
        if (NetConstants.isProduction()) {
            HybridActivity.runActivity(context, "工资条", "https://mobile.oa-platform.example/app/Hrm/index.html?bgColor=%235D75DB&textColor=%23ffffff", headers);
        } else {
            HybridActivity.runActivity(context, "工资条", "http://test01.mobile.oa-platform-test.example/app/Hrm/?bgColor=%235D75DB&textColor=%23ffffff", headers);
        }
    }

    /**
     * Records one analytics event for each extend code from 1 to 13. Any other code, and a null
     * extend, records nothing.
     */
    private static void trackExtendEvent(QuickEntity.AppExtend event) {
        if (event == null) {
            return;
        }
        switch (event.getCode()) {
            case Integer.MIN_VALUE:
                // Recorded by openModuleByCode when the office-app screen is opened.
                break;
            case 1:
                PelvaraAgent.trackEvent("M10113");
                break;
            case 2:
                PelvaraAgent.trackEvent("M10141");
                break;
            case 3:
                PelvaraAgent.trackEvent("M10211");
                break;
            case 4:
                PelvaraAgent.trackEvent("M10233");
                break;
            case 5:
                PelvaraAgent.trackEvent("M10286");
                break;
            case 6:
                PelvaraAgent.trackEvent("M10302");
                break;
            case 7:
                PelvaraAgent.trackEvent("M10303");
                break;
            case 8:
                PelvaraAgent.trackEvent("M10315");
                break;
            case 9:
                PelvaraAgent.trackEvent("M10337");
                break;
            case 10:
                PelvaraAgent.trackEvent("M10338");
                break;
            case 11:
                PelvaraAgent.trackEvent("M10516");
                break;
            case 12:
                PelvaraAgent.trackEvent("M10398");
                break;
            case 13:
                PelvaraAgent.trackEvent("M10523");
                break;
        }
    }

    /**
     * A null entity gets a configuration-error toast. The module marker picks the path.
     * uicomponent tracks the entry and then opens its extend block, guding opens it without
     * tracking, approve opens a reimbursement or general form, report turns the extend block into
     * a template, and other switches on the entity's marker string. An unrecognised module marker
     * does nothing.
     */
    public static void dispatchQuickEntity(Context context, QuickEntity entity) {
        if (entity == null) {
            Toast.makeText(context, "啊哦, 配置出错了, 请联系管理员", Toast.LENGTH_SHORT).show();
            return;
        }
        QuickEntity.AppExtend appExtend = entity.getExtend();
        if (entity.getModuleMarker().equals("uicomponent")) {
            trackExtendEvent(appExtend);
            openExtend(context, appExtend);
        } else if (entity.getModuleMarker().equals("guding")) {
            openExtend(context, appExtend);
        } else if (entity.getModuleMarker().equals("approve")) {
            // Either test selects reimbursement, so an entry named "报销审批" opens the reimbursement
            // form whatever its type. Every other approve entry passes its extend type to the
            // general form.
            if ("报销审批".equals(entity.getName()) || "reimburse".equals(appExtend.getType())) {
                ReimburseCreateActivity.navReimburseCreateActivity(context);
            } else {
                GeneralApprovalActivity.navGeneralApprovalActivity(context, appExtend.getType());
            }
        } else if (entity.getModuleMarker().equals("report")) {
            // Serialises the extend block to JSON and parses it back as a Template, which carries
            // over the fields whose names match in both types.
            Template itemInMacro = (Template) Convert.fromJson(Convert.toJson(appExtend), new TypeToken<Template>() {
            }.getType());
            ReportCreateActivity.runActivity(context, itemInMacro, null, -1);
        } else if (entity.getModuleMarker().equals("other")) {
            String marker = entity.getMarker();
            // An empty marker ends dispatch with no feedback.
            if (TextUtils.isEmpty(marker)) {
                return;
            }
            // Markers are compared one at a time. Two markers share the attendance summary path,
            // and a marker that matches no test opens nothing.
            if (marker.equals("wodekaoqin") || marker.equals("daka")) {
                openAttendanceSummary(context);
            } else if (marker.equals("fawaiqin")) {
                OutdoorModule.openEnter(context);
            } else if (marker.equals("faqishenpi")) {
                context.startActivity(new Intent(context, ApprovalSelectListActivity.class));
            } else if (marker.equals("fahuibao")) {
                SelectTemplateActivity.runActivity(context);
            } else if (marker.equals("saoyisao")) {
                context.startActivity(new Intent(context, CaptureActivity.class));
            } else if (marker.equals("chuangjianrenwu")) {
                TaskActivity.runActivity(context);
            } else if (marker.equals("chuangjianricheng")) {
                ScheduleCreateActivity.runActivity(context, System.currentTimeMillis());
            } else if (marker.equals("fagonggao") || marker.equals("gegonggaoleixing")) {
                AnnouncementCreateActivity.runActivity(context);
            } else if (marker.equals("gongzitiao")) {
                openPayslip(context);
            } else if (marker.equals("fenxiang")) {
                ShareActivity.runActivity(context);
            } else if (marker.equals("tianjiashangji")) {
                openCrmOpportunity(context);
            } else if (marker.equals("tianjiahetongtuikuan")) {
                // The two CRM approval forms differ only in the type string: REFUND here, and DEAL
                // for the record entry below.
                Intent intent = CreateCrmApprovalActivity.buildIntent(context, "REFUND");
                context.startActivity(intent);
            } else if (marker.equals("chuangjianxiangmu")) {
                context.startActivity(ProjectActivity.getIntent(context));
            } else if (marker.equals("tianjiakehu")) {
                CrmPageUtils.openCustomer(context);
            } else if (marker.equals("tianjialianxiren")) {
                openCrmContact(context);
            } else if (marker.equals("tianjiahetong")) {
                ContractTypeActivity.toContractType(context, true);
            } else if (marker.equals("tianjiajilu")) {
                Intent intent = CreateCrmApprovalActivity.buildIntent(context, "DEAL");
                context.startActivity(intent);
            } else if (marker.equals("xiangmu")) {
                // Opens the project module through the schema router rather than a direct intent.
                RoutePath.openSchema("wbg://project");
            } else if (marker.equals("zicanguanli")) {
                // Within the other branch, only this marker goes through tracking and openExtend,
                // like a uicomponent entry.
                trackExtendEvent(appExtend);
                openExtend(context, appExtend);
            }
        }
    }

    /**
     * 根据module code来打开对应的module home
     */
    private static void openModuleByCode(Context context, int code) {
        // Maps a code to a screen and serves as openExtend's last resort. Codes 10 and 14 have no
        // case, so they, like any other unlisted code, open the API base address as a schema.
        switch (code) {
            case Integer.MIN_VALUE:  //officeapp
                // The office-app screen is started for a result with request code 2002, which
                // requires an Activity. With any other Context nothing opens and no event is
                // recorded.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.startActivityForResult(new Intent(context, OfficeAppActivity.class), 2002);
                    PelvaraAgent.trackEvent("M10478");
                }
                break;
            case 1:
                OutdoorModule.openOutdoorHome(context);
                break;
            case 2:
                context.startActivity(new Intent(context, ReportListActivity.class));
                break;
            case 3:
                context.startActivity(new Intent(context, TaskHomeActivity.class));
                break;
            case 4:
                // Without CRM enabled, the customer-manager web page opens instead of the native
                // screen.
                if (Account.getInstance().crmEnabled()) {
                    context.startActivity(new Intent(context, CRMActivity.class));
                } else {
                    WebActivity.navWebActivity(context, AppConstants.getCrmUrl(), context.getString(R.string.customer_manager));
                }
                break;
            case 5:  //schedule
                context.startActivity(new Intent(context, ScheduleActivity.class));
                break;
            case 6:  //approval
                context.startActivity(new Intent(context, ApprovalListActivity.class));
                break;
            case 7:  //announcement
                context.startActivity(new Intent(context, AnnounceListActivity.class));
                break;
            case 8:  //cloud file
                NetDiskModule.getInstance().openNetDisk(context);
                break;
            case 9:  //mail
                EmailListActivity.startActivity(context);
                break;
            case 11:  //attendance
                MapActivity.runAttendanceActivity(context);
                break;
            case 12://项目
                ProjectInvokeHelper.openProjectMain(context);
                break;
            case 13:
                Router.openUrl(context, "wbg://hrm");
                break;
            case 15://电话会议
                // When the account's conference flag is off, a trial web page opens with the
                // access token appended as the at query parameter. Otherwise the native conference
                // screen starts.
                if (!Account.getInstance().agoraEnabled()) {
                    String url = Account.getInstance().getSslHttpUrl() + "web-static/module/vchatTrial.html?at=" + Account.getInstance().getAccessToken();
                    WebActivity.navWebActivity(context, url, "电话会议");
                } else {
                    AgoraMainActivity.runActivity(context);
                }
                break;
            case 16://会议室
                // The page path is appended directly to the mobile URL with no separator inserted.
                HybridActivity.runActivity(context, "", Account.getInstance().getMobileUrl() + "app/Meeting/index.html#/MeetingRoom");
                break;
            default:
                // Unlisted codes fall through to the API base address opened as a schema.
                RoutePath.openSchema(NetConstants.getApiBaseUrl());
                break;
        }
    }

    /**
     * Opens an address, adding single sign-on parameters first when the entry is marked
     * single-point. Non-single-point entries open the address unchanged.
     */
    private static void openUrlWithTicket(final Context context, final QuickEntity.AppExtend item, final String url) {
        if (item.isSinglePoint()) {
            BaseRequest request = PelvaraRestClient.get("security/certification/ticket");
            request.tag(context);
            ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<SinglePointTicket>>() {
                @Override
                public void onError(String msg, String errorCode) {
                    // A failed ticket request still opens the bare address, so the user always
                    // gets a page, just without the credentials.
                    RoutePath.openUrl(url, item.getDisplayTitle(), item.getUseWbgSdk());
                }

                @Override
                public void onSuccess(WbgResponse<SinglePointTicket> response) {
                    if (response.data != null) {
                        String useUrl = url;
                        if (HttpUtils.lacksScheme(url)) {
                            useUrl = "http://" + url;
                        }
                        HashMap<String, String> params = new HashMap<>(2);
                        params.put("ticket", response.data.ticket);
                        params.put("signature", response.data.signature);
                        String directUrl = HttpUtils.appendParams(useUrl, params);
                        RoutePath.openUrl(directUrl, item.getDisplayTitle(), item.getUseWbgSdk());
                    } else {
                        // A success response without data also falls back to the bare address.
                        RoutePath.openUrl(url, item.getDisplayTitle(), item.getUseWbgSdk());
                    }
                }
            });
        } else {
            RoutePath.openUrl(url, item.getDisplayTitle(), item.getUseWbgSdk());
        }
    }

    /**
     * Resolves an extend block to a single destination. Checks run in a fixed order and the first
     * one that applies returns, so an entry with both a schema and a url only ever follows the
     * schema.
     */
    private static void openExtend(Context context, QuickEntity.AppExtend extend) {
        // Code 25 is checked before anything else. Its h5 or url is an endpoint that returns the
        // real address, not a page to open directly.
        if (25 == extend.getCode()) {
            fetchAndOpenUrl(context, extend);
            return;
        }

        if (!TextUtils.isEmpty(extend.getSchema())) {
            String schema = extend.getSchema();
            // The exact sign-in schema opens the native attendance screen instead of going through
            // the router.
            if ("wbg://kaoqin/sign".equals(schema)) {
                context.startActivity(new Intent(context, AttendanceActivity.class));
                return;
            } else if (schema.startsWith("wbg://meeting/list")) {
                schema = schema + "?title=" + extend.getTitle();
            }
            RoutePath.openSchema(schema);
            return;
        }
        // h5, url and then mobileUrl are tried in that order, and each goes through the ticket
        // step.
        if (!TextUtils.isEmpty(extend.getH5())) {
            openUrlWithTicket(context, extend, extend.getH5());
            return;
        }

        if (!TextUtils.isEmpty(extend.getUrl())) {
            openUrlWithTicket(context, extend, extend.getUrl());
            return;
        }
        if (!TextUtils.isEmpty(extend.getMobileUrl())) {
            openUrlWithTicket(context, extend, extend.getMobileUrl());
            return;
        }
        // A code of 0 with no schema or address opens nothing. Any other code goes to the module
        // table.
        if (0 != extend.getCode()) {
            openModuleByCode(context, extend.getCode());
        }
    }
}
