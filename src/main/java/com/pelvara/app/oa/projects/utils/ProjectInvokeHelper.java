package com.pelvara.app.oa.projects.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.ProjectCalendarActivity;
import com.pelvara.app.oa.projects.ProjectMainActivity;
import com.pelvara.app.oa.projects.TaskDetailActivity;
import com.pelvara.app.oa.projects.TaskListNActivity;
import com.pelvara.app.oa.projects.model.ProjectCalendarParams;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.module.Router;

public class ProjectInvokeHelper {

    /**
     * Returns true when the filter code is 0, 7 or 2. That covers types 1 and 2 and every type
     * that falls through to the default: types 0, 3 and 5 map to 2 and count as backlog, while 4,
     * 6 and 7 map to 1, 3 and -1 and do not.
     */
    public static boolean isBacklogType(int type) {
        return toFilterCode(type) == 0
                || toFilterCode(type) == 7
                || toFilterCode(type) == 2;
    }

    // 将任务列表类型转换为筛选参数
    public static int toFilterCode(int type) {
        // Starting at 2 means any type not listed below, such as 0, 3 or 5, maps to 2. Type 7 is
        // the only one that maps to -1.
        int code = 2;
        switch (type) {
            case 1:
                code = 0;
                break;
            case 2:
                code = 7;
                break;
            case 4:
                code = 1;
                break;
            case 6:
                code = 3;
                break;
            case 7:
                code = -1;
                break;
            default:
                break;
        }
        return code;
    }

    public static void openTaskDetail(Context context, String taskId) {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("id", taskId);
        context.startActivity(intent);
        // Each call records this analytics event as well as starting the detail screen.
        PelvaraAgent.trackEvent("M00098");
    }

    public static void openTaskList(Context context, int mode) {
        Intent intent = new Intent(context, TaskListNActivity.class);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    public static void openTaskListForProject(Context context,
                                              int mode, long projectId) {
        // The project id goes through App.putData under the key projectId instead of an intent
        // extra, so the intent itself carries only mode.
        App.putData("projectId", projectId);
        Intent intent = new Intent(context, TaskListNActivity.class);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    public static void openProjectDetail(String projectId) {
        // TextUtils.isEmpty covers both null and the empty string, and either one shows a toast
        // instead of navigating.
        if (!TextUtils.isEmpty(projectId)) {
            Router.Builder builder = new Router.Builder();
            // Uses the application-wide App.context because this method takes no caller context.
            builder.setContext(App.context);
            builder.setUrl("wbg://project/detail");
            builder.putParam("projectId", projectId);
            builder.open();
        } else {
            App.showToast("项目不存在");
        }
    }

    public static void openProjectMain(Context context) {
        context.startActivity(new Intent(context, ProjectMainActivity.class));
    }

    public static void openProjectApproval(Context context, String projectId) {
        Router.Builder builder = new Router.Builder();
        builder.setContext(context);
        builder.setUrl("wbg://project/approval");
        builder.putParam("projectId", projectId);
        builder.open();
    }

    public static void openChatRoom(Context context, String chatId, boolean isBacklist) {
        Router.Builder builder = new Router.Builder();
        builder.setContext(context);
        builder.setUrl("wbg://chat/chatroom");
        builder.setId(chatId);
        // The flag is sent as the text true or false rather than as a boolean.
        builder.putParam("backlist", isBacklist ? "true" : "false");
        builder.open();
    }

    public static void openContractDetail(Context context, String contractId) {
        // Router.newBuilder(context) takes the place of the separate constructor and setContext
        // steps used elsewhere in this class.
        Router.Builder builder = Router.newBuilder(context);
        builder.setUrl("wbg://project/contract/detail");
        builder.setId(contractId);
        builder.open();
    }

    public static void openContractList(Context context, String projectId, String viewType) {
        Router.Builder builder = Router.newBuilder(context);
        builder.setUrl("wbg://project/contract/list");
        builder.putParam("projectId", projectId);
        builder.putParam("viewType", viewType);
        builder.open();
    }

    public static void openCustomerDetail(Context context, String customerId) {
        Router.Builder builder = Router.newBuilder(context);
        builder.setUrl("wbg://crm/customer/detail");
        builder.setId(customerId);
        builder.open();
    }

    public static void openOutdoorDetail(Context context, String outdoorId) {
        Router.Builder builder = new Router.Builder();
        builder.setContext(context);
        builder.setUrl("wbg://outdoor/detail");
        builder.setId(outdoorId);
        builder.open();
    }

    public static void openUnreadNotify(Context context, String type, String title, boolean unread) {
        Router.Builder builder = new Router.Builder();
        builder.setContext(context);
        builder.setUrl("wbg://notify/unread");
        builder.putParam("type", type);
        builder.putParam("title", title);
        // Unlike the other Router calls here, the unread flag is passed as a boolean value, not
        // converted to a string.
        builder.putParam("unreadOnly", unread);
        builder.open();
    }

    public static void openProjectCalendar(Context context, ProjectCalendarParams params) {
        Intent intent = new Intent(context, ProjectCalendarActivity.class);
        // params reach the calendar screen through App.putData under the key params, not through
        // the intent.
        App.putData("params", params);
        context.startActivity(intent);
    }

    public static void openProjectSearch(Context context, int type) {
        Router.Builder builder = new Router.Builder();
        builder.setContext(context);
        builder.setUrl("wbg://project/search");
        // The type code is sent as a string through String.valueOf, the same way as in
        // openWorkSearchByType.
        builder.putParam("type", String.valueOf(type));
        builder.open();
    }

    public static void openReportDetail(Context context, String reportId) {
        Router.Builder builder = new Router.Builder();
        builder.setContext(context);
        builder.setUrl("wbg://report/detail");
        builder.setId(reportId);
        builder.open();
    }

    public static void openScheduleDetail(Context context, String scheduleId) {
        Router.Builder builder = new Router.Builder();
        builder.setContext(context);
        builder.setUrl("wbg://schedule/detail");
        builder.setId(scheduleId);
        builder.open();
    }

    public static void openWorkSearchByType(Context context, int type) {
        Router.Builder builder = new Router.Builder();
        builder.setContext(context);
        builder.setUrl("wbg://work/searchbytype");
        builder.putParam("type", String.valueOf(type));
        builder.open();
    }

    /**
     * Types 0, 1, 2, 4, 5, 6 and 7 each get their own title. Type 8, type 3 and any other value
     * fall back to task_list_ondo, so every branch replaces the empty starting value.
     */
    public static String getTaskHomeTitle(Context context, int type) {
        String title = "";
        switch (type) {
            case 0:
                // 全部待办
                title = context.getString(R.string.task_home_backlog_all);
                break;
            case 1:
                // 今日待办
                title = context.getString(R.string.task_home_backlog_now);
                break;
            case 2:
                // 最近7天
                title = context.getString(R.string.task_home_recently_7day);
                break;
            case 4:
                // 分配给我的
                title = context.getString(R.string.task_home_allocated_me);
                break;
            case 5:
                // 我创建的
                title = context.getString(R.string.task_home_create_me);
                break;
            case 6:
                // 抄送给我的
                title = context.getString(R.string.task_home_copy_me);
                break;
            case 7:
                // 进行中
                title = context.getString(R.string.task_home_undering);
                break;
            case 8:
                title = context.getString(R.string.task_list_ondo);
                break;
            default:
                title = context.getString(R.string.task_list_ondo);
                break;
        }
        return title;
    }
}
