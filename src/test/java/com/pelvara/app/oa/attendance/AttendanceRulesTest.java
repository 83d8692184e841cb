/*
 * Checks the conditions under which the attendance screen sends or withholds a punch, reusing
 * AttendanceJobsTest's helpers and coordinates from the same package. Each test signs in and sets
 * up sites, company Wi-Fi or server handlers through standIn.server().on. It then places the
 * device through Device, opens the attendance screen and presses the sign button. Outcomes are
 * read from the latest dialog's text, the kqPunches table and the last recorded punch/do call. A
 * withheld punch is shown by the absence of that call or of a second row.
 */
package com.pelvara.app.oa.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.activity.AttendanceActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * The rules a punch rests on: the site's range, the company's Wi-Fi, the offline punch kept for
 * a later upload, and the server's refusal of a repeated punch.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceRulesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Rule
    public final FieldWatch watch = new FieldWatch();

    @Before
    public void freshProcess() {
        FreshField.reset();
    }

    @Test
    public void aPunchFarFromEverySiteIsRefusedAndNothingIsSent() throws Exception {
        standIn.signIn();
        AttendanceJobsTest.addSite(standIn.server(), "西湖办公室", AttendanceJobsTest.SITE_LAT, AttendanceJobsTest.SITE_LNG, 300);
        // Adding 0.02 degrees of latitude puts the device about 2.2 km north of the site, which
        // the test expects to be out of range.
        Device.fix(AttendanceJobsTest.SITE_LAT + 0.02, AttendanceJobsTest.SITE_LNG);
        AttendanceActivity screen = AttendanceJobsTest.openAttendance();
        screen.findViewById(R.id.signBtn).performClick();
        StandIn.await("the refusal", () -> "不在考勤范围内，无法打卡".equals(AttendanceJobsTest.latestDialogText(R.id.tv_mesg)));
        // The refusal must happen on the phone: no punch/do call may reach the server.
        assertNull(standIn.server().lastCall("GET", "kaoqin/api/punch/do"));
    }

    @Test
    public void onTheCompanyWifiThePunchNeedsNoSiteAndARepeatIsRefused() throws Exception {
        standIn.signIn();
        JsonObject wifi = new JsonObject();
        wifi.addProperty("orgId", AttendanceJobsTest.Account().getOrganizationId());
        wifi.addProperty("name", "Office-5G");
        wifi.addProperty("mac_address", "A4:5E:60:01:02:03");
        standIn.server().insert("kqWifis", wifi);
        // The device reports the MAC in lower case while the server row holds it in upper case,
        // yet the punch must still match.
        Device.wifi("Office-5G", "a4:5e:60:01:02:03");
        AttendanceActivity screen = AttendanceJobsTest.openAttendance();
        // The visible Wi-Fi info is the first sign the connected network was recognised, before
        // any punch is made.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mWifiInfo).getVisibility());

        screen.findViewById(R.id.signBtn).performClick();
        StandIn.await("the punch", () -> !standIn.server().table("kqPunches").isEmpty());
        JsonObject punch = standIn.server().table("kqPunches").get(0);
        assertEquals("A4:5E:60:01:02:03", StandInServer.str(punch, "mac_address"));
        assertEquals("Office-5G", StandInServer.str(punch, "wifi_name"));
        // No site is inserted in this test, so the punch carries no site name.
        assertNull(StandInServer.str(punch, "site_name"));

        // Waits for the button to be enabled again after the first punch before pressing it a
        // second time.
        StandIn.await("the button", () -> screen.findViewById(R.id.signBtn).isEnabled());
        screen.findViewById(R.id.signBtn).performClick();
        StandIn.await("the refusal", () -> "已经打过卡了".equals(AttendanceJobsTest.latestDialogText(R.id.tv_mesg)));
        // The second press gets the repeat refusal, and the table still holds a single punch.
        assertEquals(1, standIn.server().table("kqPunches").size());
    }

    @Test
    public void aPunchTheServerCannotTakeIsKeptAndUploadedLater() throws Exception {
        standIn.signIn();
        AttendanceJobsTest.addSite(standIn.server(), "西湖办公室", AttendanceJobsTest.SITE_LAT, AttendanceJobsTest.SITE_LNG, 300);
        Device.fix(AttendanceJobsTest.SITE_LAT, AttendanceJobsTest.SITE_LNG);
        // Every punch/do call fails with a 500 error, so the first punch cannot be stored
        // directly.
        standIn.server().on("GET", "kaoqin/api/punch/do", call -> {
            throw new StandInServer.Fail("500", "服务暂时不可用");
        });
        AttendanceActivity screen = AttendanceJobsTest.openAttendance();
        screen.findViewById(R.id.signBtn).performClick();
        StandIn.await("the offline punch", () -> "已打卡，考勤结果稍后会在网络较好时上传".equals(AttendanceJobsTest.latestDialogText(R.id.tv_mesg)));
        View upload = screen.findViewById(R.id.result_upload_btn);
        assertEquals(View.VISIBLE, upload.getVisibility());
        // The timestamp the failed call sent, under the query key timestramp, is kept to compare
        // with the uploaded row.
        long punched = Long.parseLong(standIn.server().lastCall("GET", "kaoqin/api/punch/do").query("timestramp"));

        upload.performClick();
        StandIn.await("the upload", () -> !standIn.server().table("kqPunches").isEmpty());
        JsonObject punch = standIn.server().table("kqPunches").get(0);
        // The uploaded punch keeps its original time rather than the time of the upload.
        assertEquals(punched, punch.get("punch_timestamp").getAsLong());
        assertEquals("西湖办公室", StandInServer.str(punch, "site_name"));
        // Once the upload succeeds, the upload button is hidden.
        StandIn.await("the button hidden", () -> upload.getVisibility() == View.GONE);
    }

    @Test
    public void aShiftThatNeedsNeitherGpsNorWifiTakesThePunchWherever() throws Exception {
        standIn.signIn();
        Device.fix(AttendanceJobsTest.SITE_LAT + 0.02, AttendanceJobsTest.SITE_LNG);
        // the company's shift in the mode "5": no site and no Wi-Fi needed, clock-in all day
        standIn.server().on("GET", "kaoqin/api/interval/info_ex", call -> {
            // Local midnight today, in milliseconds. The work hours run from 09:00 to 18:00 after
            // it. The punch window runs from midnight to one second before the next midnight
            // (start + 86 400 000 − 1000), so any time of day falls inside it.
            long start = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            JsonObject info = new JsonObject();
            info.addProperty("start", start + 9 * 3600_000L);
            info.addProperty("stop", start + 18 * 3600_000L);
            info.addProperty("start_begin", start);
            info.addProperty("start_end", start + 24 * 3600_000L - 1000);
            JsonArray types = new JsonArray();
            for (int i = 0; i < 8; i++) {
                types.add("0");
            }
            info.add("interval_type", types);
            JsonObject span = StandInServer.objectOf("wifi_or_gps", "5");
            span.addProperty("code", "0");
            span.addProperty("timestamp", System.currentTimeMillis());
            span.add("time_info", new JsonArray());
            span.getAsJsonArray("time_info").add(info);
            return span;
        });
        // The punch is accepted by echoing its own timestramp back as punch_time.
        standIn.server().on("GET", "kaoqin/api/punch/do", call -> StandInServer.objectOf("punch_time", call.query("timestramp")));
        AttendanceActivity screen = AttendanceJobsTest.openAttendance();
        screen.findViewById(R.id.signBtn).performClick();
        StandIn.await("the result", () -> "打卡成功".equals(AttendanceJobsTest.latestDialogText(R.id.tv_mesg)));
        // The far-away fix is still sent with the punch, so the position is reported even though
        // no range applies.
        assertEquals(AttendanceJobsTest.SITE_LAT + 0.02,
                Double.parseDouble(standIn.server().lastCall("GET", "kaoqin/api/punch/do").query("latitude")), 1e-6);
    }
}
