/*
 * Drives the workbench grid of office apps: it loads the saved or default layout sequence, keeps a
 * static cache of its visible items, and decides what a tap on an item opens. onItemClick first
 * records an analytics event, then opens the item by a server-fetched URL (code 25), a schema
 * route, an H5 address, a plain URL, or a native screen chosen by code, in that order of
 * preference. Single-point items first fetch a ticket and signature and append them. saveWorkbench
 * stores the layout and raises a sync flag, which syncWorkbenchUpdate later pushes to the server
 * and clears on success.
 */
package com.pelvara.app.oa.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.activity.AgoraMainActivity;
import com.pelvara.app.oa.announce.activity.AnnounceListActivity;
import com.pelvara.app.oa.approval.activity.ApprovalListActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleActivity;
import com.pelvara.app.oa.core.AppConstants;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.schema.RoutePath;
import com.pelvara.app.oa.crm.activity.CRMActivity;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.mail.activity.EmailListActivity;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.outdoor.OutdoorModule;
import com.pelvara.app.oa.projects.TaskHomeActivity;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.report.activity.ReportListActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.app.oa.work.activity.OfficeAppActivity;
import com.pelvara.app.oa.work.adapter.OfficeAppAdapter;
import com.pelvara.app.oa.work.model.OfficeAppItem;
import com.pelvara.app.oa.work.model.SinglePointTicket;
import com.pelvara.app.oa.work.model.UrlEntity;
import com.pelvara.app.oa.work.model.Workbench;
import com.pelvara.app.oa.work.utils.WorkPreferences;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.HttpUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.module.Router;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkbenchController {

    /**
     * Holds the main-list and more-list items from the last loadWorkbench call; hidden items are
     * never added. containsCode reads it. It stays empty until loadWorkbench runs, and after a
     * stored sequence that fails to parse.
     */
    private static ArrayList<OfficeAppItem> workbenchItems = new ArrayList<>();

    /**
     * Turns the stored sequence into the server's update body by keeping only each item's code.
     * For example, {"mainConsoleComponentList":[{"code":2},{"code":5}]} yields
     * "mainComponentIdList":[2,5]. The more and hidden lists are mapped the same way.
     */
    private static String toComponentIdJson() {
        JSONObject productJson = new JSONObject();
        JSONObject sequenceJson = JSONUtils.toJSONObject(WorkPreferences.getOfficeAppSequence());
        try {
            JSONArray mainArray = JSONUtils.getJSONArray(sequenceJson, "mainConsoleComponentList");
            JSONArray main = new JSONArray();
            for (int i = 0; i < mainArray.length(); i++) {
                main.put(mainArray.getJSONObject(i).getInt("code"));
            }
            productJson.put("mainComponentIdList", main);

            JSONArray more = new JSONArray();
            mainArray = JSONUtils.getJSONArray(sequenceJson, "moreConsoleComponentList");
            for (int i = 0; i < mainArray.length(); i++) {
                more.put(mainArray.getJSONObject(i).getInt("code"));
            }

            productJson.put("moreComponentIdList", more);
            JSONArray hidden = new JSONArray();
            mainArray = JSONUtils.getJSONArray(sequenceJson, "hiddenConsoleComponentList");
            for (int i = 0; i < mainArray.length(); i++) {
                hidden.put(mainArray.getJSONObject(i).getInt("code"));
            }
            productJson.put("hiddenComponentIdList", hidden);
        } catch (JSONException ex) {
            PelvaraLog.error(OfficeAppAdapter.class.getName(), ex.toString());
        }
        return productJson.toString();
    }

    /**
     * Splits mainList in place into supported items, which stay in mainList, and unsupported
     * items, which go into unsupportedList. The method returns unsupportedList itself. For
     * example, main [A, null, B] with B unsupported becomes main [A] and returns [B]. Null items
     * are dropped and logged. If either argument is null, neither list is touched and a new empty
     * list is returned.
     */
    public static List<OfficeAppItem> filterUnsupported(List<OfficeAppItem> mainList,
                                                        List<OfficeAppItem> unsupportedList) {
        if (unsupportedList != null && mainList != null) {
            List<OfficeAppItem> newMainList = new ArrayList<>(mainList);

            // The caller's list is reused as the output, so anything it held before is discarded.
            unsupportedList.clear();
            Iterator<OfficeAppItem> iterator = newMainList.iterator();
            while (iterator.hasNext()) {
                OfficeAppItem item = iterator.next();
                if (item == null) {
                    iterator.remove();
                    PelvaraLog.error("workbench", "null element",
                            new NullPointerException("EmptyElement"));
                } else if (!item.isSupported()) {
                    unsupportedList.add(item);
                    iterator.remove();
                }
            }
            // mainList is refilled rather than replaced, so callers holding the reference see only
            // the kept items, in their original order.
            mainList.clear();
            newMainList.removeAll(unsupportedList);
            mainList.addAll(newMainList);
            return unsupportedList;
        }
        return new ArrayList<>();
    }

    private static String getDefaultSequence(Context context) {
        return context.getResources().getString(R.string.default_app_sequence);
    }

    /**
     * Prefers the locally saved sequence and falls back to the bundled default string when nothing
     * is saved. It returns the parsed Workbench, or null if parsing fails, and rebuilds the item
     * cache as a side effect.
     */
    public static Workbench loadWorkbench(Context context) {
        String json = WorkPreferences.getOfficeAppSequence();
        if (TextUtils.isEmpty(json)) {
            json = getDefaultSequence(context);
        }

        Workbench workbench = Convert.fromJson(json, Workbench.class);
        // The cache is cleared before the null check, so a failed parse leaves it empty, and
        // containsCode then answers true for every code.
        workbenchItems.clear();
        if (workbench != null) {
            CollectionUtils.addAll(workbenchItems, workbench.getMainConsoleComponentList());
            CollectionUtils.addAll(workbenchItems, workbench.getMoreConsoleComponentList());
        }
        return workbench;
    }

    /**
     * Used for code 25, where the item's own address is an endpoint that returns the real page
     * URL. The H5 address is used when set, otherwise the plain URL. The call POSTs an empty body.
     */
    private static void requestAndOpenUrl(final Context context, final OfficeAppItem item) {
        String url = TextUtils.isEmpty(item.getH5()) ? item.getUrl() : item.getH5();
        PostRequest request = PelvaraRestClient.post(url);
        request.body("");
        request.execute(new WbgResponseCallback<WbgResponse<UrlEntity>>() {
            @Override
            public void onSuccess(WbgResponse<UrlEntity> response) {
                // Only the success callback is handled, so an empty answer or a failed request
                // opens nothing.
                if (response.data == null || TextUtils.isEmpty(response.data.getUrl())) {
                    return;
                }
                openItemUrl(context, item, response.data.getUrl());
            }
        });
    }

    /**
     * Maps item codes to the product-version switches: 1 outdoor, 2 report, 3 task, and so on up
     * to 16.
     */
    public static boolean isModuleDisabled(int code) {
        boolean disable = false;
        switch (code) {
            case 1:
                disable = ProductVersionConfig.isOutdoorDisable();
                break;
            case 2:
                disable = ProductVersionConfig.isReportDisable();
                break;
            case 3:
                disable = ProductVersionConfig.isTaskDisable();
                break;
            case 4:
                disable = ProductVersionConfig.isCrmDisable();
                break;
            case 5:
                disable = ProductVersionConfig.isScheduleDisable();
                break;
            case 6:
                disable = ProductVersionConfig.isApprovalDisable();
                break;
            case 7:
                disable = ProductVersionConfig.isAnnounceDisable();
                break;
            case 8:
                disable = ProductVersionConfig.isNetdiskDisable();
                break;
            case 9:
                disable = ProductVersionConfig.isEmailDisable();
                break;
            case 10:
                disable = ProductVersionConfig.isVoteDisable();
                break;
            case 11:
                disable = ProductVersionConfig.isAttendanceDisable();
                break;
            case 12:
                disable = ProductVersionConfig.isProjectDisable();
                break;
            case 13:
                disable = ProductVersionConfig.isHrmDisable();
                break;
            case 15:
                disable = ProductVersionConfig.isAgoraDisable();
                break;
            case 16:
                disable = ProductVersionConfig.isMeetingAssistanceDisable();
                break;
            // Codes without a case, such as 14, 25 or Integer.MIN_VALUE, are never reported as
            // disabled.
            default:
                break;
        }
        return disable;
    }

    /**
     * Answers whether a code appears among the cached main and more items.
     */
    public static boolean containsCode(int code) {
        // An empty cache counts as containing every code, so callers treat the module as present
        // before any workbench is loaded.
        if (workbenchItems.isEmpty()) {
            return true;
        }
        for (OfficeAppItem item : workbenchItems) {
            if (item != null && item.getCode() == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null item only shows a configuration-error toast. Otherwise the method logs the item's
     * analytics event and then dispatches the item as the class overview describes. Navigation for
     * schema and URL items goes through RoutePath; the fallback for items with none of these goes
     * through navigateByCode.
     */
    public static void onItemClick(Context context, OfficeAppItem item) {
        if (item == null) {
            Toast.makeText(context, "啊哦, 配置出错了, 请联系管理员", Toast.LENGTH_SHORT).show();
            return;
        }

        int code = item.getCode();
        // Only the analytics event is chosen here. Codes without a case, such as 15 or 16, record
        // nothing.
        switch (code) {
            case 2:
                PelvaraAgent.onEvent("M10141");
                break;
            case 1:
                PelvaraAgent.onEvent("M10113");
                break;
            case Integer.MIN_VALUE:
                // Recorded by navigateByCode when the office-app screen is opened.
                break;
            case 4:
                PelvaraAgent.onEvent("M10233");
                break;
            case 3:
                PelvaraAgent.onEvent("M10211");
                break;
            case 5:
                PelvaraAgent.onEvent("M10286");
                break;
            case 6:
                PelvaraAgent.onEvent("M10302");
                break;
            case 7:
                PelvaraAgent.onEvent("M10303");
                break;
            case 8:
                PelvaraAgent.onEvent("M10315");
                break;
            case 9:
                PelvaraAgent.onEvent("M10337");
                break;
            case 10:
                PelvaraAgent.onEvent("M10338");
                break;
            case 11:
                PelvaraAgent.onEvent("M10516");
                break;
            case 12:
                PelvaraAgent.onEvent("M10398");
                break;
            case 13:
                PelvaraAgent.onEvent("M10523");
                break;
        }

        // Code 25 bypasses schema and URL handling entirely and asks the server for the address to
        // open.
        if (item.getCode() == 25) {
            requestAndOpenUrl(context, item);
        } else {
            if (!TextUtils.isEmpty(item.getSchema())) {
                String route = item.getSchema();
                // The attendance sign-in route opens the attendance screen directly
                if ("wbg://kaoqin/sign".equals(route)) {
                    context.startActivity(new Intent(context, AttendanceActivity.class));
                    // Returning here skips the title suffix and the single-point ticket below for
                    // this route.
                    return;
                }

                // The meeting list receives the item title as a query parameter. The title is
                // concatenated as is.
                if (route.startsWith("wbg://meeting/list")) {
                    route = route + "?title=" + item.getTitle();
                }
                // Any route ending in that suffix is replaced by the fixed list route, dropping
                // whatever came before it.
                if (route.endsWith("zcgl")) {
                    route = "wbg://zcgl/list";
                }

                // finalRoute exists because the callback can only capture an effectively final
                // variable, while route may have been reassigned above.
                if (item.isSinglePoint()) {
                    GetRequest request = PelvaraRestClient.get("security/certification/ticket");
                    request.tag(context);
                    final String finalRoute = route;
                    request.execute(new WbgResponseCallback<WbgResponse<SinglePointTicket>>() {
                        @Override
                        public void onSuccess(WbgResponse<SinglePointTicket> response) {
                            if (response.data != null) {
                                String routePath = finalRoute + (finalRoute.contains("?") ? "&" : "?") +
                                        "ticket=" + response.data.ticket +
                                        "&signature=" + response.data.signature;
                                RoutePath.routeWithTitle(routePath, item.getDisplayTitle());
                            } else {
                                RoutePath.routeWithTitle(finalRoute, item.getDisplayTitle());
                            }
                        }

                        @Override
                        public void onError(String code, String error) {
                            // A failed ticket request still opens the route, just without
                            // credentials.
                            RoutePath.routeWithTitle(finalRoute, item.getDisplayTitle());
                        }
                    });
                } else {
                    RoutePath.routeWithTitle(route, item.getDisplayTitle());
                }
            } else if (!TextUtils.isEmpty(item.getH5())) {
                // When both are set, the H5 address takes precedence over the plain URL.
                openItemUrl(context, item, item.getH5());
            } else if (!TextUtils.isEmpty(item.getUrl())) {
                openItemUrl(context, item, item.getUrl());
            } else {
                // Reached only when the item has no schema, H5 address or URL.
                navigateByCode(context, item.getCode());
            }
        }
    }

    /**
     * Opens the native screen for a workbench code. Integer.MIN_VALUE is the entry that opens the
     * office-app editing screen. Codes without a case, such as 10, fall to the default branch.
     */
    private static void navigateByCode(Context context, int itemCode) {
        switch (itemCode) {
            case 5:
                context.startActivity(new Intent(context, ScheduleActivity.class));
                break;
            case 2:
                context.startActivity(new Intent(context, ReportListActivity.class));
                break;
            case 1:
                OutdoorModule.openOutdoorHome(context);
                break;

            case 3:
                context.startActivity(new Intent(context, TaskHomeActivity.class));
                break;
            case 4:
                // CRM opens natively only when the account has it enabled; otherwise a web page
                // with the customer-manager title is shown.
                if (Account.getInstance().crmEnabled()) {
                    context.startActivity(new Intent(context, CRMActivity.class));
                } else {
                    WebActivity.navWebActivity(context, AppConstants.getCrmUrl(),
                            context.getString(R.string.customer_manager));
                }
                break;
            case 6:
                context.startActivity(new Intent(context, ApprovalListActivity.class));
                break;
            case 11:
                MapActivity.runAttendanceActivity(context);
                break;
            case 15:
                // Without the agora feature, a trial web page with the account's access token is
                // shown instead of the native screen.
                if (!Account.getInstance().agoraEnabled()) {
                    WebActivity.navWebActivity(context, Account.getInstance().getSslHttpUrl() + "web-static/module/vchatTrial.html?at=" +
                            Account.getInstance().getAccessToken(), "电话会议");
                } else {
                    AgoraMainActivity.runActivity(context);
                }
                break;
            case 12:
                ProjectInvokeHelper.openProjectMain(context);
                break;
            case 8:
                NetDiskModule.instance().openNetDisk(context);
                break;
            case 13:
                Router.openUrl(context, "wbg://hrm");
                break;
            case Integer.MIN_VALUE:
                // startActivityForResult needs an Activity, so with any other Context nothing
                // opens and no event is recorded.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(new Intent(context, OfficeAppActivity.class), 2002);
                    PelvaraAgent.onEvent("M10478");
                }
                break;
            case 7:
                context.startActivity(new Intent(context, AnnounceListActivity.class));
                break;
            case 9:
                EmailListActivity.startActivity(context);
                break;
            case 16:
                HybridActivity.runActivity(context, "", Account.getInstance().getMobileUrl() + "app/Meeting/index.html#/MeetingRoom");
                break;
            default:
                // Unmatched codes route to the API base URL.
                RoutePath.route(NetConstants.getApiBaseUrl());
        }
    }

    /**
     * Opens a URL with the item's display title and SDK flag. Single-point items first fetch a
     * ticket, exactly like the schema branch of onItemClick, but here the parameters are merged by
     * HttpUtils.
     */
    private static void openItemUrl(Context context, final OfficeAppItem item, final String url) {
        if (item.isSinglePoint()) {
            GetRequest request = PelvaraRestClient.get("security/certification/ticket");
            request.tag(context);
            request.execute(new WbgResponseCallback<WbgResponse<SinglePointTicket>>() {
                @Override
                public void onSuccess(WbgResponse<SinglePointTicket> response) {
                    if (response.data != null) {
                        String originUrl = url;
                        // A scheme is added only on the ticket path, because appendParams works on
                        // the full URL. The fallback paths below pass the URL through unchanged.
                        if (HttpUtils.lacksScheme(originUrl)) {
                            originUrl = "http://" + originUrl;
                        }
                        HashMap<String, String> params = new HashMap<>(2);
                        params.put("ticket", response.data.ticket);
                        params.put("signature", response.data.signature);
                        String newUrl = HttpUtils.appendParams(originUrl,
                                params);
                        RoutePath.routeUrl(newUrl, item.getDisplayTitle(), item.getUseWbgSdk());
                    } else {
                        RoutePath.routeUrl(url, item.getDisplayTitle(), item.getUseWbgSdk());
                    }
                }

                @Override
                public void onError(String code, String error) {
                    // Errors fall back to opening the URL without credentials.
                    RoutePath.routeUrl(url, item.getDisplayTitle(), item.getUseWbgSdk());
                }
            });
        } else {
            RoutePath.routeUrl(url, item.getDisplayTitle(), item.getUseWbgSdk());
        }
    }

    /**
     * Serializes the layout and stores it locally. It only marks the sequence as needing sync; the
     * upload itself happens in syncWorkbenchUpdate.
     */
    public static void saveWorkbench(Workbench workbench) {
        String jsonStr = Convert.toJson(workbench);
        // Skip saving when the serialized sequence is not valid JSON
        if (JSONUtils.toJSONObject(jsonStr) == null) {
            return;
        }
        PelvaraLog.debug("sequence save to loc =>", jsonStr);
        WorkPreferences.setOfficeAppSequence(jsonStr);
        // The flag stays raised until the server confirms, so an unsent or failed update is
        // retried on the next syncWorkbenchUpdate call.
        WorkPreferences.setSynchronizeAppSequence(true);
    }

    /**
     * Shows the item's remote icon when it has one and falls back to the bundled drawable for its
     * code.
     */
    public static void loadIcon(@NonNull final SimpleDraweeView view,
                                @NonNull OfficeAppItem item) {
        // Computed up front so the failure callback can reuse the same fallback drawable.
        final int iconRes = getIconRes(item.getCode());
        if (!TextUtils.isEmpty(item.getIcon())) {
            BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {

                @Override
                public void onFinalImageSet(
                        final String id,
                        final ImageInfo imageInfo,
                        Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    FLog.d("WorkbenchController", "onFinalImageSet");
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    FLog.e("WorkbenchController", "onFailure");
                    view.setImageURI(Uri.parse("res://" + App.context.getPackageName() + "/" + iconRes));
                }
            };

            // Passing the old controller lets Fresco reuse it when the view is recycled in a list.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(item.getIcon())
                    .setOldController(view.getController())
                    .setControllerListener(listener)
                    .build();
            view.setController(controller);
        } else {
            view.setImageURI(Uri.parse("res://" + App.context.getPackageName() + "/" + iconRes));
        }
    }

    /**
     * Does nothing unless saveWorkbench has raised the sync flag. Otherwise it PUTs the code-only
     * body built by toComponentIdJson.
     */
    public static void syncWorkbenchUpdate() {
        if (WorkPreferences.isSynchronizeAppSequence()) {
            PutRequest request = PelvaraRestClient.put("workbench/update");
            request.body(toComponentIdJson());
            request.execute(new WbgResponseCallback<WbgResponse<Integer>>() {
                @Override
                public void onSuccess(WbgResponse<Integer> response) {
                    // Only a data value of 0 counts as success. Any other value, a null value, or
                    // a failed request leaves the flag set for a later retry.
                    if (response.data != null && response.data == 0) {
                        WorkPreferences.setSynchronizeAppSequence(false);
                    }
                }
            });
        }
    }

    /**
     * Picks the bundled icon for a code. Integer.MIN_VALUE gets the add icon.
     */
    public static int getIconRes(int code) {
        int iconRes;
        switch (code) {
            case Integer.MIN_VALUE:
                iconRes = R.drawable.icon_add_workbench;
                break;
            case 1:
                iconRes = R.drawable.icon_outdoor_workbench;
                break;
            case 4:
                iconRes = R.drawable.icon_crm_workbench;
                break;

            case 2:
                iconRes = R.drawable.icon_report_workbench;
                break;
            case 3:
                iconRes = R.drawable.icon_task_workbench;
                break;
            case 5:
                iconRes = R.drawable.icon_schedule_workbench;
                break;
            case 6:
                iconRes = R.drawable.icon_approval_workbench;
                break;
            case 15:
                iconRes = R.drawable.icon_agora_workbench;
                break;
            case 12:
                iconRes = R.drawable.icon_project_workbench;
                break;
            case 7:
                iconRes = R.drawable.icon_announcement_workbench;
                break;
            case 8:
                iconRes = R.drawable.icon_netdisk_workbench;
                break;
            case 9:
                iconRes = R.drawable.icon_email_workbench;
                break;
            case 10:
                iconRes = R.drawable.icon_vote_workbench;
                break;
            case 11:
                iconRes = R.drawable.icon_attendance_workbench;
                break;
            case 13:
                iconRes = R.drawable.icon_hrm_workbench;
                break;
            case 16:
                iconRes = R.drawable.icon_meeting_assitant_workbench;
                break;
            // Unknown codes, including 25, get the default icon.
            default:
                iconRes = R.drawable.icon_default_workbench;
                break;
        }
        return iconRes;
    }
}
