/*
 * Runs the attendance features end to end under Robolectric. After signIn(), each test seeds the
 * server with sites or Wi-Fi rows and fixes the device position or Wi-Fi through Device. It then
 * opens a screen by intent and polls with StandIn.await until server tables, recorded calls or
 * views change. The static helpers addSite(), Account(), openAttendance() and latestDialogText(),
 * together with the SITE_LAT and SITE_LNG point, are shared with AttendanceRulesTest in the same
 * package. Results are checked on what the server stored or was asked, on scheduled alarms, and on
 * the intents the screens start.
 */
package com.pelvara.app.oa.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.activity.AddKaoQinWifiActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceAlertActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceManagerActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceSettingsActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceSiteCreateOrEditActivity;
import com.pelvara.app.oa.attendance.activity.KaoQinWifiManagerActivity;
import com.pelvara.app.oa.webactivity.AttendanceWebActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StandInServer;

/**
 * The attendance jobs from the app's start against the stand-in. The company's
 * creator is its attendance administrator.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {

    /**
     * The company site that tests offset the device from. An offset of 0.0005 degrees is about 55
     * m north and, at this latitude, about 48 m east.
     */
    static final double SITE_LAT = 30.274100, SITE_LNG = 120.155100;

    @Rule
    public final StandIn standIn = new StandIn();

    @Rule
    public final FieldWatch watch = new FieldWatch();

    @Before
    public void freshProcess() {
        // Runs before every test, after both rules have been applied, so each test starts from the
        // state reset() sets.
        FreshField.reset();
    }

    /**
     * An attendance site of the company, as the administrator adds it.
     */
    static JsonObject addSite(StandInServer server, String name, double lat, double lng, int distance) {
        JsonObject site = new JsonObject();
        // The organisation id comes from the Account singleton, so every caller signs in before
        // adding a site.
        site.addProperty("orgId", Account().getOrganizationId());
        site.addProperty("site", name);
        site.addProperty("latitude", lat);
        site.addProperty("longitude", lng);
        // The tests pass 300 here and expect a fix about 73 m away to be accepted and one about
        // 2.2 km away to be refused.
        site.addProperty("allow_distance", distance);
        return server.insert("kqSites", site);
    }

    static com.pelvara.lib.account.model.Account Account() {
        return com.pelvara.lib.account.model.Account.getInstance();
    }

    static AttendanceActivity openAttendance() {
        AttendanceActivity screen = (AttendanceActivity) StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://kaoqin/sign")));
        // Returns only once the sign button is enabled, which the tests treat as the arrangement
        // having loaded.
        StandIn.await("the arrangement", () -> screen.findViewById(R.id.signBtn).isEnabled());
        return screen;
    }

    static String latestDialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown yet or the dialog lacks the view, so await
        // conditions comparing a literal with equals keep polling instead of throwing.
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void clockingInByGpsAtTheCompanySiteIsRecorded() throws Exception {
        standIn.signIn();
        addSite(standIn.server(), "西湖办公室", SITE_LAT, SITE_LNG, 300);
        // The fix lies 0.0005 degrees north and east of the site, roughly 73 m away in total, so
        // it is near the site.
        Device.fix(SITE_LAT + 0.0005, SITE_LNG + 0.0005);
        AttendanceActivity screen = openAttendance();
        assertEquals("打卡区间", ((TextView) screen.findViewById(R.id.mSignSpanTitle)).getText().toString());

        screen.findViewById(R.id.signBtn).performClick();
        // The punch row appears asynchronously, so the test waits for the kqPunches table before
        // reading its first row.
        StandIn.await("the punch", () -> !standIn.server().table("kqPunches").isEmpty());
        JsonObject punch = standIn.server().table("kqPunches").get(0);
        assertEquals("西湖办公室", StandInServer.str(punch, "site_name"));
        // The stored latitude is the device fix rather than the site's, compared within 1e-6.
        assertEquals(SITE_LAT + 0.0005, Double.parseDouble(StandInServer.str(punch, "latitude")), 1e-6);
        StandIn.await("the result", () -> "打卡成功".equals(latestDialogText(R.id.tv_mesg)));
    }

    @Test
    public void aPunchReminderIsKeptAndRingsBeforeWork() throws Exception {
        standIn.signIn();
        Device.fix(SITE_LAT, SITE_LNG);
        AttendanceActivity attendance = openAttendance();
        // the attendance sync of the work page (OldFragment) when the app comes to the front
        com.pelvara.app.oa.attendance.utils.AttendanceAlertUtil.getInstance().syncAttendance(attendance);
        StandIn.await("the synced login", () -> standIn.server().lastCall("GET", "kaoqin/api/user/getremind") != null);
        Screen.tap(attendance, R.id.remind);
        AttendanceSettingsActivity settings = (AttendanceSettingsActivity) StandIn.open(StandIn.startedBy(attendance));
        // isSuccess is read straight from the activity to know the reminder settings have loaded
        // before they are edited.
        StandIn.await("the reminders", () -> settings.isSuccess);

        ((SwitchCompat) settings.findViewById(R.id.start_work_remind_switch)).setChecked(true);
        settings.findViewById(R.id.start_work_remind_layout).performClick();
        // Calls the list callback directly with position 2 instead of tapping the popup opened by
        // the previous click; position 2 gives the 15-minute choice checked next.
        settings.onItemClick(null, null, 2, 2);
        assertEquals("上班前15分钟提醒", ((TextView) settings.findViewById(R.id.work_remind_text)).getText().toString());
        // The save is only awaited after leaving the screen, so backing out is the step expected
        // to send it.
        settings.onBackPressed();

        StandIn.await("the saved reminder", () -> standIn.server().lastCall("GET", "kaoqin/api/user/changeremind") != null);
        // before_work is sent in milliseconds: 15 minutes is 15 × 60 000 = 900000.
        assertEquals("900000", standIn.server().lastCall("GET", "kaoqin/api/user/changeremind").query("before_work"));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);
        StandIn.await("the alarm", () -> !shadowAlarms.getScheduledAlarms().isEmpty());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.getNextScheduledAlarm();
        java.util.Calendar work = java.util.Calendar.getInstance();
        // Adds the 15 minutes back to the alarm's trigger time. The alarm must fire at 08:45 in
        // the default time zone for this to come to the 09:00 start of work.
        work.setTimeInMillis(alarm.getTriggerAtMs() + 15 * 60_000L);
        assertEquals("09:00", String.format("%02d:%02d", work.get(java.util.Calendar.HOUR_OF_DAY), work.get(java.util.Calendar.MINUTE)));
        // The alarm's PendingIntent must start AttendanceAlertActivity with isStart set to true,
        // and opening that intent must yield an activity.
        Intent ring = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AttendanceAlertActivity.class.getName(), ring.getComponent().getClassName());
        assertTrue(ring.getBooleanExtra("isStart", false));
        assertNotNull(StandIn.open(ring));
    }

    @Test
    public void theStatisticsOpenTheAttendanceSitesPagesSignedIn() throws Exception {
        standIn.signIn();
        Device.fix(SITE_LAT, SITE_LNG);
        AttendanceActivity attendance = openAttendance();
        attendance.findViewById(R.id.mExceptAttend).performClick();
        Activity statistics = StandIn.open(StandIn.startedBy(attendance));
        // Waits for the login data to be cached, then idles the main looper so UI work posted
        // after it has run before the statistics view is checked.
        StandIn.await("the attendance login", () -> com.pelvara.lib.sdk.net.cache.CacheManager.getInstance().getData("cachekey_login") != null);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Screen.watched = statistics;
        TextView daily = Screen.find(statistics.getWindow().getDecorView(), "每日统计");
        // A height above zero shows the entry was laid out, not merely inflated.
        assertTrue("the daily statistics are not shown", daily != null && daily.getHeight() > 0);
        assertTrue(Screen.shows(statistics, "异常记录"));
        Screen.click(statistics, "每日统计");
        Intent web = StandIn.startedBy(statistics);
        assertEquals(AttendanceWebActivity.class.getName(), web.getComponent().getClassName());
        // The address may arrive as the intent's data or inside its extras; the fallback turns the
        // extras bundle into text so both checks search whichever one holds it.
        String url = web.getDataString() != null ? web.getDataString() : String.valueOf(web.getExtras());
        assertTrue(url, url.contains(standIn.server().url() + "kaoqin/h5"));
        // The page address must carry the account's access token as well as the server's kaoqin/h5
        // path.
        assertTrue(url, url.contains(Account().getAccessToken()));
    }

    @Test
    public void theAdministratorAddsTheConnectedWifi() throws Exception {
        standIn.signIn();
        Device.fix(SITE_LAT, SITE_LNG);
        // The MAC is given in lower case and without zero padding.
        Device.wifi("Office-5G", "a4:5e:60:1:2:3");
        Activity manager = StandIn.open(new Intent(RuntimeEnvironment.getApplication(), AttendanceManagerActivity.class)
                .putExtra(AttendanceManagerActivity.SHOW_WIFI_TYPE, AttendanceManagerActivity.ADMIN_WIFI_TYPE));
        Screen.tap(manager, R.id.add);
        AddKaoQinWifiActivity add = (AddKaoQinWifiActivity) StandIn.open(StandIn.startedBy(manager));
        // The Wi-Fi button is pressed only after the attendance login call has reached the server.
        StandIn.await("the attendance login", () -> standIn.server().lastCall("GET", "kaoqin/api/portal/wbg_app") != null);
        add.findViewById(R.id.btn_get_wifi).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The screen shows the MAC normalised: each octet is upper-cased and padded to two digits,
        // so 1:2:3 becomes 01:02:03.
        assertEquals("A4:5E:60:01:02:03", ((TextView) add.findViewById(R.id.tv_mac_adress)).getText().toString());
        add.findViewById(R.id.tv_complete).performClick();

        StandIn.await("the saved Wi-Fi", () -> !standIn.server().table("kqWifis").isEmpty());
        JsonObject wifi = standIn.server().table("kqWifis").get(0);
        // The saved row keeps the normalised MAC, not the raw one the device reported.
        assertEquals("Office-5G", StandInServer.str(wifi, "name"));
        assertEquals("A4:5E:60:01:02:03", StandInServer.str(wifi, "mac_address"));
        // Saving also closes the screen; the test waits for finishing rather than expecting it at
        // once.
        StandIn.await("the screen closed", add::isFinishing);
    }

    @Test
    public void theWifiListIsShownOnceTheAttendanceLoginArrives() throws Exception {
        standIn.signIn();
        JsonObject wifi = new JsonObject();
        wifi.addProperty("orgId", Account().getOrganizationId());
        wifi.addProperty("name", "Office-5G");
        wifi.addProperty("mac_address", "A4:5E:60:01:02:03");
        // Inserted before the screen opens, so the list has exactly one row to show.
        standIn.server().insert("kqWifis", wifi);
        Activity manager = StandIn.open(new Intent(RuntimeEnvironment.getApplication(), KaoQinWifiManagerActivity.class)
                .putExtra(KaoQinWifiManagerActivity.SHOW_WIFI_TYPE, KaoQinWifiManagerActivity.ADMIN_WIFI_TYPE));
        android.support.v7.widget.RecyclerView list = manager.findViewById(R.id.recyclerview);
        // The adapter may still be null before the data arrives, hence the null check before
        // counting the single inserted row.
        StandIn.await("the Wi-Fi list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void theAdministratorAddsASiteWhereThePhoneIs() throws Exception {
        standIn.signIn();
        Device.fix(SITE_LAT, SITE_LNG);
        Activity manager = StandIn.open(new Intent(RuntimeEnvironment.getApplication(), AttendanceManagerActivity.class)
                .putExtra(AttendanceManagerActivity.SHOW_WIFI_TYPE, AttendanceManagerActivity.SHOW_LOCATION));
        Screen.tap(manager, R.id.add);
        AttendanceSiteCreateOrEditActivity create = (AttendanceSiteCreateOrEditActivity) StandIn.open(StandIn.startedBy(manager));
        StandIn.await("the attendance login", () -> standIn.server().lastCall("GET", "kaoqin/api/portal/wbg_app") != null);
        // With the phone fixed at the site, adding a site saves the phone's position. The checks
        // allow 0.01 degrees of error and expect a distance of 300 that the test never enters.
        create.findViewById(R.id.tv_add_site).performClick();

        StandIn.await("the saved site", () -> !standIn.server().table("kqSites").isEmpty());
        JsonObject site = standIn.server().table("kqSites").get(0);
        assertEquals(300, site.get("allow_distance").getAsInt());
        assertEquals(SITE_LAT, site.get("latitude").getAsDouble(), 0.01);
        assertEquals(SITE_LNG, site.get("longitude").getAsDouble(), 0.01);
    }
}
