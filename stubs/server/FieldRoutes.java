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

import static server.StandInServer.isAdmin;
import static server.StandInServer.isEmpty;
import static server.StandInServer.str;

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
 * <li>outdoorSettings {orgId, name, ...}: a company's field-work settings, as its web admin
 * keeps them: name "config" {allowRoot, accessToPicture, leaveException, needPicture, leaveRange}
 * and one row per field of the record's form (title, copy, report, relate, tag, describe) {show,
 * mustFull}</li>
 * <li>outdoorTraceUsers {orgId, userId, allowed (when the member agreed)}: the members whose
 * location trace the company keeps, as its web admin lists them; outdoorTraces {orgId,
 * createdById, traceDate (yyyyMMdd), uuid (the device tracing), ended, points [the FieldLocation
 * the app sends, with its time]}: a member's trace of a day</li>
 * <li>bpmApprovals {orgId, owner, approver, title, type, status ("2" waiting), startTime}: the
 * approvals of the flow module (its own pages, not this app's approval forms)</li>
 * </ul>
 */
public class FieldRoutes implements StandInServer.Routes {

    private StandInServer server;

    @Override
    public void register(final StandInServer server) {
        this.server = server;
        registerAttendance();
        registerCalendar();
        registerOutdoor();
        registerReports();
        registerApprovals();
        registerPeriodChecks();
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
            long time = Long.parseLong(params.get("timestramp"));
            for (JsonObject earlier : server.findAll("kqPunches", "userId", str(me, "id"))) {
                if (time == earlier.get("punch_timestamp").getAsLong()) {
                    throw new StandInServer.Fail("1089", "该离线打卡记录已上传");
                }
            }
            punch(call, me, params);
            return StandInServer.objectOf("code", "0");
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
            JsonObject wifi = server.findInOrg("kqWifis", param(call, "id"), me, "1", "WiFi不存在");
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
            JsonObject site = server.findInOrg("kqSites", param(call, "id"), me, "1", "考勤地点不存在");
            fillSite(call, site);
            return null;
        });
        server.on("DELETE", "kaoqin/api/admin/site", call -> {
            JsonObject me = kqAdmin(call);
            JsonObject site = server.findInOrg("kqSites", param(call, "id"), me, "1", "考勤地点不存在");
            server.table("kqSites").remove(site);
            return null;
        });
        // the statistics pages of the attendance web site
        server.on("GET", "kaoqin/h5/*", call -> StandInServer.raw(200, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>考勤统计</title></head><body>"
                        + punchCount(call.query("company_id")) + "</body></html>"));
        // HR's count of the company's members by their attendance on a day (attendanceDate): on
        // time or not by the punches HR counts (hrmAttendance), in the field by their records,
        // travelling or on leave by their passed approvals
        server.on("GET", "hrm/attendance/allException", call -> {
            List<java.util.Set<String>> kinds = attendanceOf(call);
            JsonObject counts = StandInServer.objectOf("normal", kinds.get(0).size());
            counts.addProperty("exception", kinds.get(1).size());
            counts.addProperty("outdoor", kinds.get(2).size());
            counts.addProperty("travel", kinds.get(3).size());
            counts.addProperty("leave", kinds.get(4).size());
            counts.addProperty("overTime", kinds.get(5).size());
            return counts;
        });
        // the members counted under one of those kinds (type 1 normal .. 6 overtime)
        server.on("GET", "hrm/attendance/userListByType", call -> {
            JsonArray items = new JsonArray();
            for (String id : attendanceOf(call).get(Integer.parseInt(call.query("type")) - 1)) {
                JsonObject user = server.find("users", "id", id);
                JsonObject item = StandInServer.objectOf("name", str(user, "fullname"));
                item.addProperty("avatar", str(user, "avatar"));
                item.addProperty("department", "");
                for (JsonElement deptId : array(user, "deptIds")) {
                    JsonObject dept = server.find("departments", "id", deptId.getAsString());
                    item.addProperty("department", dept == null ? str(item, "department") : str(dept, "fullname"));
                }
                items.add(item);
            }
            return StandInServer.objectOf("items", items);
        });
        // HR's tables of a month (year, month 1..12): the company's punches HR counts, or the
        // member's own; the HR administrators alone see the company's
        for (String table : new String[]{"list", "mylist"}) {
            server.on("GET", "web-static/attendance/" + table + ".html", call -> {
                JsonObject session = server.find("sessions", "token", call.query("at"));
                JsonObject me = session == null ? null : server.find("users", "id", str(session, "userId"));
                if (me == null || "list".equals(table) && !isAdmin(me) && !contains(array(me, "roles"), "12")) {
                    return StandInServer.raw(403, "text/html; charset=utf-8", "只有人事管理员可以查看全部出勤");
                }
                Calendar month = Calendar.getInstance();
                month.setTimeInMillis(startOfDay(month.getTimeInMillis()));
                month.set(Calendar.DAY_OF_MONTH, 1);
                if (!isEmpty(call.query("month"))) {
                    month.set(Integer.parseInt(call.query("year")), Integer.parseInt(call.query("month")) - 1, 1);
                }
                long from = month.getTimeInMillis();
                month.add(Calendar.MONTH, 1);
                java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd"), time = new java.text.SimpleDateFormat("HH:mm");
                StringBuilder rows = new StringBuilder("<table><tr><th>姓名</th><th>日期</th><th>应打卡</th><th>打卡</th><th>情况</th></tr>");
                for (JsonObject punch : server.findAll("hrmAttendance", "orgId", str(me, "orgId"))) {
                    long date = punch.get("date").getAsLong();
                    if (date >= from && date < month.getTimeInMillis() && ("list".equals(table) || str(me, "id").equals(str(punch, "userId")))) {
                        long clock = punch.get("clockTime").getAsLong();
                        rows.append("<tr><td>").append(str(server.find("users", "id", str(punch, "userId")), "fullname"))
                                .append("</td><td>").append(day.format(new java.util.Date(date)))
                                .append("</td><td>").append(time.format(new java.util.Date(punch.get("timePoint").getAsLong())))
                                .append("</td><td>").append(clock == 0 ? "缺卡" : time.format(new java.util.Date(clock)))
                                .append("</td><td>").append(isEmpty(str(punch, "exception")) ? "正常" : str(punch, "exception")).append("</td></tr>");
                    }
                }
                return StandInServer.raw(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>人事管理</title></head><body>"
                        + rows + "</table></body></html>");
            });
        }
    }

    /**
     * The company's members of the day (attendanceDate) by kind: normal, exception, outdoor,
     * travel, leave (a period of the passed approval takes in the day), overtime (none).
     */
    private List<java.util.Set<String>> attendanceOf(StandInServer.Call call) {
        JsonObject me = call.requireUser();
        if (!isAdmin(me) && !contains(array(me, "roles"), "12")) {
            throw new StandInServer.Fail("403", "只有人事管理员可以查看全部出勤");
        }
        long day = startOfDay(Long.parseLong(call.query("attendanceDate")));
        long next = day + 24 * 3600_000L;
        java.util.Set<String> normal = new java.util.HashSet<>(), exception = new java.util.HashSet<>(),
                outdoor = new java.util.HashSet<>(), travel = new java.util.HashSet<>(), leave = new java.util.HashSet<>();
        for (JsonObject punch : server.findAll("hrmAttendance", "orgId", str(me, "orgId"))) {
            if (punch.get("date").getAsLong() >= day && punch.get("date").getAsLong() < next) {
                (isEmpty(str(punch, "exception")) ? normal : exception).add(str(punch, "userId"));
            }
        }
        normal.removeAll(exception);
        for (JsonObject record : server.findAll("outdoors", "orgId", str(me, "orgId"))) {
            if (record.get("startAt").getAsLong() >= day && record.get("startAt").getAsLong() < next) {
                outdoor.add(str(record, "createdById"));
            }
        }
        for (JsonObject approval : server.findAll("approvals", "orgId", str(me, "orgId"))) {
            boolean thatDay = false;
            for (JsonElement period : periodItems(approval)) {
                thatDay |= "4".equals(str(approval, "status")) && period.getAsJsonObject().get("start").getAsLong() < next
                        && period.getAsJsonObject().get("end").getAsLong() >= day;
            }
            if (thatDay && "vacate".equals(str(approval, "type"))) {
                leave.add(str(approval, "owner"));
            } else if (thatDay && "hrm_travel".equals(str(approval, "type"))) {
                travel.add(str(approval, "owner"));
            }
        }
        return java.util.Arrays.asList(normal, exception, outdoor, travel, leave, new java.util.HashSet<>());
    }

    /**
     * The items {start, end} of the approval's period field (请假, 出差).
     */
    private static JsonArray periodItems(JsonObject approval) {
        JsonElement period = approval.getAsJsonObject("values").get("period");
        return array(period != null && period.isJsonObject() ? period.getAsJsonObject() : null, "items");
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
        // the shifts still to come: today's and tomorrow's
        JsonArray intervals = timeInfo(me, System.currentTimeMillis());
        intervals.addAll(timeInfo(me, System.currentTimeMillis() + 24 * 3600_000L));
        remind.add("interval_list", intervals);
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
        span.add("time_info", timeInfo(me, System.currentTimeMillis()));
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

    /**
     * The member's shift of the day the time falls on, with the times punched in it.
     */
    private JsonArray timeInfo(JsonObject me, long time) {
        long day = startOfDay(time);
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
            long punched = punch.get("punch_timestamp").getAsLong();
            if (punched >= day && punched < day + 12 * hour && startPunch < 0) {
                startPunch = punched;
            } else if (punched >= day + 12 * hour && punched < day + 24 * hour) {
                stopPunch = Math.max(stopPunch, punched);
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
     * its distance (else refused with 1038); a second punch within a minute is refused with 1036.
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
            throw new StandInServer.Fail("1038", "不在考勤范围内，打卡失败");
        }
        long time = Long.parseLong(params.get("timestramp"));
        for (JsonObject earlier : server.findAll("kqPunches", "userId", str(me, "id"))) {
            if (Math.abs(time - earlier.get("punch_timestamp").getAsLong()) < 60_000L) {
                throw new StandInServer.Fail("1036", "已经打过卡了");
            }
        }
        JsonObject punch = new JsonObject();
        punch.addProperty("userId", str(me, "id"));
        punch.addProperty("orgId", str(me, "orgId"));
        punch.addProperty("punch_timestamp", Long.parseLong(params.get("timestramp")));
        for (String key : new String[]{"latitude", "longitude", "site_name", "wifi_name", "mac_address", "device_id", "device_name"}) {
            punch.addProperty(key, params.get(key));
        }
        server.insert("kqPunches", punch);
        return StandInServer.objectOf("punch_time", String.valueOf(punch.get("punch_timestamp").getAsLong()));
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

    // ---------------------------------------------------------------- approvals

    /**
     * The server's approval forms: {type, name, group ("" for the two shortcuts of the chooser),
     * fields "id:name:type[*]" (* required)}; the field's id is also its fieldName, by which the
     * HR forms are filled from the record they start from (an attendance exception, a reminder).
     */
    private static final String[][] FORMS = {
            {"vacate", "请假", "", "leaveType:请假类型:select*", "period:请假时间:period*", "reason:请假事由:textarea*"},
            {"reimburse", "报销", ""},
            {"general", "通用审批", "常用", "content:申请内容:textarea*", "amount:金额:number", "remark:备注:text"},
            {"goods", "物品领用", "常用", "goods:物品名称:text*", "count:数量:number*", "use:用途:radio"},
            {"work_report", "工时填报", "项目", "remark:备注:textarea"},
            {"hrm_exception", "考勤异常", "人事", "absenceDate:异常日期:text", "checkInTime:打卡时间:text", "dueCheckIn:应打卡时间:datetime",
                    "absenceResult:异常情况:text", "reason:申诉理由:textarea*"},
            {"hrm_travel", "出差", "人事", "place:出差地点:text*", "period:出差时间:period*", "reason:出差事由:textarea*"},
            {"hrm_member", "转正", "人事", "userName:姓名:text", "department:部门:text", "jobTitle:职位:text", "joinDate:入职日期:datetime",
                    "summary:试用期总结:textarea*"},
            {"hrm_separation", "离职", "人事", "userName:姓名:text", "department:部门:text", "jobTitle:职位:text", "joinDate:入职日期:datetime",
                    "reason:离职原因:textarea*"},
    };

    /**
     * The reimbursement's expenses (options/reimburse?depth=4: reason, its items, their fields):
     * {reason id, name, "item id:name:field id|name|type", ...}; the app adds each item's amount.
     */
    private static final String[][] EXPENSES = {
            {"travel", "差旅费", "taxi:打车:remark|说明|text", "hotel:住宿:remark|说明|text"},
            {"office", "办公费", "stationery:文具:remark|说明|text"},
    };

    /**
     * The reimbursement form: every reason and item, or (of a saved one) the reasons and items it
     * holds with their amounts and values.
     */
    private static JsonObject reimburseForm(JsonObject approval) {
        JsonObject root = form("reimburse");
        JsonArray reasons = new JsonArray();
        JsonArray saved = approval != null && approval.has("children") ? approval.getAsJsonArray("children") : null;
        for (String[] expense : EXPENSES) {
            for (JsonElement savedReason : saved == null ? java.util.Collections.<JsonElement>singletonList(null) : saved) {
                if (savedReason != null && !expense[0].equals(str(savedReason.getAsJsonObject(), "id"))) {
                    continue;
                }
                JsonObject reason = option(expense[0], expense[1], "childform", savedReason);
                JsonArray items = new JsonArray();
                for (int i = 2; i < expense.length; i++) {
                    String[] item = expense[i].split(":");
                    Iterable<JsonElement> savedItems = savedReason == null ? java.util.Collections.<JsonElement>singletonList(null)
                            : savedReason.getAsJsonObject().getAsJsonArray("children");
                    for (JsonElement savedItem : savedItems) {
                        if (savedItem != null && !item[0].equals(str(savedItem.getAsJsonObject(), "id"))) {
                            continue;
                        }
                        JsonObject row = option(item[0], item[1], "childformitem", savedItem);
                        JsonArray fields = new JsonArray();
                        for (String spec : item[2].split(",")) {
                            String[] field = spec.split("\\|");
                            JsonObject properties = savedItem == null ? null : savedItem.getAsJsonObject().getAsJsonObject("properties");
                            JsonObject option = option(field[0], field[1], field[2], null);
                            if (properties != null && properties.has(field[0])) {
                                option.add("value", properties.get(field[0]));
                            }
                            fields.add(option);
                        }
                        row.add("children", fields);
                        items.add(row);
                    }
                }
                reason.add("children", items);
                reasons.add(reason);
            }
        }
        root.add("children", reasons);
        if (approval != null && approval.has("amount")) {
            root.add("amount", approval.get("amount"));
        }
        return root;
    }

    /**
     * One node of an options tree, with the amount of its saved counterpart if given.
     */
    private static JsonObject option(String id, String name, String type, JsonElement saved) {
        JsonObject option = new JsonObject();
        option.addProperty("id", id);
        option.addProperty("key", id);
        option.addProperty("name", name);
        option.addProperty("type", type);
        option.addProperty("viewable", true);
        option.addProperty("editable", true);
        JsonObject properties = new JsonObject();
        properties.addProperty("placeholder", "请输入" + name);
        option.add("properties", properties);
        if (saved != null && saved.getAsJsonObject().has("amount")) {
            option.add("amount", saved.getAsJsonObject().get("amount"));
        }
        return option;
    }

    private void registerApprovals() {
        server.on("GET", "options/all/withClassification", call -> {
            call.requireUser();
            JsonObject root = new JsonObject();
            root.addProperty("id", "all");
            root.addProperty("name", "全部");
            JsonArray children = new JsonArray();
            java.util.Map<String, JsonObject> groups = new java.util.LinkedHashMap<>();
            for (String[] form : FORMS) {
                JsonObject type = form(form[0]);
                type.remove("children");
                if (form[2].isEmpty()) {
                    children.add(type);
                    continue;
                }
                JsonObject group = groups.get(form[2]);
                if (group == null) {
                    group = new JsonObject();
                    group.addProperty("id", "group-" + (groups.size() + 1));
                    group.addProperty("name", form[2]);
                    group.add("children", new JsonArray());
                    groups.put(form[2], group);
                    children.add(group);
                }
                group.getAsJsonArray("children").add(type);
            }
            root.add("children", children);
            return root;
        });
        server.on("GET", "options/{type}", call -> {
            call.requireUser();
            JsonObject form = "reimburse".equals(call.path("type")) ? reimburseForm(null) : form(call.path("type"));
            if (form == null) {
                throw new StandInServer.Fail("30510", "该审批类型已停用");
            }
            return form;
        });
        server.on("GET", "approval/uncomplete", call -> approvalList(call, "all", false));
        server.on("GET", "approval/complete", call -> approvalList(call, "all", true));
        server.on("GET", "approval/outbox/uncomplete", call -> approvalList(call, "mine", false));
        server.on("GET", "approval/outbox/complete", call -> approvalList(call, "mine", true));
        server.on("GET", "approval/inbox/uncomplete", call -> approvalList(call, "toMe", false));
        server.on("GET", "approval/inbox/complete", call -> approvalList(call, "toMe", true));
        // the classic workbench's list of the flow module's approvals that wait for the user's review
        server.on("GET", "bpm/approval/myReview/uncomplete", call -> {
            JsonObject me = call.requireUser();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject approval : server.findAll("bpmApprovals", "approver", str(me, "id"))) {
                if ("2".equals(str(approval, "status"))) {
                    JsonObject item = approval.deepCopy();
                    item.add("ownerInfo", meta(server.find("users", "id", str(approval, "owner"))));
                    found.add(item);
                }
            }
            return list(found, intParam(call, "offset", 0), intParam(call, "limit", 20));
        });
        server.on("GET", "approval/informMe/processing", call -> approvalList(call, "notify", false));
        server.on("GET", "approval/remind", call -> approvalList(call, "notify", true));
        server.on("GET", "project/projects/approval/{id}", call -> approvalList(call, "project:" + call.path("id"), false));
        server.on("GET", "approval/{id}/optionalRejectNode", call -> {
            JsonObject approval = approvalRow(call, call.path("id"));
            JsonObject result = new JsonObject();
            JsonArray items = new JsonArray();
            JsonArray nodes = approval.getAsJsonArray("nodes");
            for (int i = 0; i < nodes.size(); i++) {
                JsonObject item = new JsonObject();
                item.addProperty("type", 1);
                item.addProperty("id", nodes.get(i).getAsLong());
                item.addProperty("processType", 0);
                item.add("idInfo", meta(server.find("users", "id", nodes.get(i).getAsString())));
                items.add(item);
            }
            result.add("items", items);
            return result;
        });
        server.on("POST", "approval/{id}/jump", call -> {
            JsonObject me = call.requireUser();
            JsonObject approval = approvalRow(call, call.path("id"));
            checkApprover(approval, me);
            int to = call.json().get("toIndex").getAsInt();
            review(approval, me, "3", str(call.json(), "cause"));
            approval.addProperty("nodeIndex", to);
            nextNode(approval);
            return null;
        });
        for (String[] form : FORMS) {
            String type = form[0];
            server.on("POST", type, call -> createApproval(call, type));
            server.on("GET", type + "/enabled", call -> {
                call.requireUser();
                JsonObject enabled = new JsonObject();
                // the company lets its members choose or add the approver flow of each form
                enabled.addProperty("enabledAndroid", "1");
                return enabled;
            });
            server.on("GET", type + "/reviews/{id}", call -> {
                JsonObject me = call.requireUser();
                JsonObject reviews = new JsonObject();
                JsonArray flows = new JsonArray();
                flows.add(systemFlow(me, type));
                for (JsonObject flow : server.findAll("approvalFlows", "userId", str(me, "id"))) {
                    if (type.equals(str(flow, "formType"))) {
                        flows.add(flowView(flow));
                    }
                }
                reviews.add("items", flows);
                reviews.add("emptyMRIds", new JsonArray());
                return reviews;
            });
            server.on("POST", type + "/reviews", call -> {
                JsonObject me = call.requireUser();
                JsonArray process = call.json().getAsJsonArray("process");
                if (process == null || process.size() == 0) {
                    throw new StandInServer.Fail("1", "请选择经办人");
                }
                JsonObject flow = new JsonObject();
                flow.addProperty("userId", str(me, "id"));
                flow.addProperty("formType", type);
                flow.add("process", process);
                server.insert("approvalFlows", flow);
                return flowView(flow);
            });
            server.on("DELETE", type + "/reviews/{id}", call -> {
                JsonObject me = call.requireUser();
                JsonObject flow = server.find("approvalFlows", "id", call.path("id"));
                if (flow != null && str(me, "id").equals(str(flow, "userId"))) {
                    server.table("approvalFlows").remove(flow);
                }
                return null;
            });
            server.on("GET", type + "/{id}", call -> approvalView(approvalRow(call, call.path("id")), call.requireUser()));
            server.on("PUT", type + "/{id}", call -> {
                JsonObject me = call.requireUser();
                JsonObject approval = approvalRow(call, call.path("id"));
                StandInServer.requireBy(me, approval, "owner", "403", "只能修改自己的审批");
                fillApproval(approval, call.json());
                return approvalView(approval, me);
            });
            server.on("DELETE", type + "/{id}", call -> {
                JsonObject me = call.requireUser();
                JsonObject approval = approvalRow(call, call.path("id"));
                if (!str(me, "id").equals(str(approval, "owner")) || "2".equals(str(approval, "status"))) {
                    throw new StandInServer.Fail("1", "审批中的审批不能删除");
                }
                approval.addProperty("status", "6");
                return null;
            });
            server.on("PUT", type + "/{id}/process", call -> {
                JsonObject me = call.requireUser();
                JsonObject approval = approvalRow(call, call.path("id"));
                StandInServer.requireBy(me, approval, "owner", "403", "只能提交自己的审批");
                JsonArray nodes = flowApprovers(me, type, str(call.json(), "processId"));
                if (nodes.size() == 0) {
                    throw new StandInServer.Fail("1", "该审批流程没有审批人");
                }
                approval.addProperty("processId", str(call.json(), "processId"));
                approval.add("nodes", nodes);
                approval.addProperty("nodeIndex", 0);
                approval.addProperty("status", "2");
                approval.addProperty("startTime", String.valueOf(System.currentTimeMillis()));
                approval.add("reviews", new JsonArray());
                review(approval, me, "1", null);
                nextNode(approval);
                return null;
            });
            server.on("POST", type + "/{id}/approval", call -> {
                JsonObject me = call.requireUser();
                JsonObject approval = approvalRow(call, call.path("id"));
                checkApprover(approval, me);
                JsonObject body = call.json();
                boolean agree = "true".equals(str(body, "agree"));
                changed(approval, review(approval, me, agree ? "2" : "3", str(body, "cause")), me, body);
                if (agree) {
                    approval.addProperty("nodeIndex", approval.get("nodeIndex").getAsInt() + 1);
                    nextNode(approval);
                } else {
                    approval.addProperty("status", "3");
                    approval.remove("approver");
                }
                return null;
            });
            server.on("POST", type + "/{id}/push", call -> {
                JsonObject me = call.requireUser();
                JsonObject approval = approvalRow(call, call.path("id"));
                JsonObject push = new JsonObject();
                push.addProperty("approvalId", str(approval, "id"));
                push.addProperty("from", str(me, "id"));
                push.addProperty("to", str(approval, "approver"));
                push.addProperty("message", str(call.json(), "message"));
                server.insert("approvalPushes", push);
                return null;
            });
            server.on("POST", type + "/{id}/retract", call -> {
                JsonObject me = call.requireUser();
                JsonObject approval = approvalRow(call, call.path("id"));
                if (!str(me, "id").equals(str(approval, "owner")) || !"2".equals(str(approval, "status"))) {
                    throw new StandInServer.Fail("1", "该审批不能撤回");
                }
                review(approval, me, "4", null);
                approval.addProperty("status", "1");
                approval.remove("approver");
                return approvalView(approval, me);
            });
            server.on("POST", type + "/{id}/depute", call -> {
                JsonObject me = call.requireUser();
                JsonObject approval = approvalRow(call, call.path("id"));
                checkApprover(approval, me);
                String to = str(call.json(), "approverId");
                if (to == null || to.equals(str(me, "id")) || server.find("users", "id", to) == null) {
                    throw new StandInServer.Fail("1", "请选择转交的人");
                }
                JsonObject transfer = review(approval, me, "7", str(call.json(), "cause"));
                transfer.addProperty("target", to);
                JsonArray nodes = approval.getAsJsonArray("nodes");
                nodes.set(approval.get("nodeIndex").getAsInt(), new JsonPrimitive(Long.parseLong(to)));
                nextNode(approval);
                return approvalView(approval, me);
            });
            server.on("POST", type + "/{id}/markNotice", call -> {
                call.requireUser();
                return null;
            });
            server.on("POST", "api/" + type + "/{id}/comment", call -> {
                JsonObject me = call.requireUser();
                JsonObject approval = approvalRow(call, call.path("id"));
                if (isEmpty(str(call.json(), "input"))) {
                    throw new StandInServer.Fail("1", "评论内容不能为空");
                }
                JsonObject comment = review(approval, me, "11", str(call.json(), "input"));
                comment.addProperty("flowIndex", -1);
                return null;
            });
        }
    }

    /**
     * The leave, travel and overtime forms' check of the period entered (items {start, end}): the
     * member's own approvals of that kind, in progress or passed, whose period overlaps it, each
     * {approvalId, type, title} under its id; an empty object when none does.
     */
    private void registerPeriodChecks() {
        for (String type : new String[]{"vacate", "hrm_travel", "hrm_overtime"}) {
            server.on("POST", type + "/validate", call -> {
                JsonObject me = call.requireUser();
                JsonArray entered = array(call.json(), "items");
                JsonObject clashes = new JsonObject();
                for (JsonObject approval : server.findAll("approvals", "owner", str(me, "id"))) {
                    String status = str(approval, "status");
                    if (!type.equals(str(approval, "type")) || !"2".equals(status) && !"4".equals(status)) {
                        continue;
                    }
                    boolean overlaps = false;
                    for (JsonElement held : periodItems(approval)) {
                        for (JsonElement asked : entered) {
                            overlaps |= asked.getAsJsonObject().get("start").getAsLong() < held.getAsJsonObject().get("end").getAsLong()
                                    && held.getAsJsonObject().get("start").getAsLong() < asked.getAsJsonObject().get("end").getAsLong();
                        }
                    }
                    if (overlaps) {
                        JsonObject clash = new JsonObject();
                        clash.addProperty("approvalId", str(approval, "id"));
                        clash.addProperty("type", type);
                        clash.addProperty("title", str(approval, "name") + " " + str(approval, "number"));
                        clashes.add(str(approval, "id"), clash);
                    }
                }
                return clashes;
            });
        }
    }

    private static String[] formOf(String type) {
        for (String[] form : FORMS) {
            if (form[0].equals(type)) {
                return form;
            }
        }
        return null;
    }

    /**
     * The options tree of a form (ApprovalOptionsModel).
     */
    static JsonObject form(String type) {
        String[] form = formOf(type);
        if (form == null) {
            return null;
        }
        JsonObject root = new JsonObject();
        root.addProperty("id", type);
        root.addProperty("type", type);
        root.addProperty("name", form[1]);
        root.addProperty("viewable", true);
        root.addProperty("editable", true);
        root.addProperty("commentAble", true);
        JsonObject properties = new JsonObject();
        properties.addProperty("enabled", true);
        root.add("properties", properties);
        JsonArray children = new JsonArray();
        for (int i = 3; i < form.length; i++) {
            String[] field = form[i].split(":");
            boolean required = field[2].endsWith("*");
            String kind = required ? field[2].substring(0, field[2].length() - 1) : field[2];
            JsonObject child = new JsonObject();
            child.addProperty("id", field[0]);
            child.addProperty("key", field[0]);
            child.addProperty("name", field[1]);
            child.addProperty("type", kind);
            child.addProperty("viewable", true);
            child.addProperty("editable", true);
            child.addProperty("weight", String.valueOf(i));
            JsonObject props = new JsonObject();
            props.addProperty("required", required);
            props.addProperty("fieldName", field[0]);
            props.addProperty("placeholder", "请输入" + field[1]);
            if ("select".equals(kind) || "radio".equals(kind)) {
                JsonArray items = new JsonArray();
                for (String value : "select".equals(kind) ? new String[]{"年假", "事假", "病假"} : new String[]{"办公", "会议"}) {
                    JsonObject item = new JsonObject();
                    item.addProperty("value", value);
                    items.add(item);
                }
                props.add("items", items);
                props.addProperty("placeholder", "请选择");
            }
            if ("period".equals(kind)) {
                props.addProperty("label1", "开始时间");
                props.addProperty("label2", "结束时间");
            }
            child.add("properties", props);
            children.add(child);
        }
        root.add("children", children);
        return root;
    }

    private JsonObject createApproval(StandInServer.Call call, String type) {
        JsonObject me = call.requireUser();
        JsonObject approval = new JsonObject();
        approval.addProperty("type", type);
        approval.addProperty("name", formOf(type)[1]);
        approval.addProperty("owner", str(me, "id"));
        approval.addProperty("orgId", str(me, "orgId"));
        approval.addProperty("status", "0");
        approval.addProperty("createdAt", System.currentTimeMillis());
        approval.add("values", new JsonObject());
        approval.add("reviews", new JsonArray());
        approval.add("nodes", new JsonArray());
        fillApproval(approval, call.json());
        server.insert("approvals", approval);
        approval.addProperty("number", "SP" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + str(approval, "id"));
        return approvalView(approval, me);
    }

    /**
     * Keeps the values the app sends (FormDataModel: properties by field id), refusing a required
     * field left empty.
     */
    private static void fillApproval(JsonObject approval, JsonObject body) {
        JsonObject values = body.has("properties") && body.get("properties").isJsonObject() ? body.getAsJsonObject("properties") : new JsonObject();
        for (String[] field : fieldsOf(str(approval, "type"))) {
            JsonElement value = values.get(field[0]);
            boolean empty = value == null || value.isJsonNull() || value.isJsonPrimitive() && value.getAsString().trim().isEmpty();
            if (field[2].endsWith("*") && empty) {
                throw new StandInServer.Fail("1", field[1] + "为必填项");
            }
        }
        approval.add("values", values.deepCopy());
        if (body.has("relate")) {
            approval.add("relate", body.get("relate"));
        }
        if (body.has("amount") && !body.get("amount").isJsonNull()) {
            approval.add("amount", body.get("amount"));
        }
        if (body.has("children") && body.get("children").isJsonArray()) {
            approval.add("children", body.get("children"));
        }
    }

    private static List<String[]> fieldsOf(String type) {
        List<String[]> fields = new ArrayList<>();
        String[] form = formOf(type);
        for (int i = 3; form != null && i < form.length; i++) {
            fields.add(form[i].split(":"));
        }
        return fields;
    }

    private JsonObject approvalRow(StandInServer.Call call, String id) {
        JsonObject me = call.requireUser();
        JsonObject approval = server.findInOrg("approvals", id, me, "30620", "审批不存在");
        if ("6".equals(str(approval, "status"))) {
            throw new StandInServer.Fail("30621", "审批已删除");
        }
        return approval;
    }

    private static void checkApprover(JsonObject approval, JsonObject me) {
        if (!"2".equals(str(approval, "status")) || !str(me, "id").equals(str(approval, "approver"))) {
            throw new StandInServer.Fail("1", "你不是当前审批人");
        }
    }

    /**
     * Adds a step to the approval's history.
     */
    private JsonObject review(JsonObject approval, JsonObject by, String result, String cause) {
        JsonObject history = new JsonObject();
        history.addProperty("owner", str(by, "id"));
        history.add("ownerInfo", meta(by));
        history.addProperty("result", result);
        history.addProperty("endTime", String.valueOf(System.currentTimeMillis()));
        history.addProperty("flowIndex", "1".equals(result) ? -1 : approval.has("nodeIndex") ? approval.get("nodeIndex").getAsInt() : -1);
        if (cause != null) {
            history.addProperty("cause", cause);
        }
        approval.getAsJsonArray("reviews").add(history);
        return history;
    }

    /**
     * The approver's changes of the form's values (listed in the review as changeOperations, each
     * value as JSON text) and the files the review carries.
     */
    private void changed(JsonObject approval, JsonObject history, JsonObject by, JsonObject body) {
        JsonArray operations = new JsonArray();
        if (body.has("changes") && body.get("changes").isJsonObject()) {
            for (java.util.Map.Entry<String, JsonElement> change : body.getAsJsonObject("changes").entrySet()) {
                approval.getAsJsonObject("values").add(change.getKey(), change.getValue());
                JsonObject operation = new JsonObject();
                operation.addProperty("changeOptionId", change.getKey());
                operation.addProperty("changeData", change.getValue().toString());
                operation.addProperty("operator", str(by, "id"));
                operations.add(operation);
            }
        }
        history.add("changeOperations", operations);
        for (String key : new String[]{"attachments", "images"}) {
            if (body.has(key)) {
                history.add(key, body.get(key));
            }
        }
    }

    /**
     * Moves the approval to its node at nodeIndex, or passes it when no node is left.
     */
    private void nextNode(JsonObject approval) {
        JsonArray nodes = approval.getAsJsonArray("nodes");
        int index = approval.get("nodeIndex").getAsInt();
        if (index >= nodes.size()) {
            approval.addProperty("status", "4");
            approval.remove("approver");
            return;
        }
        approval.addProperty("status", "2");
        approval.addProperty("approver", nodes.get(index).getAsString());
    }

    private List<JsonObject> admins(JsonObject me) {
        List<JsonObject> admins = new ArrayList<>();
        for (JsonObject user : server.findAll("users", "orgId", str(me, "orgId"))) {
            if (isAdmin(user)) {
                admins.add(user);
            }
        }
        return admins;
    }

    /**
     * The company's flow of a form: its administrator approves.
     */
    private JsonObject systemFlow(JsonObject me, String type) {
        JsonObject flow = new JsonObject();
        flow.addProperty("id", "system-" + type);
        flow.addProperty("title", "管理员审批");
        flow.addProperty("type", "0");
        flow.addProperty("isNormal", !admins(me).isEmpty());
        JsonArray process = new JsonArray();
        for (JsonObject admin : admins(me)) {
            JsonObject node = new JsonObject();
            node.addProperty("id", Long.parseLong(str(admin, "id")));
            node.add("idInfo", meta(admin));
            process.add(node);
            break;
        }
        flow.add("advancedProcess", process);
        return flow;
    }

    private JsonObject flowView(JsonObject flow) {
        JsonObject view = new JsonObject();
        view.addProperty("id", str(flow, "id"));
        view.addProperty("type", "1");
        view.addProperty("isNormal", true);
        StringBuilder title = new StringBuilder();
        JsonArray process = new JsonArray();
        for (JsonElement id : flow.getAsJsonArray("process")) {
            JsonObject user = server.find("users", "id", id.getAsString());
            JsonObject node = new JsonObject();
            node.addProperty("id", id.getAsLong());
            node.add("idInfo", meta(user));
            process.add(node);
            title.append(title.length() == 0 ? "" : " > ").append(str(user, "fullname"));
        }
        view.addProperty("title", title.toString());
        view.add("advancedProcess", process);
        return view;
    }

    private JsonArray flowApprovers(JsonObject me, String type, String flowId) {
        JsonArray approvers = new JsonArray();
        if (("system-" + type).equals(flowId)) {
            for (JsonElement node : systemFlow(me, type).getAsJsonArray("advancedProcess")) {
                approvers.add(node.getAsJsonObject().get("id"));
            }
            return approvers;
        }
        JsonObject flow = server.find("approvalFlows", "id", flowId);
        if (flow != null && str(me, "id").equals(str(flow, "userId"))) {
            approvers.addAll(flow.getAsJsonArray("process"));
        }
        return approvers;
    }

    /**
     * The approval as the member sees it (ApprovalDetailModel).
     */
    private JsonObject approvalView(JsonObject approval, JsonObject me) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "type", "name", "owner", "status", "number", "startTime", "processId", "relate", "amount", "reviews"}) {
            if (approval.has(key)) {
                view.add(key, approval.get(key));
            }
        }
        if (!view.has("startTime")) {
            view.addProperty("startTime", String.valueOf(approval.get("createdAt").getAsLong()));
        }
        view.addProperty("title", str(approval, "name"));
        view.add("ownerInfo", meta(server.find("users", "id", str(approval, "owner"))));
        if (approval.has("approver")) {
            view.addProperty("approver", str(approval, "approver"));
            view.add("approverInfo", meta(server.find("users", "id", str(approval, "approver"))));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("title", str(approval, "name"));
        view.add("meta", meta);
        JsonObject form = form(str(approval, "type"));
        JsonObject values = approval.getAsJsonObject("values");
        for (JsonElement child : form.getAsJsonArray("children")) {
            JsonObject field = child.getAsJsonObject();
            // a value is kept as text (a choice's index, a time's milliseconds), lists and objects as sent
            JsonElement value = values.get(str(field, "id"));
            if (value != null) {
                field.add("value", value.isJsonPrimitive() ? text(value.getAsString()) : value);
            }
            boolean editable = "0".equals(str(approval, "status")) || "1".equals(str(approval, "status")) || "3".equals(str(approval, "status"));
            field.addProperty("editable", editable && str(me, "id").equals(str(approval, "owner")));
        }
        JsonArray categories = new JsonArray();
        categories.add("reimburse".equals(str(approval, "type")) ? reimburseForm(approval) : form);
        view.add("categories", categories);
        JsonArray process = new JsonArray();
        if (approval.has("nodes")) {
            for (JsonElement id : approval.getAsJsonArray("nodes")) {
                JsonObject node = new JsonObject();
                node.addProperty("id", id.getAsLong());
                node.add("idInfo", meta(server.find("users", "id", id.getAsString())));
                process.add(node);
            }
        }
        view.add("advancedProcess", process);
        return view;
    }

    private JsonObject approvalList(StandInServer.Call call, String box, boolean complete) {
        JsonObject me = call.requireUser();
        List<JsonObject> found = new ArrayList<>();
        List<JsonObject> rows = new ArrayList<>(server.findAll("approvals", "orgId", str(me, "orgId")));
        java.util.Collections.reverse(rows);
        for (JsonObject approval : rows) {
            String status = str(approval, "status");
            boolean mine = str(me, "id").equals(str(approval, "owner"));
            boolean toMe = str(me, "id").equals(str(approval, "approver"));
            boolean handled = false;
            for (JsonElement step : approval.getAsJsonArray("reviews")) {
                handled |= !"1".equals(str(step.getAsJsonObject(), "result")) && str(me, "id").equals(str(step.getAsJsonObject(), "owner"));
            }
            boolean done = "4".equals(status) || "1".equals(status) || "5".equals(status) || "9".equals(status) || "10".equals(status);
            if ("6".equals(status) || "0".equals(status) && !mine) {
                continue;
            }
            boolean in;
            if ("mine".equals(box)) {
                in = mine && done == complete;
            } else if ("toMe".equals(box)) {
                in = complete ? handled && !toMe : toMe && "2".equals(status);
            } else if ("notify".equals(box)) {
                in = contains(array(approval, "scopeList"), str(me, "id"));
            } else if (box.startsWith("project:")) {
                // a project's approvals: those linked to it (relate.project), whatever their state
                in = false;
                for (JsonElement project : array(approval.has("relate") && approval.get("relate").isJsonObject()
                        ? approval.getAsJsonObject("relate") : new JsonObject(), "project")) {
                    in |= box.substring(8).equals(str(project.getAsJsonObject(), "id"));
                }
            } else {
                in = (mine || toMe || handled) && done == complete;
            }
            if (!in) {
                continue;
            }
            JsonObject view = approvalView(approval, me);
            JsonObject item = new JsonObject();
            item.addProperty("id", str(approval, "id"));
            item.addProperty("type", str(approval, "type"));
            item.addProperty("title", str(approval, "name"));
            item.add("ownerInfo", view.get("ownerInfo"));
            item.addProperty("number", str(approval, "number"));
            item.addProperty("status", Integer.parseInt(status));
            item.addProperty("lastUpdateTime", approval.get("createdAt").getAsLong());
            item.addProperty("startTime", approval.get("createdAt").getAsLong());
            item.add("reviews", approval.get("reviews"));
            item.add("meta", view.get("meta"));
            if (view.has("approverInfo")) {
                item.add("approverInfo", view.get("approverInfo"));
            }
            found.add(item);
        }
        return list(found, intParam(call, "offset", 0), intParam(call, "limit", 20));
    }

    // ---------------------------------------------------------------- reports

    /**
     * The server's report templates: {id, name, type (1 day, 2 week, 3 month), items: {name,
     * required}}.
     */
    private static final String[][] TEMPLATES = {
            {"1", "日报", "1", "今日工作总结*", "明日工作计划"},
            {"2", "周报", "2", "本周工作总结*", "下周工作计划", "需协调的事项"},
            {"3", "月报", "3", "本月工作总结*", "下月工作计划"},
    };

    private void registerReports() {
        server.on("GET", "reports/templates", call -> {
            call.requireUser();
            JsonArray templates = new JsonArray();
            for (String[] template : TEMPLATES) {
                templates.add(template(template));
            }
            return templates;
        });
        server.on("GET", "reports/templates/deleted", call -> {
            call.requireUser();
            return new JsonArray();
        });
        server.on("GET", "reportTemplate/{id}", call -> {
            call.requireUser();
            for (String[] template : TEMPLATES) {
                if (template[0].equals(call.path("id"))) {
                    return template(template);
                }
            }
            throw new StandInServer.Fail("1", "模板不存在");
        });
        server.on("POST", "reports", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            if (array(body, "reportToIds").size() == 0) {
                throw new StandInServer.Fail("1", "请选择汇报对象");
            }
            String[] template = null;
            for (String[] t : TEMPLATES) {
                template = t[0].equals(str(body, "templateId")) ? t : template;
            }
            JsonObject report = body.deepCopy();
            JsonArray content = new JsonArray();
            if (template != null) {
                JsonArray filled = array(body, "templateFormattedContent");
                for (JsonElement node : template(template).getAsJsonArray("templateNodeDTOList")) {
                    JsonObject item = node.getAsJsonObject().deepCopy();
                    for (JsonElement answer : filled) {
                        if (str(item, "id").equals(str(answer.getAsJsonObject(), "templateNodeId"))) {
                            item.add("simpleContent", answer.getAsJsonObject().get("simpleContent"));
                            item.add("compositeContent", answer.getAsJsonObject().get("compositeContent"));
                        }
                    }
                    if (item.get("required").getAsBoolean() && isEmpty(str(item, "simpleContent"))) {
                        throw new StandInServer.Fail("1", str(item, "name") + "为必填项");
                    }
                    content.add(item);
                }
                report.addProperty("templateName", template[1]);
                if (isEmpty(str(report, "title"))) {
                    report.addProperty("title", str(me, "fullname") + "的" + template[1]);
                }
            }
            report.add("returnFormatedContent", content);
            report.addProperty("createdById", str(me, "id"));
            report.addProperty("orgId", str(me, "orgId"));
            report.addProperty("createdAt", System.currentTimeMillis());
            server.insert("reports", report);
            return str(report, "id");
        });
        server.on("GET", "reports", call -> {
            JsonObject me = call.requireUser();
            int type = intParam(call, "type", 0);
            List<JsonObject> found = new ArrayList<>();
            List<JsonObject> rows = new ArrayList<>(server.findAll("reports", "orgId", str(me, "orgId")));
            java.util.Collections.reverse(rows);
            for (JsonObject report : rows) {
                boolean mine = str(me, "id").equals(str(report, "createdById"));
                boolean toMe = contains(array(report, "reportToIds"), str(me, "id"));
                boolean copied = contains(array(report, "userScope"), str(me, "id"));
                if (type == 1 && mine || type == 2 && toMe || type == 4 && copied || type == 0 && (mine || toMe || copied)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", Long.parseLong(str(report, "id")));
                    item.addProperty("type", report.has("type") ? report.get("type").getAsLong() : 0);
                    item.addProperty("title", str(report, "title"));
                    item.addProperty("content", summary(report));
                    item.addProperty("templateName", str(report, "templateName"));
                    item.addProperty("createdAt", report.get("createdAt").getAsLong());
                    item.addProperty("createdById", Long.parseLong(str(report, "createdById")));
                    item.add("createdByIdInfo", meta(server.find("users", "id", str(report, "createdById"))));
                    found.add(item);
                }
            }
            return list(found, intParam(call, "offset", 0), intParam(call, "limit", 20));
        });
        server.on("GET", "reports/subordinates/get", call -> {
            JsonObject me = call.requireUser();
            JsonObject result = new JsonObject();
            JsonObject row = subordinates(me);
            result.add("subordinates", row.get("subordinates"));
            result.add("subordinateGroups", new JsonArray());
            return result;
        });
        server.on("POST", "reports/subordinates/addOrUpdate", call -> {
            JsonObject me = call.requireUser();
            JsonArray ids = new JsonArray();
            for (JsonElement id : array(call.json(), "subordinates")) {
                JsonObject user = server.findInOrg("users", id.getAsString(), me, "1", "不是本企业的成员");
                ids.add(id.getAsString());
            }
            subordinates(me).add("subordinates", ids);
            return null;
        });
        server.on("GET", "reports/statistics", call -> reportStatistics(call, true));
        server.on("GET", "reports/statistics/users", call -> reportStatistics(call, false));
        server.on("POST", "assistant/remind/batch", call -> {
            JsonObject me = call.requireUser();
            for (JsonElement id : array(call.json(), "targetIds")) {
                JsonObject remind = new JsonObject();
                remind.addProperty("from", str(me, "id"));
                remind.addProperty("to", id.getAsString());
                remind.addProperty("message", str(call.json(), "messageContent"));
                server.insert("reminds", remind);
            }
            return null;
        });
        server.on("GET", "reports/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject report = server.findInOrg("reports", call.path("id"), me, "40012", "该汇报已删除");
            JsonObject view = report.deepCopy();
            view.remove("orgId");
            view.addProperty("createdAt", String.valueOf(report.get("createdAt").getAsLong()));
            view.add("createdByIdInfo", meta(server.find("users", "id", str(report, "createdById"))));
            view.add("reportToIdsInfo", metas(array(report, "reportToIds")));
            view.add("scopeInfo", metas(array(report, "userScope")));
            view.addProperty("commentCount", String.valueOf(server.findAll("comments", "objectId", str(report, "id")).size()));
            view.addProperty("likeCount", "0");
            view.add("likeList", new JsonArray());
            if (!view.has("attachments")) {
                view.add("attachments", new JsonArray());
            }
            return view;
        });
        server.on("DELETE", "reports/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject report = server.findInOrg("reports", call.path("id"), me, "40012", "该汇报已删除");
            StandInServer.requireBy(me, report, "createdById", "403", "只能删除自己的汇报");
            server.table("reports").remove(report);
            return null;
        });
    }

    private JsonObject subordinates(JsonObject me) {
        JsonObject row = server.find("reportSubordinates", "userId", str(me, "id"));
        if (row == null) {
            row = new JsonObject();
            row.addProperty("userId", str(me, "id"));
            row.add("subordinates", new JsonArray());
            server.insert("reportSubordinates", row);
        }
        return row;
    }

    /**
     * Who of the member's subordinates sent a report of the type for the day (week, month) of
     * reportDate, and who did not; with the reports sent.
     */
    private JsonObject reportStatistics(StandInServer.Call call, boolean withReports) {
        JsonObject me = call.requireUser();
        int type = intParam(call, "type", 1);
        long date = Long.parseLong(param(call, "reportDate") == null ? "0" : param(call, "reportDate"));
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(startOfDay(date == 0 ? System.currentTimeMillis() : date));
        Calendar to = (Calendar) from.clone();
        if (type == 2) {
            from.add(Calendar.DATE, -((from.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            to.setTimeInMillis(from.getTimeInMillis());
            to.add(Calendar.DATE, 7);
        } else if (type == 3) {
            from.set(Calendar.DAY_OF_MONTH, 1);
            to.setTimeInMillis(from.getTimeInMillis());
            to.add(Calendar.MONTH, 1);
        } else {
            to.add(Calendar.DATE, 1);
        }
        JsonArray committed = new JsonArray();
        JsonArray uncommitted = new JsonArray();
        JsonArray items = new JsonArray();
        for (JsonElement id : subordinates(me).getAsJsonArray("subordinates")) {
            JsonObject sent = null;
            for (JsonObject report : server.findAll("reports", "createdById", id.getAsString())) {
                long at = Long.parseLong(isEmpty(str(report, "reportDate")) ? str(report, "createdAt") : str(report, "reportDate"));
                if (type == intParam(report, "type", 0) && at >= from.getTimeInMillis() && at < to.getTimeInMillis()) {
                    sent = report;
                }
            }
            JsonObject user = meta(server.find("users", "id", id.getAsString()));
            if (sent == null) {
                uncommitted.add(user);
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.add("userIdInfo", user);
            entry.addProperty("delayed", sent.get("createdAt").getAsLong() >= to.getTimeInMillis());
            committed.add(entry);
            JsonObject item = new JsonObject();
            item.addProperty("id", str(sent, "id"));
            item.addProperty("type", type);
            item.addProperty("title", str(sent, "title"));
            item.addProperty("createdAt", sent.get("createdAt").getAsLong());
            item.addProperty("content", summary(sent));
            item.add("createdByIdInfo", user);
            items.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("committedUsers", committed);
        result.addProperty("committed", committed.size());
        result.add("uncommittedUsersInfo", uncommitted);
        result.addProperty("uncommitted", uncommitted.size());
        JsonObject reports = new JsonObject();
        reports.addProperty("total", withReports ? items.size() : 0);
        reports.add("items", withReports ? items : new JsonArray());
        result.add("reportList", reports);
        return result;
    }

    private static JsonObject template(String[] template) {
        JsonObject row = new JsonObject();
        row.addProperty("id", template[0]);
        row.addProperty("name", template[1]);
        row.addProperty("type", Integer.parseInt(template[2]));
        row.addProperty("icon", Integer.parseInt(template[2]));
        row.addProperty("templateClass", "basic");
        row.addProperty("usable", true);
        JsonArray items = new JsonArray();
        for (int i = 3; i < template.length; i++) {
            JsonObject item = new JsonObject();
            boolean required = template[i].endsWith("*");
            item.addProperty("id", template[0] + "-" + (i - 2));
            item.addProperty("name", required ? template[i].substring(0, template[i].length() - 1) : template[i]);
            item.addProperty("type", "textarea");
            item.addProperty("simpleProperty", "请输入" + item.get("name").getAsString());
            item.addProperty("required", required);
            item.addProperty("weight", i - 2);
            items.add(item);
        }
        row.add("templateNodeDTOList", items);
        return row;
    }

    private static String summary(JsonObject report) {
        StringBuilder text = new StringBuilder(isEmpty(str(report, "content")) ? "" : str(report, "content"));
        for (JsonElement item : array(report, "returnFormatedContent")) {
            String answer = str(item.getAsJsonObject(), "simpleContent");
            if (!isEmpty(answer)) {
                text.append(text.length() == 0 ? "" : "\n").append(str(item.getAsJsonObject(), "name")).append("：").append(answer);
            }
        }
        return text.toString();
    }

    private JsonArray metas(JsonArray ids) {
        JsonArray infos = new JsonArray();
        for (JsonElement id : ids) {
            infos.add(meta(server.find("users", "id", id.getAsString())));
        }
        return infos;
    }

    private static boolean contains(JsonArray ids, String id) {
        for (JsonElement element : ids) {
            if (element.getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- field work (outdoor)

    /**
     * The company's field-work setting of the name, as the app reads it: "config" (the sign-in
     * rules) or a field of the record's form ({show, mustFull}); made with the server's defaults
     * on first use.
     */
    private JsonObject outdoorSetting(JsonObject me, String name) {
        JsonObject row = null;
        for (JsonObject setting : server.findAll("outdoorSettings", "orgId", str(me, "orgId"))) {
            if (name.equals(str(setting, "name"))) {
                row = setting;
                break;
            }
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("orgId", str(me, "orgId"));
            row.addProperty("name", name);
            if ("config".equals(name)) {
                row.addProperty("allowRoot", 1);
                row.addProperty("accessToPicture", "1");
                row.addProperty("leaveException", 0);
                row.addProperty("needPicture", false);
                row.addProperty("leaveRange", 500);
            } else {
                row.addProperty("show", 1);
                row.addProperty("mustFull", 0);
            }
            server.insert("outdoorSettings", row);
        }
        JsonObject setting = row.deepCopy();
        for (String key : new String[]{"id", "orgId", "name"}) {
            setting.remove(key);
        }
        return setting;
    }

    private void registerOutdoor() {
        // Location trace is feature 3, a paid feature: open to every company, paid for by none
        // on the free trial.
        server.on("GET", "feature/featureopen/{id}", call -> {
            JsonObject feature = new JsonObject();
            feature.addProperty("open", true);
            feature.addProperty("pay", paid(call.requireUser()));
            return feature;
        });
        server.on("GET", "outdoorConfig/getConfig", call -> outdoorSetting(call.requireUser(), "config"));
        server.on("GET", "outdoorConfig/Extra", call -> {
            JsonObject me = call.requireUser();
            JsonObject extra = new JsonObject();
            for (String field : new String[]{"title", "copy", "report", "relate", "tag", "describe"}) {
                extra.add(field, outdoorSetting(me, field));
            }
            return extra;
        });
        // the outdoor shift of the attendance site: no offsets set
        server.on("POST", "kaoqin/api/out/kaoqin/interval", call -> {
            return StandInServer.objectOf("intervals", new JsonArray());
        });
        server.on("POST", "outdoor", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonObject record = null;
            String uuid = str(body, "uuid");
            if (!isEmpty(uuid)) {
                for (JsonObject row : server.findAll("outdoors", "uuid", uuid)) {
                    if (str(me, "id").equals(str(row, "createdById"))) {
                        record = row;
                    }
                }
            }
            if (record == null) {
                if (isEmpty(str(body, "coordinate")) || isEmpty(str(body, "place"))) {
                    throw new StandInServer.Fail("1", "未获取到位置，无法签到");
                }
                record = body.deepCopy();
                record.addProperty("createdById", str(me, "id"));
                record.addProperty("orgId", str(me, "orgId"));
                record.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
                record.addProperty("startAt", isEmpty(str(body, "startAt")) ? System.currentTimeMillis() : Long.parseLong(str(body, "startAt")));
                record.addProperty("outdoorType", isEmpty(str(body, "endAt")) && isEmpty(str(body, "leaveCoordinate")) ? 1 : 2);
                server.insert("outdoors", record);
            } else {
                // the sign-out of a signed-in record
                for (String key : body.keySet()) {
                    if (!body.get(key).isJsonNull() && !"startAt".equals(key) && !"coordinate".equals(key) && !"place".equals(key)) {
                        record.add(key, body.get(key));
                    }
                }
                record.addProperty("outdoorType", 2);
            }
            if (!isEmpty(str(record, "endAt"))) {
                record.addProperty("endAt", Long.parseLong(str(record, "endAt")));
            }
            for (JsonElement plan : array(body.getAsJsonObject("relate"), "outdoorPlan")) {
                JsonObject row = plan.isJsonObject() ? server.find("outdoorPlans", "id", str(plan.getAsJsonObject(), "id")) : null;
                if (row != null) {
                    row.addProperty("status", 1);
                }
            }
            return outdoorView(record);
        });
        server.on("POST", "outdoor/list", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            int type = body.has("type") ? body.get("type").getAsInt() : 0;
            List<JsonObject> found = new ArrayList<>();
            List<JsonObject> rows = new ArrayList<>(server.findAll("outdoors", "orgId", str(me, "orgId")));
            java.util.Collections.reverse(rows);
            for (JsonObject row : rows) {
                boolean mine = str(me, "id").equals(str(row, "createdById"));
                boolean toMe = array(row, "reportToIds").toString().contains(str(me, "id"));
                if (type == 1 && !mine || type == 2 && !toMe || type != 1 && type != 2 && !mine && !toMe && !isAdmin(me)) {
                    continue;
                }
                found.add(outdoorItem(row));
            }
            return list(found, intParam(body, "offset", 0), intParam(body, "limit", 20));
        });
        server.on("GET", "outdoor/device", call -> {
            JsonObject me = call.requireUser();
            JsonObject devices = new JsonObject();
            JsonArray items = new JsonArray();
            for (JsonObject row : server.findAll("outdoors", "createdById", str(me, "id"))) {
                items.add(outdoorItem(row));
            }
            devices.addProperty("personCount", 1);
            devices.add("items", items);
            return devices;
        });
        server.on("GET", "outdoor/{id}", call -> outdoorView(outdoor(call)));
        server.on("DELETE", "outdoor/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject row = outdoor(call);
            StandInServer.requireBy(me, row, "createdById", "403", "只能删除自己的外勤");
            server.table("outdoors").remove(row);
            return null;
        });
        // visit plans
        server.on("POST", "outdoorPlan", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            if (isEmpty(str(body, "title"))) {
                throw new StandInServer.Fail("1", "请填写拜访对象");
            }
            JsonObject plan = body.deepCopy();
            plan.addProperty("createdById", str(me, "id"));
            plan.addProperty("ownerId", str(me, "id"));
            plan.addProperty("tenantId", str(me, "orgId"));
            plan.addProperty("createdAt", System.currentTimeMillis());
            plan.addProperty("status", 0);
            server.insert("outdoorPlans", plan);
            return planView(plan);
        });
        server.on("POST", "outdoorPlan/list", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            long from = body.has("startTime") ? body.get("startTime").getAsLong() : 0;
            long to = body.has("endTime") ? body.get("endTime").getAsLong() : Long.MAX_VALUE;
            String creators = body.has("createdByIds") ? body.get("createdByIds").toString() : null;
            String statuses = body.has("status") ? body.get("status").toString() : null;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject plan : server.findAll("outdoorPlans", "tenantId", str(me, "orgId"))) {
                JsonObject view = planView(plan);
                boolean mine = str(me, "id").equals(str(plan, "createdById")) || array(plan, "owner").toString().contains(str(me, "id"));
                if (creators == null || "null".equals(creators) || "[]".equals(creators) ? !mine
                        : !creators.contains(str(plan, "createdById"))) {
                    continue;
                }
                if (plan.get("startAt").getAsLong() > to || plan.get("endAt").getAsLong() < from) {
                    continue;
                }
                if (statuses != null && !"null".equals(statuses) && !statuses.contains(str(view, "status"))) {
                    continue;
                }
                found.add(view);
            }
            return list(found, intParam(body, "offset", 0), intParam(body, "limit", 1000));
        });
        server.on("GET", "outdoorPlan/statistics/total", call -> {
            JsonObject me = call.requireUser();
            long from = Long.parseLong(call.query("beginTime"));
            long to = Long.parseLong(call.query("endTime"));
            int total = 0, finished = 0;
            for (JsonObject plan : server.findAll("outdoorPlans", "createdById", str(me, "id"))) {
                if (plan.get("startAt").getAsLong() <= to && plan.get("endAt").getAsLong() >= from) {
                    total++;
                    finished += "1".equals(str(plan, "status")) ? 1 : 0;
                }
            }
            JsonObject totals = new JsonObject();
            totals.addProperty("total", String.valueOf(total));
            totals.addProperty("finished", String.valueOf(finished));
            totals.addProperty("percent", (total == 0 ? 0 : finished * 100 / total) + "%");
            return totals;
        });
        server.on("GET", "outdoorPlan/{id}", call -> planView(plan(call)));
        server.on("PUT", "outdoorPlan/{id}", call -> {
            JsonObject plan = plan(call);
            JsonObject body = call.json();
            for (String key : body.keySet()) {
                plan.add(key, body.get(key));
            }
            return planView(plan);
        });
        server.on("DELETE", "outdoorPlan/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject plan = plan(call);
            StandInServer.requireBy(me, plan, "createdById", "403", "只能删除自己的拜访计划");
            server.table("outdoorPlans").remove(plan);
            return StandInServer.objectOf("result", true);
        });
        // whom a plan may be made for: the member alone
        server.on("GET", "outdoorPlanConfig/range", call -> {
            JsonObject me = call.requireUser();
            JsonObject range = new JsonObject();
            JsonArray inferiors = new JsonArray();
            JsonObject self = new JsonObject();
            self.addProperty("id", str(me, "id"));
            self.addProperty("type", "1");
            inferiors.add(self);
            range.add("inferiorInfo", inferiors);
            return range;
        });
        server.on("POST", "security/employee/manager/dept/user/ids", call -> {
            JsonObject me = call.requireUser();
            JsonArray ids = new JsonArray();
            ids.add(Long.parseLong(str(me, "id")));
            return ids;
        });
        // location trace (a paid feature, for the members on the company's trace list)
        server.on("GET", "outdoorTraceConfig/isOutdoorTraceUser", call -> StandInServer.objectOf("result", traceUser(call.requireUser()) != null));
        server.on("GET", "outdoorTraceConfig/isUserAllow", call -> {
            JsonObject listed = traceUser(call.requireUser());
            JsonObject allow = StandInServer.objectOf("result", listed != null && listed.has("allowed"));
            allow.addProperty("message", "管理员已将你加入外勤轨迹名单，同意后将在开启轨迹时记录你的位置");
            return allow;
        });
        server.on("POST", "outdoorTraceConfig/saveUserStatus", call -> {
            JsonObject listed = traceUser(call.requireUser());
            if (listed == null) {
                throw new StandInServer.Fail("1", "你不在外勤轨迹名单中");
            }
            listed.addProperty("allowed", System.currentTimeMillis());
            return StandInServer.objectOf("result", true);
        });
        // "1" no trace going on today, "0" going on from this device (uuid), "2" from another one
        server.on("GET", "outdoorTrace/ifEnded", call -> {
            JsonObject trace = todaysTrace(call.requireUser());
            return StandInServer.objectOf("result", trace == null || trace.has("ended") ? "1"
                    : java.util.Objects.equals(str(trace, "uuid"), call.query("uuid")) ? "0" : "2");
        });
        // a point of the member's trace of today: the first after switching on (type 1) starts it
        // on its device; a point while it is off (type 3) is kept without starting it
        server.on("POST", "outdoorTrace", call -> {
            JsonObject me = call.requireUser();
            JsonObject listed = traceUser(me);
            if (listed == null || !listed.has("allowed") || !paid(me)) {
                throw new StandInServer.Fail("1", "你没有开启外勤轨迹的权限");
            }
            JsonObject point = call.json();
            point.addProperty("time", System.currentTimeMillis());
            JsonObject trace = todaysTrace(me);
            if (trace == null) {
                trace = new JsonObject();
                trace.addProperty("orgId", str(me, "orgId"));
                trace.addProperty("createdById", str(me, "id"));
                trace.addProperty("traceDate", today());
                trace.addProperty("ended", true);
                trace.add("points", new JsonArray());
                server.insert("outdoorTraces", trace);
            }
            if (intParam(point, "tracePointType", 0) == 1) {
                trace.remove("ended");
                trace.addProperty("uuid", str(point, "uuid"));
            }
            trace.getAsJsonArray("points").add(point);
            return point;
        });
        server.on("POST", "outdoorTrace/endtrace", call -> {
            JsonObject trace = todaysTrace(call.requireUser());
            boolean going = trace != null && !trace.has("ended");
            if (going) {
                trace.addProperty("ended", true);
            }
            return StandInServer.objectOf("result", going);
        });
        server.on("GET", "outdoorTrace", call -> {
            JsonObject me = call.requireUser();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject trace : server.findAll("outdoorTraces", "createdById", str(me, "id"))) {
                found.add(0, traceInfo(trace));
            }
            return list(found, intParam(call, "offset", 0), intParam(call, "limit", 20));
        });
        // the trace administrator's lists of a day (traceDate yyyyMMdd): the traces, the listed
        // members without one, and how many of the listed members have one
        server.on("GET", "outdoorTrace/all", call -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject trace : tracesOf(call)) {
                found.add(traceInfo(trace));
            }
            return list(found, intParam(call, "offset", 0), intParam(call, "limit", 1000));
        });
        server.on("GET", "outdoorTrace/all/notrace", call -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject listed : untraced(call, tracesOf(call))) {
                JsonObject info = new JsonObject();
                info.addProperty("createdById", Long.parseLong(str(listed, "userId")));
                info.add("createdByIdInfo", meta(server.find("users", "id", str(listed, "userId"))));
                info.addProperty("traceDate", call.query("traceDate"));
                found.add(info);
            }
            return list(found, intParam(call, "offset", 0), intParam(call, "limit", 1000));
        });
        server.on("GET", "outdoorTrace/all/total", call -> {
            List<JsonObject> traces = tracesOf(call);
            JsonObject count = StandInServer.objectOf("open", traces.size());
            count.addProperty("close", untraced(call, traces).size());
            return count;
        });
        server.on("GET", "outdoorTrace/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject trace = server.findInOrg("outdoorTraces", call.path("id"), me, "40012", "该轨迹不存在");
            JsonArray points = trace.getAsJsonArray("points");
            JsonArray stays = new JsonArray();
            double metres = 0;
            // newest first
            for (int i = points.size() - 1; i >= 0; i--) {
                JsonObject point = points.get(i).getAsJsonObject();
                JsonObject next = i + 1 < points.size() ? points.get(i + 1).getAsJsonObject() : point;
                JsonObject stay = new JsonObject();
                stay.addProperty("startTime", str(point, "time"));
                stay.addProperty("endTime", str(next, "time"));
                stay.addProperty("stayTime", duration(next.get("time").getAsLong() - point.get("time").getAsLong()));
                stay.addProperty("stayPlace", str(point, "place"));
                stay.addProperty("coordinate", str(point, "coordinate"));
                stay.addProperty("mapServiceVendor", intParam(point, "mapServiceVendor", 1));
                stay.addProperty("tracePointType", intParam(point, "tracePointType", 0));
                stay.addProperty("num", String.valueOf(i + 1));
                stays.add(stay);
                double[] from = latLng(point), to = latLng(next);
                metres += distance(from[0], from[1], to[0], to[1]);
            }
            JsonObject all = StandInServer.objectOf("stayPoints", stays);
            all.addProperty("totalDistance", String.format("%.2f", metres / 1000));
            return all;
        });
    }

    /**
     * The member's row of the company's trace list (outdoorTraceUsers), or null.
     */
    private JsonObject traceUser(JsonObject me) {
        return server.find("outdoorTraceUsers", "userId", str(me, "id"));
    }

    private boolean paid(JsonObject me) {
        JsonObject org = server.find("orgs", "id", str(me, "orgId"));
        return org != null && !"0".equals(str(org, "plan")) && !isEmpty(str(org, "plan"));
    }

    /**
     * Today as a trace's day (traceDate).
     */
    private static String today() {
        return new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
    }

    private JsonObject todaysTrace(JsonObject me) {
        for (JsonObject trace : server.findAll("outdoorTraces", "createdById", str(me, "id"))) {
            if (today().equals(str(trace, "traceDate"))) {
                return trace;
            }
        }
        return null;
    }

    /**
     * The company's traces of the day the call asks for; refused to all but the administrators
     * (role 1) and the trace administrators (role 5).
     */
    private List<JsonObject> tracesOf(StandInServer.Call call) {
        JsonObject me = call.requireUser();
        if (!isAdmin(me) && !contains(array(me, "roles"), "5")) {
            throw new StandInServer.Fail("403", "只有外勤管理员可以查看全部轨迹");
        }
        List<JsonObject> traces = server.findAll("outdoorTraces", "orgId", str(me, "orgId"));
        traces.removeIf(trace -> !str(trace, "traceDate").equals(call.query("traceDate")));
        return traces;
    }

    /**
     * The listed members of the caller's company without one of the day's traces.
     */
    private List<JsonObject> untraced(StandInServer.Call call, List<JsonObject> traces) {
        List<JsonObject> listed = server.findAll("outdoorTraceUsers", "orgId", str(call.requireUser(), "orgId"));
        for (JsonObject trace : traces) {
            listed.removeIf(row -> str(row, "userId").equals(str(trace, "createdById")));
        }
        return listed;
    }

    /**
     * A trace as the lists show it (FieldInfo): its day, first and last point.
     */
    private JsonObject traceInfo(JsonObject trace) {
        JsonArray points = trace.getAsJsonArray("points");
        JsonObject first = points.get(0).getAsJsonObject();
        JsonObject last = points.get(points.size() - 1).getAsJsonObject();
        JsonObject info = new JsonObject();
        info.addProperty("id", Long.parseLong(str(trace, "id")));
        info.addProperty("createdById", Long.parseLong(str(trace, "createdById")));
        info.add("createdByIdInfo", meta(server.find("users", "id", str(trace, "createdById"))));
        info.addProperty("traceDate", str(trace, "traceDate"));
        long day = first.get("time").getAsLong();
        info.addProperty("configStartTime", startOfDay(day));
        info.addProperty("configEndTime", startOfDay(day) + 24 * 3600_000L - 1);
        info.addProperty("configFirstTime", day);
        info.addProperty("configLastTime", last.get("time").getAsLong());
        info.addProperty("startPlace", str(first, "place"));
        info.addProperty("endPlace", str(last, "place"));
        info.addProperty("configFirstPlace", str(first, "place"));
        info.addProperty("configLastPlace", str(last, "place"));
        return info;
    }

    /**
     * A stay's length as the trace words it: "20分钟", "1小时5分钟".
     */
    private static String duration(long millis) {
        long minutes = millis / 60000;
        return minutes < 60 ? minutes + "分钟" : minutes / 60 + "小时" + (minutes % 60 == 0 ? "" : minutes % 60 + "分钟");
    }

    private static double[] latLng(JsonObject point) {
        JsonArray pair = array(point, "coordinate");
        return new double[]{pair.get(0).getAsDouble(), pair.get(1).getAsDouble()};
    }

    private JsonObject outdoor(StandInServer.Call call) {
        JsonObject me = call.requireUser();
        return server.findInOrg("outdoors", call.path("id"), me, "40012", "该外勤已删除");
    }

    private JsonObject outdoorItem(JsonObject row) {
        JsonObject item = new JsonObject();
        item.addProperty("id", Long.parseLong(str(row, "id")));
        item.addProperty("title", str(row, "title"));
        item.addProperty("createdAt", Long.parseLong(str(row, "createdAt")));
        item.addProperty("place", str(row, "place"));
        item.addProperty("outdoorType", str(row, "outdoorType"));
        item.addProperty("startToEnd", startToEnd(row));
        item.addProperty("createdById", Long.parseLong(str(row, "createdById")));
        item.add("createdByIdInfo", meta(server.find("users", "id", str(row, "createdById"))));
        item.addProperty("deviceAvailable", true);
        return item;
    }

    private JsonObject outdoorView(JsonObject row) {
        JsonObject view = row.deepCopy();
        view.remove("orgId");
        view.addProperty("startToEnd", startToEnd(row));
        view.add("createdByIdInfo", meta(server.find("users", "id", str(row, "createdById"))));
        JsonArray reportTo = new JsonArray();
        for (JsonElement id : array(row, "reportToIds")) {
            reportTo.add(meta(server.find("users", "id", id.getAsString())));
        }
        view.add("reportToIdsInfo", reportTo);
        view.addProperty("commentCount", String.valueOf(server.findAll("comments", "objectId", str(row, "id")).size()));
        return view;
    }

    private static String startToEnd(JsonObject row) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("HH:mm");
        String start = format.format(new java.util.Date(row.get("startAt").getAsLong()));
        return isEmpty(str(row, "endAt")) ? start : start + "-" + format.format(new java.util.Date(Long.parseLong(str(row, "endAt"))));
    }

    private JsonObject plan(StandInServer.Call call) {
        JsonObject me = call.requireUser();
        JsonObject plan = server.find("outdoorPlans", "id", call.path("id"));
        if (plan == null || !str(me, "orgId").equals(str(plan, "tenantId"))) {
            throw new StandInServer.Fail("40012", "该拜访计划已删除");
        }
        return plan;
    }

    private JsonObject planView(JsonObject plan) {
        JsonObject view = plan.deepCopy();
        if (plan.get("status").getAsInt() == 0 && plan.get("endAt").getAsLong() < System.currentTimeMillis()) {
            view.addProperty("status", 2);
        }
        view.add("createdByIdInfo", meta(server.find("users", "id", str(plan, "createdById"))));
        JsonArray owners = new JsonArray();
        for (JsonElement id : array(plan, "owner")) {
            owners.add(meta(server.find("users", "id", id.getAsString())));
        }
        view.add("ownerInfo", owners);
        view.addProperty("now", System.currentTimeMillis());
        return view;
    }

    // ---------------------------------------------------------------- calendar

    private void registerCalendar() {
        server.on("GET", "schedule", call -> {
            JsonObject me = call.requireUser();
            long from = Long.parseLong(call.query("startAt"));
            long to = Long.parseLong(call.query("endAt"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject schedule : server.table("schedules")) {
                if (listed(schedule, me) && schedule.get("startAt").getAsLong() < to && lastEnd(schedule) >= from) {
                    found.add(view(schedule, me));
                }
            }
            return list(found, 0, found.size());
        });
        server.on("GET", "schedule/holiday", call -> list(new ArrayList<JsonObject>(), 0, 0));
        // the workbench's schedule card: the member's schedules of today and the next two days
        server.on("GET", "schedule/mobile/homepage", call -> {
            JsonObject me = call.requireUser();
            JsonArray days = new JsonArray();
            long day = startOfDay(System.currentTimeMillis());
            for (String name : new String[]{"今日", "明日", "后日"}) {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject schedule : server.table("schedules")) {
                    if (listed(schedule, me) && occursOn(schedule, day)) {
                        JsonObject view = view(schedule, me);
                        view.addProperty("title", str(schedule, "content"));
                        found.add(view);
                    }
                }
                found.sort(java.util.Comparator.comparingLong(view -> view.get("startAt").getAsLong() - startOfDay(view.get("startAt").getAsLong())));
                JsonObject entry = StandInServer.objectOf("name", name);
                entry.addProperty("dateTimes", day);
                entry.add("schedules", new com.google.gson.Gson().toJsonTree(found));
                days.add(entry);
                day = startOfDay(day + 36 * 3600_000L);
            }
            return days;
        });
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
            StandInServer.requireBy(me, schedule, "createdById", "403", "只有创建人可以修改日程");
            JsonObject body = call.json();
            checkSchedule(body);
            fillSchedule(schedule, body);
            schedule.addProperty("updatedAt", System.currentTimeMillis());
            return view(schedule, me);
        });
        server.on("DELETE", "schedule/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject schedule = schedule(call);
            StandInServer.requireBy(me, schedule, "createdById", "403", "只有创建人可以删除日程");
            JsonObject body = call.json();
            String type = str(body, "deleteType");
            long start = body.has("deleteStart") ? body.get("deleteStart").getAsLong() : 0;
            if ("today".equals(type)) {
                String exclude = str(schedule, "repeatExclude");
                schedule.addProperty("repeatExclude", isEmpty(exclude) ? String.valueOf(start) : exclude + "#" + start);
            } else if ("later".equals(type)) {
                schedule.addProperty("repeatEnd", start - 1);
                schedule.addProperty("repeatEndAt", start - 1);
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
        schedule.addProperty("repeatEndAt", repeatEndAt(schedule));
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

    /**
     * When the repeats end: the end of the last occurrence for a count (repeatEnd up to 100), the
     * end time itself (above 100), or never (0).
     */
    static long repeatEndAt(JsonObject schedule) {
        long start = schedule.get("startAt").getAsLong();
        long duration = schedule.get("endAt").getAsLong() - start;
        if (!"1".equals(str(schedule, "repeatStatus"))) {
            return start + duration;
        }
        long repeatEnd = schedule.has("repeatEnd") ? schedule.get("repeatEnd").getAsLong() : 0;
        if (repeatEnd == 0) {
            return Long.MAX_VALUE / 4;
        }
        if (repeatEnd > 100) {
            return repeatEnd;
        }
        int type = Integer.parseInt(str(schedule, "repeatType"));
        int freq = Math.max(1, Integer.parseInt(str(schedule, "repeatFrequency")));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        if (type == 2) {
            String days = "#" + str(schedule, "repeatFrequencyDetail") + "#";
            long week0 = startOfWeek(start);
            int found = 0;
            while (true) {
                int index = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
                long weeks = (startOfWeek(calendar.getTimeInMillis()) - week0) / (7 * 24 * 3600_000L);
                if (days.contains("#" + index + "#") && weeks % freq == 0 && ++found == repeatEnd) {
                    return calendar.getTimeInMillis() + duration;
                }
                calendar.add(Calendar.DATE, 1);
            }
        }
        int field = type == 1 ? Calendar.DATE : type == 3 ? Calendar.MONTH : Calendar.YEAR;
        calendar.add(field, (int) (repeatEnd - 1) * freq);
        return calendar.getTimeInMillis() + duration;
    }

    /**
     * Whether the schedule, or one of its repeats (1 daily, 2 weekly on the days of
     * repeatFrequencyDetail, 3 monthly, 4 yearly, every repeatFrequency) up to repeatEndAt and
     * not excluded, takes in the day.
     */
    private static boolean occursOn(JsonObject schedule, long day) {
        long start = schedule.get("startAt").getAsLong();
        if (!"1".equals(str(schedule, "repeatStatus"))) {
            return start < day + 24 * 3600_000L && schedule.get("endAt").getAsLong() >= day;
        }
        Calendar first = Calendar.getInstance(), that = Calendar.getInstance();
        first.setTimeInMillis(start);
        that.setTimeInMillis(day);
        int type = Integer.parseInt(str(schedule, "repeatType"));
        int freq = Math.max(1, Integer.parseInt(str(schedule, "repeatFrequency")));
        int months = (that.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12 + that.get(Calendar.MONTH) - first.get(Calendar.MONTH);
        boolean on = type == 1 ? Math.round((day - startOfDay(start)) / 86400_000.0) % freq == 0
                : type == 2 ? ("#" + str(schedule, "repeatFrequencyDetail") + "#").contains("#" + ((that.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1) + "#")
                && Math.round((startOfWeek(day) - startOfWeek(start)) / (7 * 86400_000.0)) % freq == 0
                : that.get(Calendar.DAY_OF_MONTH) == first.get(Calendar.DAY_OF_MONTH) && months % (type == 3 ? freq : 12 * freq) == 0;
        long occurrence = day + start - startOfDay(start);
        return on && day >= startOfDay(start) && occurrence <= lastEnd(schedule)
                && !("#" + str(schedule, "repeatExclude") + "#").contains("#" + occurrence + "#");
    }

    private static long startOfWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfDay(time));
        calendar.add(Calendar.DATE, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return calendar.getTimeInMillis();
    }

    /**
     * Whether the member's calendar lists the schedule: not deleted, his, and not declined.
     */
    private boolean listed(JsonObject schedule, JsonObject me) {
        return !isDeleted(schedule) && involves(schedule, me) && !"2".equals(inviteStatus(schedule, me));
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
        return schedule.get("repeatEndAt").getAsLong();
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

    static int intParam(JsonObject body, String name, int fallback) {
        String value = str(body, name);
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

    static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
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
