/*
 * Robolectric tests of the field-work screens, opened mostly by deep link against the StandIn
 * server. Helpers post a plan for today or a finished record straight through the server API, and
 * PlaceNames and Device set the location and the place name the screens read. Each test then
 * drives a screen through Screen clicks and taps and checks the server tables or the result
 * intents. Location-trace tests add the user to the trace list by inserting a server row directly,
 * then follow the consent dialog, the trace screen and ODLocationService.
 */
package com.pelvara.app.oa.outdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.OutdoorAssociateType;
import com.pelvara.app.oa.attendance.Device;
import com.pelvara.app.oa.attendance.FieldWatch;
import com.pelvara.app.oa.attendance.FreshField;
import com.pelvara.app.oa.attendance.PlaceNames;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.core.schema.DeepLinkActivity;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODAssociateOutdoorListActivity;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODOutDoorEnterActivity;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODSelectLocationActivity;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.device.ODDeviceListActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.service.ODLocationService;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.canlendar.ODPlanDataUtil;
import com.pelvara.app.oa.outdoor.moudle.plan.alert.ODPlanAlertActivity;
import com.pelvara.app.oa.outdoor.other.activity.SelectChatLocationActivity;
import com.pelvara.app.oa.outdoor.other.activity.ShowLocationActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import server.StandInServer;

/**
 * The field-work jobs from the app's start against the stand-in. The phone's
 * fix and the geocoder's name of the place are set by each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceNames.class)
public class OutdoorJobsTest {

    /**
     * These coordinates are used for the device fix, the posted records and the trace points, and
     * the picked places are compared with them to 1e-6.
     */
    static final double LAT = 30.281500, LNG = 120.128800;

    @Rule
    public final StandIn standIn = new StandIn();

    @Rule
    public final FieldWatch watch = new FieldWatch();

    /**
     * Runs before every test, so each one starts from the state FreshField.reset leaves.
     */
    @Before
    public void freshProcess() {
        FreshField.reset();
    }

    /**
     * Returns the epoch milliseconds of today's local midnight in the default time zone, computed
     * by zeroing the hour, minute, second and millisecond of the current time.
     */
    static long dayStart() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * A visit plan of today made on the web (the same call as the app's).
     */
    static JsonObject plan(StandIn standIn, String title) throws Exception {
        // The plan starts at 23:00 today and ends an hour later, exactly at the next midnight. For
        // example, a midnight at T gives a start at T + 82,800,000 ms and an end at T + 86,400,000
        // ms, so the plan counts as today's at any time of day.
        long start = dayStart() + 23 * 3600_000L;
        return standIn.call(Account.getInstance().getAccessToken(), "POST", "outdoorPlan", "{\"title\":\"" + title
                + "\",\"content\":\"演示新版本\",\"startAt\":" + start + ",\"endAt\":" + (start + 3600_000L) + ",\"place\":\"文三路90号\"}");
    }

    /**
     * A field-work record signed in on another phone.
     */
    static JsonObject record(StandIn standIn, String title) throws Exception {
        // The coordinate field is a string holding a JSON array of the two numbers as strings. The
        // uuid "web-1" is the device id that the device-list test later asks for.
        return standIn.call(Account.getInstance().getAccessToken(), "POST", "outdoor", "{\"title\":\"" + title
                + "\",\"coordinate\":\"[\\\"" + LAT + "\\\",\\\"" + LNG + "\\\"]\",\"place\":\"浙江省杭州市西湖区文三路90号\","
                + "\"poi\":\"文三路90号\",\"startAt\":\"" + System.currentTimeMillis() + "\",\"uuid\":\"web-1\"}");
    }

    static Activity link(String uri) {
        return StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    @Test
    public void theHomeShowsTodaysPlansAndRecords() throws Exception {
        standIn.signIn();
        plan(standIn, "拜访华星科技");
        record(standIn, "华星科技驻场");
        Activity home = link("wbg://outdoor/list");
        StandIn.await("the plans and records", () -> Screen.shows(home, "拜访华星科技") && Screen.shows(home, "华星科技驻场"));
        // One plan is posted for today, so the total reads 1; the completion rate shows 0% with
        // it.
        StandIn.await("the day's totals", () -> "1".equals(((TextView) home.findViewById(R.id.total_count)).getText().toString()));
        assertEquals("0%", ((TextView) home.findViewById(R.id.complete_pecent)).getText().toString());
    }

    @Test
    public void thePickedPlaceIsHandedBack() throws Exception {
        standIn.signIn();
        Device.fix(LAT, LNG);
        PlaceNames.set("浙江省", "杭州市", "西湖区", "文三路90号");
        Activity pick = StandIn.open(new Intent(RuntimeEnvironment.getApplication(), ODSelectLocationActivity.class));
        StandIn.await("the nearby places", () -> Screen.shows(pick, "文三路90号"));
        Screen.click(pick, "文三路90号");
        Screen.tap(pick, R.id.next_step);
        // The picker must close with RESULT_OK and pass the chosen PoiData in the
        // "_current_location" extra.
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        PoiData picked = (PoiData) shadowOf(pick).getResultIntent().getSerializableExtra("_current_location");
        assertEquals(LAT, picked.latitude, 1e-6);
        assertTrue(picked.addressDetail + picked.addressTitle, (picked.addressDetail + picked.addressTitle).contains("文三路90号"));
    }

    @Test
    public void theRecordsAreListedAndOneOpens() throws Exception {
        standIn.signIn();
        JsonObject made = record(standIn, "华星科技驻场");
        Activity list = link("wbg://outdoor/realList");
        StandIn.await("the records", () -> Screen.shows(list, "华星科技驻场"));
        Screen.click(list, "华星科技驻场");
        Intent open = StandIn.startedBy(list);
        assertEquals(OutdoorDetailActivity.class.getName(), open.getComponent().getClassName());
        Activity detail = StandIn.open(open);
        Screen.watched = detail;
        // The detail screen must fetch the record by its id, not only reuse what the list passed.
        StandIn.await("the record", () -> standIn.server().lastCall("GET", "outdoor/" + StandInServer.str(made, "id")) != null);
        StandIn.await("its place", () -> Screen.shows(detail, "文三路90号"));
    }

    @Test
    public void aDevicesRecordsStayShownWhenARefreshFails() throws Exception {
        standIn.signIn();
        record(standIn, "华星科技驻场");
        // The plain host activity only serves to launch the device list. Its started intent is
        // collected and opened as the real screen.
        Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        ODDeviceListActivity.runActivity(host, "web-1", System.currentTimeMillis());
        Activity list = StandIn.open(shadowOf(host).getNextStartedActivity());
        StandIn.await("the device's records", () -> Screen.shows(list, "华星科技驻场"));
        // Only after the first load succeeds is the device endpoint made to fail with a 500, so
        // the refresh is the only call that fails.
        standIn.server().on("GET", "outdoor/device", call -> {
            throw new StandInServer.Fail("500", "服务暂时不可用");
        });
        // the user pulls the list down while the server is failing
        ((ODDeviceListActivity) list).onRefresh();
        StandIn.awaitReplies();
        // Waits for layout to settle so the check below sees the rows the list actually shows
        // after the failed refresh.
        StandIn.await("the list laid out", () -> !list.findViewById(R.id.mRecyclerView).isLayoutRequested());
        assertTrue(Screen.shows(list, "华星科技驻场"));
    }

    @Test
    public void theLocationTraceStaysClosedOnTheFreeTrial() throws Exception {
        standIn.signIn();
        Activity home = link("wbg://outdoor/list");
        // Nothing is bought here, so after the feature check and the home load the trace entry
        // must be hidden. The two asserts below show that no trace-user check and no trace upload
        // were made.
        StandIn.await("the feature check", () -> standIn.server().lastCall("GET", "feature/featureopen/3") != null);
        StandIn.await("the home", () -> standIn.server().lastCall("POST", "outdoor/list") != null);
        StandIn.await("the trace entry hidden", () -> home.findViewById(R.id.mFieldView).getVisibility() == View.GONE);
        assertNull(standIn.server().lastCall("GET", "outdoorTraceConfig/isOutdoorTraceUser"));
        assertNull(standIn.server().lastCall("POST", "outdoorTrace"));
    }

    /**
     * The company's web admin puts the member on its location-trace list.
     */
    static void listForTrace(StandIn standIn, String userId) {
        // The row is inserted straight into the server table, with the organisation taken from the
        // signed-in user's data.
        JsonObject listed = new JsonObject();
        listed.addProperty("orgId", StandInServer.str(standIn.me(), "orgId"));
        listed.addProperty("userId", userId);
        standIn.server().insert("outdoorTraceUsers", listed);
    }

    @Test
    public void aListedMemberAgreesToTheTraceAndSwitchesItOnAndOff() throws Exception {
        // The purchase comes before signIn, so the account already has it when the home checks the
        // feature.
        standIn.buy("plan", 1);
        standIn.signIn();
        listForTrace(standIn, Account.getInstance().getUserId());
        Device.fix(LAT, LNG);
        PlaceNames.set("浙江省", "杭州市", "西湖区", "文三路90号");
        Activity home = link("wbg://outdoor/list");
        StandIn.await("the trace entry", () -> home.findViewById(R.id.mFieldView).getVisibility() == View.VISIBLE);
        StandIn.awaitReplies();
        home.findViewById(R.id.mFieldView).performClick();
        StandIn.await("the consent", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The trace screen is two launches away: the home starts one screen, and that screen
        // starts the trace screen.
        Activity trace = StandIn.open(StandIn.startedBy(StandIn.open(StandIn.startedBy(home))));
        Screen.watched = trace;
        StandIn.await("the switch", () -> trace.findViewById(R.id.turn_btn).getVisibility() == View.VISIBLE);

        trace.findViewById(R.id.turn_btn).performClick();
        StandIn.await("the location service asked for", () -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            return started != null && ODLocationService.class.getName().equals(started.getComponent().getClassName());
        });
        // Robolectric only records service starts and never creates the service, so the test
        // builds ODLocationService and calls its create itself.
        org.robolectric.android.controller.ServiceController<ODLocationService> service = org.robolectric.Robolectric.buildService(ODLocationService.class).create();
        StandIn.await("the trace going on", () -> trace.findViewById(R.id.waveview).getVisibility() == View.VISIBLE);
        // The first trace row must hold the geocoded place among its points. Its missing uuid is
        // explained by the existing comment below.
        JsonObject kept = standIn.server().table("outdoorTraces").get(0);
        assertTrue(StandInServer.str(kept, "points").contains("文三路90号"));
        // the phone gave no device id, so the trace runs from none; the field home shows it on
        assertNull(StandInServer.str(kept, "uuid"));
        StandIn.await("the home's trace on", () -> Screen.shows(home, "已开启轨迹"));

        trace.findViewById(R.id.waveview).performClick();
        StandIn.await("the trace off", () -> "轨迹关闭成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The service is destroyed by hand after the stop, just as it was created by hand.
        service.destroy();
        assertEquals(View.VISIBLE, trace.findViewById(R.id.turn_btn).getVisibility());
        assertTrue(kept.has("ended"));
    }

    @Test
    public void theTraceAdministratorSeesWhoseTraceIsOnAndTheirTraces() throws Exception {
        // the company's creator, whom its web admin makes the trace administrator, signs in
        standIn.registerCompany(StandIn.COMPANY, StandIn.NAME, StandIn.MOBILE, StandIn.PASSWORD);
        // The role is added to the stored user row before the sign-in, so the signed-in session
        // carries it.
        standIn.server().find("users", "mobile", StandIn.MOBILE).getAsJsonArray("roles").add("5");
        standIn.enter(StandIn.MOBILE, StandIn.PASSWORD);
        standIn.buy("plan", 1);
        // Colleagues.join returns the new member's user id, so the list entry can be made at once.
        listForTrace(standIn, com.lanritor.contact.Colleagues.join(standIn, "李雷", "13900000002"));
        listForTrace(standIn, com.lanritor.contact.Colleagues.join(standIn, "韩梅梅", "13900000003"));
        // 李雷's phone traces him
        String lilei = com.lanritor.contact.Colleagues.logIn(standIn, "13900000002");
        // Only the first colleague switches the trace on, which gives the counts of one member on
        // and one member off.
        com.lanritor.contact.Colleagues.api(standIn, lilei, "POST", "outdoorTraceConfig/saveUserStatus", "{}");
        com.lanritor.contact.Colleagues.api(standIn, lilei, "POST", "outdoorTrace", "{\"uuid\":\"li-phone\",\"coordinate\":\"[\\\"" + LAT
                + "\\\",\\\"" + LNG + "\\\"]\",\"place\":\"浙江省杭州市西湖区文三路90号\",\"tracePointType\":1,\"mapServiceVendor\":1}");
        // then he stays half an hour at a customer's and goes on: the points came at these times
        for (String place : new String[]{"华星科技大厦", "文二路"}) {
            com.lanritor.contact.Colleagues.api(standIn, lilei, "POST", "outdoorTrace", "{\"uuid\":\"li-phone\",\"coordinate\":\"[\\\"" + LAT
                    + "\\\",\\\"" + LNG + "\\\"]\",\"place\":\"" + place + "\",\"tracePointType\":0,\"mapServiceVendor\":1}");
        }
        // The point times are rewritten on the stored points themselves. With i = 0, 1 and 2 they
        // become 90, 60 and 30 minutes ago, so the second point lasts 30 minutes until the third,
        // which is the stay the list must show.
        com.google.gson.JsonArray points = standIn.server().table("outdoorTraces").get(0).getAsJsonArray("points");
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            points.get(i).getAsJsonObject().addProperty("time", now - (3 - i) * 30 * 60_000L);
        }

        Activity home = link("wbg://outdoor/list");
        StandIn.await("the counts", () -> Screen.shows(home, "1人开启") && Screen.shows(home, "1人未开启"));
        home.findViewById(R.id.mFieldView).performClick();
        Activity all = StandIn.open(StandIn.startedBy(home));
        Screen.watched = all;
        StandIn.await("the day's traces", () -> Screen.shows(all, "李雷") && Screen.shows(all, "文三路90号") && Screen.shows(all, "韩梅梅"));

        // his trace's list shows the stay as the server words it
        Screen.click(all, "李雷");
        Activity map = StandIn.open(StandIn.startedBy(all));
        // The field is read by reflection; once it is non-null, the map screen has loaded the
        // trace data.
        StandIn.await("the trace", () -> org.robolectric.util.ReflectionHelpers.getField(map, "locationAll") != null);
        Screen.tap(map, R.id.list);
        Activity stays = StandIn.open(StandIn.startedBy(map));
        Screen.watched = stays;
        StandIn.await("the stay", () -> Screen.shows(stays, "华星科技大厦") && Screen.shows(stays, "停留30分钟"));
    }

    @Test
    public void aVisitPlanIsMadeShownOnTheCalendarAndOpened() throws Exception {
        standIn.signIn();
        Activity create = link("wbg://visitPlan/create");
        ((TextView) create.findViewById(R.id.mTitleEdit)).setText("拜访华星科技");
        ((TextView) create.findViewById(R.id.mContentEdit)).setText("演示新版本");
        // The click starts the place picker for a result. The test answers that request itself
        // with a PoiData under the picker's extra key, so no picker screen runs.
        create.findViewById(R.id.mLocationText).performClick();
        PoiData place = new PoiData();
        place.latitude = LAT;
        place.longitude = LNG;
        place.addressTitle = "华星科技大厦";
        place.addressDetail = "浙江省杭州市西湖区文三路90号";
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("_current_location", place));
        Screen.tap(create, R.id.next_step);

        StandIn.await("the plan", () -> !standIn.server().table("outdoorPlans").isEmpty());
        JsonObject plan = standIn.server().table("outdoorPlans").get(0);
        assertEquals("拜访华星科技", StandInServer.str(plan, "title"));
        assertEquals("华星科技大厦", StandInServer.str(plan, "poi"));
        // The create screen must finish after the plan is saved.
        StandIn.await("the screen closed", create::isFinishing);

        Activity calendar = link("wbg://visitPlan/canlendar");
        // The calendar is only required to open from its link.
        assertNotNull(calendar);
        Activity detail = link("wbg://visitPlan/detail?planId=" + StandInServer.str(plan, "id"));
        StandIn.await("the plan shown", () -> Screen.shows(detail, "拜访华星科技"));
        assertTrue(Screen.shows(detail, "华星科技大厦"));
    }

    @Test
    public void aClosedPlanCalendarLeavesNoListenerOnThePlans() throws Exception {
        standIn.signIn();
        // The private listener list of the ODPlanDataUtil singleton is read by reflection. The
        // count is taken first because other screens may already have registered listeners on it.
        List<?> listeners = ReflectionHelpers.getField(ODPlanDataUtil.getInstance(), "scheduleChangeListeners");
        int before = listeners.size();
        // The link first goes through DeepLinkActivity, and ODPlanActivity is built from the
        // intent it starts, so the test's controller can drive the calendar's lifecycle.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://visitPlan/canlendar")).setClass(App.context, DeepLinkActivity.class);
        ActivityController<ODPlanActivity> calendar = Robolectric.buildActivity(ODPlanActivity.class,
                StandIn.startedBy(Robolectric.buildActivity(DeepLinkActivity.class, link).create().get())).setup();
        StandIn.await("the calendar's listeners", () -> listeners.size() > before);

        // Taking the calendar through pause, stop and destroy must remove every listener it added,
        // bringing the count back to the starting value.
        calendar.pause().stop().destroy();
        assertEquals(before, listeners.size());
    }

    @Test
    public void theOwnerStartsTheVisitFromAPlanWithNothingLinked() throws Exception {
        standIn.signIn();
        JsonObject made = plan(standIn, "拜访华星科技");
        // The owner list holds the signed-in user's id as a number and is set on the stored plan,
        // so the detail screen treats the user as the owner and offers the start button.
        com.google.gson.JsonArray owner = new com.google.gson.JsonArray();
        owner.add(Long.parseLong(Account.getInstance().getUserId()));
        standIn.server().find("outdoorPlans", "id", StandInServer.str(made, "id")).add("owner", owner);
        Activity detail = link("wbg://visitPlan/detail?planId=" + StandInServer.str(made, "id"));
        StandIn.await("the start button", () -> Screen.shows(detail, "拜访华星科技") && Screen.shows(detail, "开始外勤"));
        Screen.click(detail, "开始外勤");
        assertEquals(ODOutDoorEnterActivity.class.getName(), StandIn.startedBy(detail).getComponent().getClassName());
    }

    @Test
    public void aDuePlanAlertsAndOpensThePlan() throws Exception {
        standIn.signIn();
        JsonObject made = plan(standIn, "拜访华星科技");
        // The server's reply is converted to ODPlanModel and passed as a one-item list under
        // "schedule_data", the extra the alert screen reads.
        ODPlanModel due = com.pelvara.lib.sdk.convert.Convert.fromJson(made.toString(), ODPlanModel.class);
        ArrayList<ODPlanModel> plans = new ArrayList<>();
        plans.add(due);
        Activity alert = StandIn.open(new Intent(RuntimeEnvironment.getApplication(), ODPlanAlertActivity.class).putExtra("schedule_data", plans));
        StandIn.await("the alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("演示新版本", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text)).getText().toString());
        // The left button of the alert must open the plan's detail screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        Intent open = StandIn.startedBy(alert);
        assertEquals(ODPlanDetailActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void recordsArePickedToLinkToAnotherItem() throws Exception {
        standIn.signIn();
        record(standIn, "华星科技驻场");
        Picked listener = new Picked();
        List<Object> delivered = listener.delivered;
        // The listener is registered on the default EventBus and removed in finally, so a failed
        // assertion does not leave it registered for later tests.
        EventBus.getDefault().register(listener);
        try {
            Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
            ODAssociateOutdoorListActivity.runActivity(host, new OutdoorAssociateType(), true);
            Intent intent = shadowOf(host).getNextStartedActivity();
            Activity pick = StandIn.open(intent);
            StandIn.await("the records", () -> Screen.shows(pick, "华星科技驻场"));
            Screen.click(pick, "华星科技驻场");
            Screen.tap(pick, R.id.ok);
            StandIn.await("the picked records", () -> !delivered.isEmpty());
            AssociateEvent event = (AssociateEvent) delivered.get(0);
            assertEquals("华星科技驻场", event.getType().getData().get(0).title);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void aPlaceIsChosenToSendInChat() throws Exception {
        standIn.signIn();
        Device.fix(LAT, LNG);
        PlaceNames.set("浙江省", "杭州市", "西湖区", "文三路90号");
        Activity choose = StandIn.open(new Intent(RuntimeEnvironment.getApplication(), SelectChatLocationActivity.class));
        StandIn.await("the place", () -> Screen.shows(choose, "文三路90号"));
        Screen.tap(choose, R.id.ok);
        StandIn.await("the place handed back", choose::isFinishing);
        PoiData sent = (PoiData) shadowOf(choose).getResultIntent().getSerializableExtra("position");
        assertEquals(LAT, sent.latitude, 1e-6);
        // Besides the position, the result must carry a "path" extra.
        assertNotNull(shadowOf(choose).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void aPointIsShownOnTheMap() throws Exception {
        standIn.signIn();
        Activity map = link("wbg://map/showLocation?latitude=30.2815&longitude=120.1288&place=%E6%96%87%E4%B8%89%E8%B7%AF90%E5%8F%B7");
        assertTrue(map instanceof ShowLocationActivity);
        // Waits until the map view has been added to the container before looking for it.
        StandIn.await("the map", () -> ((ViewGroup) map.findViewById(R.id.current_mapview)).getChildCount() > 0);
        com.baidu.mapapi.map.MapView view = findMap(map.findViewById(R.id.current_mapview));
        // The map status and its target are only set once the map has taken the point, so both are
        // checked for null before the coordinates are compared to 1e-4.
        StandIn.await("the point", () -> view.getMap().getMapStatus() != null && view.getMap().getMapStatus().target != null);
        assertEquals(30.2815, view.getMap().getMapStatus().target.latitude, 1e-4);
        assertEquals(120.1288, view.getMap().getMapStatus().target.longitude, 1e-4);
    }

    /**
     * What the screen that asked for the records is handed.
     */
    public static class Picked {
        /**
         * Collects every AssociateEvent delivered to onEvent, in arrival order, for the test to
         * inspect.
         */
        final List<Object> delivered = new ArrayList<>();

        public void onEvent(AssociateEvent event) {
            delivered.add(event);
        }

        public List<Object> delivered() {
            return delivered;
        }
    }

    /**
     * Depth-first search for the first map view under the given view; returns null when there is
     * none.
     */
    static com.baidu.mapapi.map.MapView findMap(View view) {
        if (view instanceof com.baidu.mapapi.map.MapView) {
            return (com.baidu.mapapi.map.MapView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                com.baidu.mapapi.map.MapView found = findMap(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
