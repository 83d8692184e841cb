// Stand-in for the back-end calls of the "field" part (approvals, work-hour reports, reports,
// attendance, field work and calendar); see StandInServer for how routes and state work.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Tables kept here besides CoreRoutes' users and orgs (rows are JSON objects, ids are strings):
 * <ul>
 * <li>schedules: a schedule as the app posts it, with id, createdById, the invitees' answers
 * (invites {userId: status}) and deleted</li>
 * <li>kqSites {orgId, site, latitude, longitude, allow_distance}, kqWifis {orgId, name,
 * mac_address, ctime}, kqPunches {userId, orgId, punch_timestamp, latitude, longitude, site_name,
 * wifi_name, mac_address, device_id}, kqReminds {userId, before_work, after_work}: attendance.
 * A company's shift is the server's default one: every day 09:00-18:00, clock-in from 00:00 to
 * 12:00 and clock-out from 12:00 to 24:00, by Wi-Fi or GPS (wifi_or_gps "1")</li>
 * </ul>
 */
public class FieldRoutes implements StandInServer.Routes {

    private StandInServer server;

    @Override
    public void register(final StandInServer server) {
        this.server = server;
        registerAttendance();
        registerCalendar();
        registerShared();
    }

    // ---------------------------------------------------------------- shared

    private void registerShared() {
        // core/util/DefaultSettingUtil: a job's default report-to/copy-to; none are set.
        server.on("GET", "default", call -> {
            call.requireUser();
            return list(new ArrayList<JsonObject>(), 0, 20);
        });
    }

    // ---------------------------------------------------------------- attendance ([kq] host)

    private void registerAttendance() {
        server.on("GET", "kaoqin/api/portal/wbg_app", call -> {
            JsonObject me = kqUser(call);
            JsonObject login = new JsonObject();
            login.addProperty("if_cut", "0");
            login.addProperty("role", isAdmin(me) ? "1" : "2");
            login.addProperty("timestamp", System.currentTimeMillis());
            login.addProperty("company_id", str(me, "orgId"));
            login.addProperty("access_token", call.query("access_token"));
            return login;
        });
        server.on("GET", "kaoqin/api/interval/info_ex", call -> span(kqUser(call)));
        server.on("GET", "kaoqin/api/user/week_cache", call -> span(kqUser(call)));
        server.on("GET", "kaoqin/api/punch/do", call -> punch(call, kqUser(call), call.query));
        server.on("POST", "kaoqin/api/punch/history", call -> {
            JsonObject me = kqUser(call);
            JsonObject body = call.json();
            java.util.Map<String, String> params = new java.util.HashMap<>();
            for (String key : body.keySet()) {
                params.put(key, str(body, key));
            }
            params.put("timestramp", str(body, "punch_timestamp"));
            punch(call, me, params);
            JsonObject result = new JsonObject();
            result.addProperty("result", "success");
            return result;
        });
        server.on("GET", "kaoqin/api/user/getremind", call -> remind(kqUser(call)));
        server.on("GET", "kaoqin/api/user/changeremind", call -> {
            JsonObject remind = remind(kqUser(call));
            remind.addProperty("before_work", Long.parseLong(call.query("before_work")));
            remind.addProperty("after_work", Long.parseLong(call.query("after_work")));
            return remind;
        });
        server.on("GET", "kaoqin/api/wifi/list", this::wifiList);
        server.on("GET", "kaoqin/api/wifi/get_wifi", this::wifiList);
        server.on("GET", "kaoqin/api/wifi/create", call -> {
            JsonObject me = kqAdmin(call);
            String mac = param(call, "mac_address");
            if (isEmpty(mac) || isEmpty(param(call, "wifi_name"))) {
                throw new StandInServer.Fail("1", "请先连接WiFi");
            }
            for (JsonObject wifi : server.findAll("kqWifis", "orgId", str(me, "orgId"))) {
                if (mac.equalsIgnoreCase(str(wifi, "mac_address"))) {
                    throw new StandInServer.Fail("1", "该WiFi已添加");
                }
            }
            JsonObject wifi = new JsonObject();
            wifi.addProperty("orgId", str(me, "orgId"));
            wifi.addProperty("company_id", str(me, "orgId"));
            wifi.addProperty("name", param(call, "wifi_name"));
            wifi.addProperty("mac_address", mac);
            wifi.addProperty("ctime", String.valueOf(System.currentTimeMillis() / 1000));
            server.insert("kqWifis", wifi);
            return null;
        });
        server.on("*", "kaoqin/api/wifi/delete", call -> {
            JsonObject me = kqAdmin(call);
            JsonObject wifi = server.find("kqWifis", "id", param(call, "id"));
            if (wifi == null || !str(me, "orgId").equals(str(wifi, "orgId"))) {
                throw new StandInServer.Fail("1", "WiFi不存在");
            }
            server.table("kqWifis").remove(wifi);
            return null;
        });
        server.on("GET", "kaoqin/api/admin/site", call -> {
            JsonObject me = kqUser(call);
            JsonObject result = new JsonObject();
            JsonArray sites = new JsonArray();
            for (JsonObject site : server.findAll("kqSites", "orgId", str(me, "orgId"))) {
                sites.add(site);
            }
            result.add("site_list", sites);
            return result;
        });
        server.on("POST", "kaoqin/api/admin/site", call -> {
            JsonObject me = kqAdmin(call);
            JsonObject site = new JsonObject();
            site.addProperty("orgId", str(me, "orgId"));
            fillSite(call, site);
            server.insert("kqSites", site);
            return null;
        });
        server.on("PUT", "kaoqin/api/admin/site", call -> {
            JsonObject me = kqAdmin(call);
            JsonObject site = server.find("kqSites", "id", param(call, "id"));
            if (site == null || !str(me, "orgId").equals(str(site, "orgId"))) {
                throw new StandInServer.Fail("1", "考勤地点不存在");
            }
            fillSite(call, site);
            return null;
        });
        server.on("DELETE", "kaoqin/api/admin/site", call -> {
            JsonObject me = kqAdmin(call);
            JsonObject site = server.find("kqSites", "id", param(call, "id"));
            if (site == null || !str(me, "orgId").equals(str(site, "orgId"))) {
                throw new StandInServer.Fail("1", "考勤地点不存在");
            }
            server.table("kqSites").remove(site);
            return null;
        });
        // the statistics pages of the attendance web site
        server.on("GET", "kaoqin/h5/*", call -> StandInServer.raw(200, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>考勤统计</title></head><body>"
                        + punchCount(call.query("company_id")) + "</body></html>"));
    }

    private JsonObject wifiList(StandInServer.Call call) {
        JsonObject me = kqUser(call);
        JsonObject result = new JsonObject();
        JsonArray wifis = new JsonArray();
        for (JsonObject wifi : server.findAll("kqWifis", "orgId", str(me, "orgId"))) {
            wifis.add(wifi);
        }
        result.addProperty("company_id", str(me, "orgId"));
        result.addProperty("total", String.valueOf(wifis.size()));
        result.add("wifi_list", wifis);
        return result;
    }

    private String punchCount(String orgId) {
        return "打卡 " + server.findAll("kqPunches", "orgId", orgId).size() + " 次";
    }

    /**
     * The member whose attendance token (the session's access token) the call carries.
     */
    private JsonObject kqUser(StandInServer.Call call) {
        String token = param(call, "access_token");
        if (token == null) {
            token = param(call, "wbg_access_token");
        }
        JsonObject session = server.find("sessions", "token", token);
        JsonObject user = session == null ? null : server.find("users", "id", str(session, "userId"));
        if (user == null) {
            throw new StandInServer.Fail("1001", "考勤登录已失效");
        }
        return user;
    }

    private JsonObject kqAdmin(StandInServer.Call call) {
        JsonObject me = kqUser(call);
        if (!isAdmin(me)) {
            throw new StandInServer.Fail("403", "只有考勤管理员可以操作");
        }
        return me;
    }

    private static void fillSite(StandInServer.Call call, JsonObject site) {
        site.addProperty("site", param(call, "site"));
        site.addProperty("latitude", Double.parseDouble(param(call, "latitude")));
        site.addProperty("longitude", Double.parseDouble(param(call, "longitude")));
        site.addProperty("allow_distance", Integer.parseInt(param(call, "allow_distance")));
    }

    private JsonObject remind(JsonObject me) {
        JsonObject remind = server.find("kqReminds", "userId", str(me, "id"));
        if (remind == null) {
            remind = new JsonObject();
            remind.addProperty("userId", str(me, "id"));
            remind.addProperty("before_work", -1L);
            remind.addProperty("after_work", -1L);
            server.insert("kqReminds", remind);
        }
        remind.add("interval_list", timeInfo(me));
        return remind;
    }

    /**
     * Today's arrangement of the member (AttendanceSpan).
     */
    private JsonObject span(JsonObject me) {
        JsonObject span = new JsonObject();
        span.addProperty("wifi_or_gps", "1");
        span.addProperty("code", "0");
        span.addProperty("timestamp", System.currentTimeMillis());
        long last = 0;
        for (JsonObject punch : server.findAll("kqPunches", "userId", str(me, "id"))) {
            last = Math.max(last, punch.get("punch_timestamp").getAsLong());
        }
        span.addProperty("last_punch", last);
        span.add("time_info", timeInfo(me));
        JsonArray wifis = new JsonArray();
        for (JsonObject wifi : server.findAll("kqWifis", "orgId", str(me, "orgId"))) {
            wifis.add(wifi);
        }
        span.add("wifi_list", wifis);
        JsonArray sites = new JsonArray();
        for (JsonObject site : server.findAll("kqSites", "orgId", str(me, "orgId"))) {
            JsonObject place = new JsonObject();
            place.addProperty("id", str(site, "id"));
            place.addProperty("name", str(site, "site"));
            place.add("latitude", site.get("latitude"));
            place.add("longitude", site.get("longitude"));
            place.add("allow_distance", site.get("allow_distance"));
            sites.add(place);
        }
        span.add("site_list", sites);
        return span;
    }

    private JsonArray timeInfo(JsonObject me) {
        long day = startOfDay(System.currentTimeMillis());
        long hour = 3600_000L;
        JsonObject info = new JsonObject();
        info.addProperty("start", day + 9 * hour);
        info.addProperty("stop", day + 18 * hour);
        info.addProperty("start_begin", day);
        info.addProperty("start_end", day + 12 * hour);
        info.addProperty("stop_begin", day + 12 * hour);
        info.addProperty("stop_end", day + 24 * hour - 1000);
        long startPunch = -1, stopPunch = -1;
        for (JsonObject punch : server.findAll("kqPunches", "userId", str(me, "id"))) {
            long time = punch.get("punch_timestamp").getAsLong();
            if (time >= day && time < day + 12 * hour && startPunch < 0) {
                startPunch = time;
            } else if (time >= day + 12 * hour && time < day + 24 * hour) {
                stopPunch = Math.max(stopPunch, time);
            }
        }
        info.addProperty("start_punch", startPunch);
        info.addProperty("stop_punch", stopPunch);
        JsonArray types = new JsonArray();
        for (int i = 0; i < 8; i++) {
            types.add("0");
        }
        info.add("interval_type", types);
        JsonArray infos = new JsonArray();
        infos.add(info);
        return infos;
    }

    /**
     * Records a punch: by a Wi-Fi of the company (mac_address) or at a site of the company within
     * its distance; else it is refused with 1036.
     */
    private JsonObject punch(StandInServer.Call call, JsonObject me, java.util.Map<String, String> params) {
        String mac = params.get("mac_address");
        String siteName = params.get("site_name");
        boolean allowed = false;
        if (!isEmpty(mac)) {
            for (JsonObject wifi : server.findAll("kqWifis", "orgId", str(me, "orgId"))) {
                allowed |= mac.equalsIgnoreCase(str(wifi, "mac_address"));
            }
        } else if (!isEmpty(siteName) && params.get("latitude") != null) {
            double lat = Double.parseDouble(params.get("latitude"));
            double lng = Double.parseDouble(params.get("longitude"));
            for (JsonObject site : server.findAll("kqSites", "orgId", str(me, "orgId"))) {
                allowed |= siteName.equals(str(site, "site")) && distance(lat, lng,
                        site.get("latitude").getAsDouble(), site.get("longitude").getAsDouble()) <= site.get("allow_distance").getAsDouble();
            }
        }
        if (!allowed) {
            throw new StandInServer.Fail("1036", "不在考勤范围内，打卡失败");
        }
        JsonObject punch = new JsonObject();
        punch.addProperty("userId", str(me, "id"));
        punch.addProperty("orgId", str(me, "orgId"));
        punch.addProperty("punch_timestamp", Long.parseLong(params.get("timestramp")));
        for (String key : new String[]{"latitude", "longitude", "site_name", "wifi_name", "mac_address", "device_id", "device_name"}) {
            punch.addProperty(key, params.get(key));
        }
        server.insert("kqPunches", punch);
        JsonObject result = new JsonObject();
        result.addProperty("punch_time", String.valueOf(punch.get("punch_timestamp").getAsLong()));
        return result;
    }

    /**
     * Great-circle distance in metres.
     */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6378137.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    // ---------------------------------------------------------------- calendar

    private void registerCalendar() {
        server.on("GET", "schedule", call -> {
            JsonObject me = call.requireUser();
            long from = Long.parseLong(call.query("startAt"));
            long to = Long.parseLong(call.query("endAt"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject schedule : server.table("schedules")) {
                if (!isDeleted(schedule) && involves(schedule, me) && !"2".equals(inviteStatus(schedule, me))
                        && schedule.get("startAt").getAsLong() < to && lastEnd(schedule) >= from) {
                    found.add(view(schedule, me));
                }
            }
            return list(found, 0, found.size());
        });
        server.on("GET", "schedule/holiday", call -> list(new ArrayList<JsonObject>(), 0, 0));
        server.on("POST", "schedule", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            checkSchedule(body);
            JsonObject schedule = new JsonObject();
            schedule.addProperty("tenantId", str(me, "orgId"));
            schedule.addProperty("createdById", str(me, "id"));
            schedule.addProperty("ownerId", str(me, "id"));
            schedule.addProperty("createdAt", System.currentTimeMillis());
            schedule.add("invites", new JsonObject());
            fillSchedule(schedule, body);
            server.insert("schedules", schedule);
            return view(schedule, me);
        });
        server.on("GET", "schedule/{id}", call -> view(schedule(call), call.requireUser()));
        server.on("PUT", "schedule/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject schedule = schedule(call);
            if (!str(me, "id").equals(str(schedule, "createdById"))) {
                throw new StandInServer.Fail("403", "只有创建人可以修改日程");
            }
            JsonObject body = call.json();
            checkSchedule(body);
            fillSchedule(schedule, body);
            schedule.addProperty("updatedAt", System.currentTimeMillis());
            return view(schedule, me);
        });
        server.on("DELETE", "schedule/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject schedule = schedule(call);
            if (!str(me, "id").equals(str(schedule, "createdById"))) {
                throw new StandInServer.Fail("403", "只有创建人可以删除日程");
            }
            JsonObject body = call.json();
            String type = str(body, "deleteType");
            long start = body.has("deleteStart") ? body.get("deleteStart").getAsLong() : 0;
            if ("today".equals(type)) {
                String exclude = str(schedule, "repeatExclude");
                schedule.addProperty("repeatExclude", isEmpty(exclude) ? String.valueOf(start) : exclude + "," + start);
            } else if ("later".equals(type)) {
                schedule.addProperty("repeatEnd", start);
            } else {
                schedule.addProperty("deleted", true);
            }
            return true;
        });
        server.on("GET", "schedule/{id}/invite", call -> view(schedule(call), call.requireUser()).get("invited"));
        server.on("PUT", "schedule/{id}/invite/accept", call -> answer(call, "1"));
        server.on("PUT", "schedule/{id}/invite/refuse", call -> answer(call, "2"));
        // times when all invitees are free
        server.on("POST", "schedule/sug", call -> {
            call.requireUser();
            return new JsonArray();
        });
    }

    private JsonObject schedule(StandInServer.Call call) {
        JsonObject schedule = server.find("schedules", "id", call.path("id"));
        if (schedule == null || isDeleted(schedule)) {
            throw new StandInServer.Fail("40012", "日程已删除");
        }
        return schedule;
    }

    private static boolean isDeleted(JsonObject schedule) {
        return schedule.has("deleted") && schedule.get("deleted").getAsBoolean();
    }

    private static void checkSchedule(JsonObject body) {
        if (isEmpty(str(body, "content"))) {
            throw new StandInServer.Fail("1", "日程内容不能为空");
        }
        if (Long.parseLong(str(body, "endAt")) < Long.parseLong(str(body, "startAt"))) {
            throw new StandInServer.Fail("1", "结束时间不能早于开始时间");
        }
    }

    private void fillSchedule(JsonObject schedule, JsonObject body) {
        for (String key : new String[]{"content", "from", "note", "loc", "coordinate", "relate", "repeatStatus", "repeatType",
                "repeatFrequency", "repeatFrequencyDetail", "repeatEnd", "repeatExclude", "chamberId", "conferenceId",
                "attachments", "newAttachments", "notifyIds", "alert", "alertTime"}) {
            if (body.has(key)) {
                schedule.add(key, body.get(key));
            }
        }
        schedule.addProperty("startAt", Long.parseLong(str(body, "startAt")));
        schedule.addProperty("endAt", Long.parseLong(str(body, "endAt")));
        JsonObject invited = body.has("invited") && body.get("invited").isJsonObject() ? body.getAsJsonObject("invited") : new JsonObject();
        JsonArray people = invited.has("singleInviteItems") ? invited.getAsJsonArray("singleInviteItems") : new JsonArray();
        JsonObject invites = schedule.getAsJsonObject("invites");
        JsonObject kept = new JsonObject();
        for (JsonElement id : people) {
            String userId = id.getAsString();
            kept.addProperty(userId, invites.has(userId) ? str(invites, userId) : "0");
        }
        schedule.add("invites", kept);
    }

    private boolean involves(JsonObject schedule, JsonObject me) {
        return str(me, "id").equals(str(schedule, "createdById")) || schedule.getAsJsonObject("invites").has(str(me, "id"));
    }

    private static String inviteStatus(JsonObject schedule, JsonObject me) {
        JsonObject invites = schedule.getAsJsonObject("invites");
        return invites.has(str(me, "id")) ? str(invites, str(me, "id")) : "1";
    }

    /**
     * The end of the last occurrence (Long.MAX_VALUE for a schedule repeating for ever).
     */
    private static long lastEnd(JsonObject schedule) {
        long end = schedule.get("endAt").getAsLong();
        if (!"1".equals(str(schedule, "repeatStatus"))) {
            return end;
        }
        long repeatEnd = schedule.has("repeatEnd") ? schedule.get("repeatEnd").getAsLong() : 0;
        return repeatEnd > 100 ? Math.max(end, repeatEnd) : Long.MAX_VALUE;
    }

    /**
     * The schedule as the member sees it (ScheduleData).
     */
    private JsonObject view(JsonObject schedule, JsonObject me) {
        JsonObject view = schedule.deepCopy();
        view.remove("invites");
        view.addProperty("createdAt", schedule.get("createdAt").getAsLong());
        view.add("createdByIdInfo", meta(server.find("users", "id", str(schedule, "createdById"))));
        view.add("ownerIdInfo", view.get("createdByIdInfo"));
        long alertTime = schedule.has("alertTime") ? schedule.get("alertTime").getAsLong() : -1;
        view.addProperty("alert", alertTime == -1 ? 0 : 1);
        view.addProperty("noticedAt", schedule.get("startAt").getAsLong() + Math.min(alertTime, 0));
        view.addProperty("isInvited", involves(schedule, me) ? 1 : 0);
        view.addProperty("inviteStatus", Integer.parseInt(inviteStatus(schedule, me)));
        view.addProperty("now", System.currentTimeMillis());
        view.addProperty("commentCount", server.findAll("comments", "objectId", str(schedule, "id")).size());
        JsonObject invites = schedule.getAsJsonObject("invites");
        JsonObject invited = new JsonObject();
        JsonArray ids = new JsonArray();
        JsonArray infos = new JsonArray();
        JsonArray items = new JsonArray();
        int accepted = 0, refused = 0;
        for (String userId : invites.keySet()) {
            String status = str(invites, userId);
            ids.add(Long.parseLong(userId));
            JsonObject user = meta(server.find("users", "id", userId));
            infos.add(user);
            JsonObject item = new JsonObject();
            item.addProperty("userId", userId);
            item.add("userIdInfo", user);
            item.addProperty("inviteStatus", status);
            items.add(item);
            accepted += "1".equals(status) ? 1 : 0;
            refused += "2".equals(status) ? 1 : 0;
        }
        invited.add("singleInviteItems", ids);
        invited.add("singleInviteItemsInfo", infos);
        invited.add("groupInviteItems", new JsonArray());
        invited.add("departmentInviteItems", new JsonArray());
        invited.add("singleInvited", items);
        invited.addProperty("total", ids.size());
        invited.addProperty("accepted", accepted);
        invited.addProperty("refused", refused);
        view.add("invited", invited);
        return view;
    }

    private JsonObject answer(StandInServer.Call call, String status) {
        JsonObject me = call.requireUser();
        JsonObject schedule = schedule(call);
        JsonObject invites = schedule.getAsJsonObject("invites");
        if (!invites.has(str(me, "id"))) {
            throw new StandInServer.Fail("1", "你没有被邀请参加该日程");
        }
        invites.addProperty(str(me, "id"), status);
        return view(schedule, me);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * A page of rows (WbgListModel): {total, items}.
     */
    static JsonObject list(List<JsonObject> rows, int offset, int limit) {
        JsonObject page = new JsonObject();
        JsonArray items = new JsonArray();
        for (int i = Math.max(offset, 0); i < rows.size() && i < offset + limit; i++) {
            items.add(rows.get(i));
        }
        page.addProperty("total", rows.size());
        page.add("items", items);
        return page;
    }

    static int intParam(StandInServer.Call call, String name, int fallback) {
        String value = param(call, name);
        return isEmpty(value) ? fallback : Integer.parseInt(value);
    }

    /**
     * A parameter of the query, the form body or the JSON body.
     */
    static String param(StandInServer.Call call, String name) {
        String value = call.query(name);
        return value != null ? value : call.param(name);
    }

    /**
     * The UserMeta of a member row.
     */
    static JsonObject meta(JsonObject user) {
        JsonObject meta = new JsonObject();
        if (user == null) {
            return meta;
        }
        meta.addProperty("id", str(user, "id"));
        meta.addProperty("fullname", str(user, "fullname"));
        meta.addProperty("avatar", "");
        meta.addProperty("status", "1");
        meta.addProperty("type", 2);
        return meta;
    }

    static boolean isAdmin(JsonObject user) {
        JsonElement roles = user.get("roles");
        return roles != null && roles.toString().contains("\"1\"");
    }

    static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    static String str(JsonObject row, String key) {
        return StandInServer.str(row, key);
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    static JsonArray array(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        if (value != null && value.isJsonPrimitive()) {
            try {
                value = new JsonParser().parse(value.getAsString());
            } catch (RuntimeException e) {
                value = null;
            }
        }
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    static JsonPrimitive text(String value) {
        return new JsonPrimitive(value);
    }
}
