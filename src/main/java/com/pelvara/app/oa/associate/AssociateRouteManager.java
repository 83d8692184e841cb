/*
 * Static helpers that open creation and selection screens for related items. Two of them build a
 * URI from the given ids and origin, then start it for a result under request code 21, so the
 * calling activity gets the outcome in onActivityResult. The others pass a RelateModel, or an id
 * and a model, straight to the target activity's runActivity.
 */
package com.pelvara.app.oa.associate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.app.oa.report.templates.SelectTemplateActivity;

public class AssociateRouteManager {

    public static void openScheduleCreate(Activity activity, String toIds, String from) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Values are joined into the query without encoding, so they must already be URI-safe.
        Uri data = Uri.parse("wbg://schedule/create?toids=" + toIds + "&from=" + from);
        intent.setData(data);
        // Uses the same request code as openTaskCreate, so results from both screens arrive under
        // one code.
        activity.startActivityForResult(intent, 21);
    }

    public static void openTaskCreate(Activity activity, String toIds, String copyIds, String from) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("wbg://task/create?toids=" + toIds + "&copyids=" + copyIds + "&from=" + from);
        intent.setData(data);
        activity.startActivityForResult(intent, 21);
    }

    public static void openTemplateSelect(Context context, RelateModel model) {
        SelectTemplateActivity.runActivity(context, model);
    }

    public static void openScheduleCreateForId(Context context, long id, RelateModel model) {
        ScheduleCreateActivity.runActivity(context, id, model);
    }

    public static void openTaskActivity(Context context, RelateModel relateModel) {
        TaskActivity.runActivity(context, relateModel);
    }

}
