/*
 * Handles account lifecycle callbacks by tearing down per-user state. Each callback disconnects
 * the MQTTAction singleton and stops MQTTService. The login, company-switch-success and logout
 * paths also cancel schedule alarms and attendance reminders, cancel pending requests under those
 * utilities' tags, and broadcast the logout action. onLogin then reopens user-scoped stores for
 * the account now held by Account. onLogout unregisters vendor push, clears credentials, restarts
 * the app at the splash screen and finishes the activity.
 */
package com.pelvara.app.oa.core.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelvara.app.oa.app.BaiduPushMessageReceiver;
import com.pelvara.app.oa.app.HuaweiPushClient;
import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.app.oa.app.MQTTService;
import com.pelvara.app.oa.attendance.utils.AttendanceAlertUtil;
import com.pelvara.app.oa.calendar.utils.ScheduleAlertUtil;
import com.pelvara.app.oa.calendar.utils.ScheduleDataUtil;
import com.pelvara.app.oa.core.AppConstants;
import com.pelvara.app.oa.core.db.DBHelper;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.outdoor.moudle.attendance.notify.OANotifyManager;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.service.ODLocationService;
import com.pelvara.app.oa.outdoor.moudle.plan.canlendar.ODPlanDataUtil;
import com.pelvara.app.oa.upgrade.UpgradePref;
import com.pelvara.app.oa.work.activity.OASplashActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.HuaweiUtils;
import com.lanritor.contact.ContactDoc;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * @desc 用户登录状态监听器，在登录、登出和切换公司时清理相关的数据和服务
 */
public class UserLoginStatusListener implements Account.LoginStatusListener {

    @Override
    public void onExchangeCompany(Context context) {
        context.stopService(new Intent(context, MQTTService.class));
        MQTTAction.getMQTTActionInstance().disConnect();
    }

    @Override
    public void onExchangeCompanySuccesed(Context context) {
        UpgradePref.setLastRemindTime(0L);

        MQTTAction.getMQTTActionInstance().disConnect();
        ScheduleAlertUtil.getInstance().cancelAlarms();
        PelvaraRestClient.cancelRequests(ScheduleAlertUtil.logTag);
        AttendanceAlertUtil.getInstance().cancelRemindAsync();
        PelvaraRestClient.cancelRequests(AttendanceAlertUtil.TAG);
        HuaweiUtils.setBadgeCount(0);
        context.stopService(new Intent(context, MQTTService.class));
        // The broadcast goes out only after MQTT and the alarm, reminder and request work have
        // been stopped.
        context.sendBroadcast(new Intent(AppConstants.getLogoutAction()));
    }

    @Override
    public void onLogin(Context context) {
        // Global secure preferences are cleared before the new account's key prefix is set below.
        SecurePref.getInstance().clearGlobalPrefs();
        MQTTAction.getMQTTActionInstance().disConnect();
        ScheduleAlertUtil.getInstance().cancelAlarms();
        PelvaraRestClient.cancelRequests(ScheduleAlertUtil.logTag);
        ScheduleDataUtil.getInstance().release();
        AttendanceAlertUtil.getInstance().cancelRemindAsync();
        PelvaraRestClient.cancelRequests(AttendanceAlertUtil.TAG);
        ODPlanDataUtil.getInstance().clearAll();//清空计划
        HybridUtils.clearCookies(context);
        // Request keys are scoped to organizationId_userId of the current account. onLogout sets
        // the prefix back to "".
        PelvaraRestClient.setKeyPrefix(Account.getInstance().getOrganizationId() + "_" + Account.getInstance().getUserId());
        // Only the service stop and the broadcast are guarded, since the calls above already used
        // context.
        if (context != null) {
            context.stopService(new Intent(context, MQTTService.class));
            context.sendBroadcast(new Intent(AppConstants.getLogoutAction()));
        }

        // The database and contact singletons are released so that getInstance reopens them for
        // the new user. A null DBHelper means opening failed, so the user is logged out and shown
        // a toast.
        DBHelper.releaseInstance();
        ContactDoc.resetInstance();
        if (DBHelper.getInstance() == null) {
            Account.doLogout(App.getCurrentActivity());
            App.showToast("数据库初始化失败,应用可能无法使用,请检查手机存储是否已满或是否已赋予微办公写入SD卡权限!");
        }
        //初始化用户联系人数据
        ContactDoc.getInstance();
    }

    @Override
    public void onLogout(Activity activity) {
        // Without an activity nothing is cleared, including the tokens.
        if (activity == null) return;
        //clear push token

        if (DeviceUtil.isMiuiRom()) {
            // Only clearNotification is wrapped in try. An exception from unregisterPush is not
            // caught.
            try {
                MiPushClient.clearNotification(activity);
            } catch (Exception e) {
                PelvaraLog.logException(e);
            }

            MiPushClient.unregisterPush(App.context);
        }

        if (DeviceUtil.isHuaweiRom()) {
            HuaweiPushClient.disconnect();
            NotificationManager m = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, not only push ones.
            m.cancelAll();// clear all notifications
            HuaweiUtils.setBadgeCount(0);
        }

        PelvaraRestClient.clearToken();
        PelvaraRestClient.clearUserId();

        Intent intent = new Intent(activity, OASplashActivity.class);
        // NEW_TASK with CLEAR_TASK clears the existing task and starts the splash screen as the
        // root of a fresh one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);

        activity.stopService(new Intent(activity, MQTTService.class));
        MQTTAction.getMQTTActionInstance().disConnect();
        activity.sendBroadcast(new Intent(AppConstants.getLogoutAction()));
        ScheduleAlertUtil.getInstance().cancelAlarms();
        PelvaraRestClient.cancelRequests(ScheduleAlertUtil.logTag);
        AttendanceAlertUtil.getInstance().cancelRemindAsync();
        PelvaraRestClient.cancelRequests(AttendanceAlertUtil.TAG);
        PelvaraRestClient.setKeyPrefix("");
        // Clearing the flag makes the push token upload again, as setPushType in DeviceUtil also
        // does.
        BaiduPushMessageReceiver.clearTokenUploadFlag();
        DBHelper.releaseInstance();
        ContactDoc.resetInstance();
        // Account.logout runs after DBHelper and ContactDoc have been released.
        Account.getInstance().logout();
        //关闭外勤的所有服务
        ODLocationService.stopService(activity);
        OANotifyManager.getInstance().stopOutdoorService();
        // finish comes last, after the outdoor services are stopped.
        activity.finish();
    }
}
