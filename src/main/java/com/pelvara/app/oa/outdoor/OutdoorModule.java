/*
 * Static entry points for opening outdoor screens: the record list, the module home, the
 * registration screen, and registration linked to a RelateModel. Each call passes the Context
 * straight to the target activity's launcher.
 */
package com.pelvara.app.oa.outdoor;

import android.content.Context;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODOutDoorEnterActivity;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorListActivity;

public class OutdoorModule {

    /**
     * 外勤打开列表
     */
    public static void openList(Context context) {
        OutdoorListActivity.runActivity(context);
    }

    /**
     * 打开外勤首页
     */
    public static void openOutdoorHome(Context context) {
        ODModuleActivity.runActivity(context);
    }

    /**
     * 以关联方式打开外勤登记
     */
    public static void openRelate(Context context, RelateModel model) {
        ODOutDoorEnterActivity.runRelateActivity(context, model);
    }

    /**
     * 跳转外勤登记
     */
    public static void openEnter(Context context) {
        ODOutDoorEnterActivity.runActivity(context);
    }
}
