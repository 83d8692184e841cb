// Stand-in for the back-end calls of the "core" part (sign-up, login, company, account and security
// jobs, the main screen); see StandInServer for how routes and state work.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;

import static server.StandInServer.isAdmin;
import static server.StandInServer.isEmpty;

/**
 * Tables kept here (rows are JSON objects, ids are strings):
 * <ul>
 * <li>accounts: a login identity {id, loginAccount, mobile, password, fullname, lastUserId,
 * failures, verificationOpen}</li>
 * <li>orgs: a company {id, fullname, plan, status, trialStart, crmEnabled, mailEnabled,
 * agoraEnabled, disabledFeatures}; made on the free-trial sign-up page on plan 0 (nothing bought:
 * a free trial from trialStart, see freeTip) with what a trial company has: CRM and mail
 * (crmEnabled, mailEnabled true; the app has no trial page for them), no calls (agoraEnabled false:
 * the call links open the trial page vchatTrial.html) and no feature of the product switched off
 * (disabledFeatures empty). Only a test's own call, as a purchase or the web admin would, changes
 * them (plan "1" is a paid company); login and auth/profile answer from this row</li>
 * <li>users: a member of a company {id, accountId, orgId, fullname, mobile, jobTitle, avatar (the
 * default avatar, DEFAULT_AVATAR), status (0 applied, 1 active, 2 frozen), audit ("0" waiting, "1"
 * approved, "4" rejected), roles, root, approverId, approverFullname, approvalTime, joinedAt,
 * deptIds, featureRoles (set as the admin console sets them: 1 the report manager)}; call.user() gives
 * this row</li>
 * <li>applications: a company's application for a formal account {orgId, userId, mobile, status
 * ("pending"; the vendor sets "rejected")}; devices: an install of the app a member uses {key:
 * userId/deviceId of the config call, id: the device id the config gives}; pushTokens: the push
 * service's token of a member's phone {userId, type, token, enablePush}</li>
 * <li>apps: the company's apps {orgId, name, category, categoryName, moduleMarker, marker, extend,
 * quick}; quickEntries: a member's quick entries on a workbench {key: userId/workbenchId, appIds};
 * adverts: the vendor's recommended apps (none until the vendor publishes one); todoTypes: a
 * member's to-do tiles on a workbench {key, zoreShow, cacheVos}</li>
 * <li>sessions: {token, userId}; codes: {purpose, mobile, code} for the SMS the server sends
 * (purpose login, reset, mobile, second); captchas: {uuid, code} for the pictures it shows;
 * resets, qrcodes, notices, verificationRecords, departments ({id, orgId, fullname, parentId})</li>
 * </ul>
 */
public class CoreRoutes implements StandInServer.Routes {

    /**
     * The picture of a captcha: a 2x2 BMP in a colour of its own (the code is kept in the captchas
     * table, where a test reads it as the user reads the picture).
     */
    static String picture(int seed) {
        return "data:image/bmp;base64," + java.util.Base64.getEncoder().encodeToString(bmp(seed, ~seed));
    }

    /**
     * A 2x2 24-bit BMP: the left column in the colour first (0xRRGGBB's low three bytes, stored
     * blue first), the right one in second.
     */
    static byte[] bmp(int first, int second) {
        java.nio.ByteBuffer bmp = java.nio.ByteBuffer.allocate(70).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(70).putInt(0).putInt(54);
        bmp.putInt(40).putInt(2).putInt(2).putShort((short) 1).putShort((short) 24).putInt(0).putInt(16);
        bmp.putInt(2835).putInt(2835).putInt(0).putInt(0);
        for (int row = 0; row < 2; row++) {
            bmp.put((byte) first).put((byte) (first >> 8)).put((byte) (first >> 16));
            bmp.put((byte) second).put((byte) (second >> 8)).put((byte) (second >> 16)).putShort((short) 0);
        }
        return bmp.array();
    }

    /**
     * Where the stand-in serves the default avatar of a new member (a plain grey picture).
     */
    static final String DEFAULT_AVATAR = "avatars/default.bmp";

    /**
     * The free-trial tips (FreeUserTipDialog's tipType, title, content), see freeTip.
     */
    private static final String[][] TIPS = {
            {"admin_1", "欢迎试用", "贵公司已开通15天免费试用，电话会议等付费功能购买后开通。"},
            {"admin_15_un", "试用已到期", "贵公司的15天免费试用已结束，请申请开通正式版后继续使用。"},
            {"admin_15_reject", "开通申请未通过", "贵公司的免费试用已结束，开通正式版的申请未通过，请重新申请。"},
            {"admin_apply", "开通申请审核中", "已收到贵公司开通正式版的申请，审核通过后即可继续使用。"},
            {"admin_30", "试用已结束", "贵公司的免费试用已结束30天，请购买正式版后继续使用。"},
            {"admin_reject_apply", "开通申请未通过", "贵公司开通正式版的申请未通过，请重新申请或购买正式版。"},
            {"admin_un_apply", "开通申请待处理", "贵公司开通正式版的申请尚在处理中，请耐心等待。"},
            {"customer_15", "试用已到期", "公司的15天免费试用已结束，请提醒管理员开通正式版。"},
            {"customer_30", "试用已结束", "公司的免费试用已结束30天，请提醒管理员购买正式版。"}};

    /**
     * The apps a new company gets (name, category, module code or quick action marker, "1" for
     * the default quick entries, and for a marked app the link its extend opens): its modules
     * (moduleMarker "uicomponent", opened by extend.code, which the classic workbench's grid shows
     * too), the quick actions and the marked apps (moduleMarker "other"; assets, "zicanguanli",
     * opens its list).
     */
    private static final String[][] CATALOGUE = {{"外勤", "4", "1", ""}, {"日报", "2", "2", ""}, {"任务", "2", "3", ""},
            {"客户", "4", "4", ""}, {"日程", "2", "5", ""}, {"审批", "3", "6", "1"}, {"公告", "3", "7", "1"}, {"网盘", "2", "8", ""},
            {"邮件", "2", "9", ""}, {"考勤", "1", "11", ""}, {"项目", "4", "12", ""}, {"人事", "1", "13", ""},
            {"电话会议", "2", "15", ""}, {"会议室", "3", "16", ""}, {"发起审批", "3", "faqishenpi", "1"},
            {"写汇报", "2", "fahuibao", "1"}, {"发公告", "3", "fagonggao", ""}, {"扫一扫", "2", "saoyisao", ""},
            {"资产", "3", "zicanguanli", "", "wbg://zcgl/list"}};
    private static final String[] CATEGORIES = {"", "智能人事", "协同效率", "行政管理", "业务管理"};

    /**
     * What a company that has not bought calls is told (the trial page, a refused call).
     */
    static final String CALLS_NOT_BOUGHT = "电话会议为付费功能，请联系管理员购买后使用。";

    private final Random random = new Random();
    private StandInServer server;

    @Override
    public void register(final StandInServer server) {
        this.server = server;
        // pages
        server.on("GET", "h5/free/new.html", call -> page("免费试用",
                "<form method=\"post\" action=\"register\">"
                        + "<input name=\"company\"><input name=\"fullname\"><input name=\"mobile\">"
                        + "<input name=\"password\" type=\"password\"><button>注册</button></form>"));
        server.on("POST", "h5/free/register", this::signUp);
        server.on("GET", "h5/free/success.html", call -> page("注册成功",
                "<a id=\"enter\" href=\"app://enterapp?" + call.query("token") + "&&\">进入</a>"
                        + "<script>location.href=document.getElementById('enter').href</script>"));
        server.on("GET", "h5/join.html", call -> page("加入企业",
                "<form method=\"post\" action=\"join?org=" + call.query("org") + "\">"
                        + "<input name=\"fullname\"><input name=\"jobTitle\"><input name=\"mobile\">"
                        + "<input name=\"password\" type=\"password\"><button>申请加入</button></form>"));
        server.on("POST", "h5/join", this::join);
        server.on("GET", "h5/*", call -> page("", ""));
        // what a company that has not bought calls is shown instead of them
        server.on("GET", "web-static/module/vchatTrial.html", call -> page("电话会议", CALLS_NOT_BOUGHT));
        // what a company whose web admin has not opened HR is shown instead of it
        server.on("GET", "web-static/module/hrmFeatureIndex.html", call -> page("人事管理", "人事管理由管理员在管理后台开通后使用。"));
        // login
        server.on("GET", "security/idc/{user}", call -> {
            return StandInServer.objectOf("host", host());
        });
        server.on("GET", "verifycode/login/count/{mobile}", call -> {
            JsonObject count = new JsonObject();
            count.addProperty("count", failures(call.path("mobile")));
            count.addProperty("locked", false);
            return count;
        });
        server.on("GET", "verifycode/login/imgcode", call -> captcha(server.newId()));
        server.on("POST", "verifycode/login/smscode", call -> {
            checkCaptcha(call.param("imgUuid"), call.param("imgCode"));
            sendCode("login", call.param("mobile"));
            return true;
        });
        server.on("POST", "auth/login", this::login);
        server.on("POST", "auth/runas", call -> {
            JsonObject me = call.requireUser();
            JsonObject target = server.find("users", "id", call.param("id"));
            if (target == null || !StandInServer.str(target, "accountId").equals(StandInServer.str(me, "accountId"))) {
                throw new StandInServer.Fail("1", "没有该企业的账号");
            }
            return enter(target);
        });
        server.on("GET", "auth/profile", call -> profile(call.requireUser(), call.token()));
        // the member edits their own profile (MeDetailAcitvity): one or more fields at a time
        server.on("PUT", "profile", call -> {
            JsonObject me = call.requireUser();
            for (java.util.Map.Entry<String, JsonElement> field : call.json().entrySet()) {
                if (java.util.Arrays.asList("introduction", "email", "qq", "address", "phone", "birthday", "sex", "marriage", "avatar")
                        .contains(field.getKey())) {
                    me.add(field.getKey(), field.getValue());
                }
            }
            return null;
        });
        server.on("GET", "profile/logout", this::logout);
        server.on("GET", "profile/experience/logout", this::logout);
        // a user's default settings of a kind of work (report-to, copy-to, ...)
        server.on("GET", "default", call -> {
            JsonArray items = new JsonArray();
            for (JsonObject row : server.findAll("defaults", "userId", StandInServer.str(call.requireUser(), "id"))) {
                if (same(row, call, "workType") && same(row, call, "secondType") && same(row, call, "templateId")) {
                    items.add(row);
                }
            }
            return StandInServer.objectOf("items", items);
        });
        server.on("POST", "default", call -> {
            JsonObject row = call.json();
            row.remove("id");
            row.addProperty("userId", StandInServer.str(call.requireUser(), "id"));
            return server.insert("defaults", row);
        });
        server.on("PUT", "default", call -> {
            JsonObject row = server.find("defaults", "id", call.param("id"));
            if (row == null || !StandInServer.str(row, "userId").equals(StandInServer.str(call.requireUser(), "id"))) {
                throw new StandInServer.Fail("404", "设置不存在");
            }
            StandInServer.merge(row, call.json());
            return row;
        });
        // crash, ANR and user feedback reports
        server.on("POST", "feedback", call -> {
            server.insert("feedback", call.json());
            return null;
        });
        // a member's notification preferences (NotificationSettingActivity): flags "0"/"1", times
        server.on("GET", "config/getnotify", call -> notifyConfig(call.requireUser()).get("config"));
        server.on("POST", "config/notify", call -> {
            notifyConfig(call.requireUser()).add("config", call.json());
            return null;
        });
        // the app's configuration (ConfigController): the newest Android release the vendor published
        // in table "releases" ({android: build number, androidText, androidUrl, apkMD5, apkSize,
        // forceUpdate, patchUrl, patchMD5, patchSize}); until one is, the build the app is (303).
        // For a signed-in member also the id of this install (the deviceId of the params) and the
        // free-trial tip of an unpaid company (freeTip).
        server.on("POST", "config", call -> {
            JsonObject config = new JsonObject();
            List<JsonObject> releases = server.table("releases");
            JsonObject shipped = new JsonObject();
            shipped.addProperty("android", "303");
            config.add("version", releases.isEmpty() ? shipped : releases.get(releases.size() - 1));
            JsonObject mqtt = new JsonObject();
            mqtt.addProperty("uri", server.mqtt().uri());
            mqtt.addProperty("sslUri", server.mqtt().uri());
            config.add("mqtt", mqtt);
            JsonObject user = call.user();
            if (user != null) {
                JsonObject device = server.findOrAdd("devices", "key", StandInServer.str(user, "id") + "/" + call.param("deviceId"));
                config.add("device", StandInServer.objectOf("id", StandInServer.str(device, "id")));
                config.add("free", freeTip(user, org(user)));
            }
            return config;
        });
        // the push service's token of the member's phone (HMS, MiPush), where the back-end's pushes go
        server.on("POST", "config/third", call -> {
            StandInServer.merge(server.findOrAdd("pushTokens", "userId", StandInServer.str(call.requireUser(), "id")), call.json());
            return null;
        });
        // an application for a formal account (the Me page, the free-user tip): pending until the
        // vendor handles it; the company stays on its trial
        server.on("POST", "openaccount/experience/purchase/{mobile}", this::apply);
        server.on("POST", "freeregister/apply", this::apply);
        // a member asks the administrators to buy (the free-user tip)
        server.on("POST", "freeregister/notice", call -> {
            JsonObject me = call.requireUser();
            JsonObject notice = new JsonObject();
            notice.addProperty("orgId", StandInServer.str(me, "orgId"));
            notice.addProperty("userId", StandInServer.str(me, "id"));
            notice.addProperty("about", "purchase");
            return server.insert("notices", notice);
        });
        // the default avatar of a new member
        server.on("GET", "avatars/default.bmp", call -> StandInServer.raw(200, "image/bmp", bmp(0x9EA7B8, 0x9EA7B8)));
        // hot-fix patch reports (HotFix.reportStatus): {userId, tenantId, version, status, message, ...}
        server.on("POST", "statistics/hotfixpackage", call -> server.insert("hotfixReports", call.json()));
        // usage statistics (PelvaraAgent): {"actionList": "[{a: action, t: time}, ...]"}
        server.on("POST", "statistics/actions", call -> {
            JsonObject user = call.user();
            for (JsonElement action : new com.google.gson.JsonParser().parse(call.json().get("actionList").getAsString()).getAsJsonArray()) {
                JsonObject row = action.getAsJsonObject();
                row.addProperty("userId", user == null ? null : StandInServer.str(user, "id"));
                server.insert("actions", row);
            }
            return null;
        });
        server.on("GET", "feedback/types", call -> {
            JsonArray types = new JsonArray();
            for (String type : new String[]{"审批", "考勤", "日报", "通讯录", "其他"}) {
                types.add(type);
            }
            return StandInServer.objectOf("types", types);
        });
        // waiting for approval
        server.on("POST", "openaccount/noticeadmin", call -> {
            JsonObject notice = new JsonObject();
            notice.addProperty("orgId", call.param("tenantId"));
            notice.addProperty("user", call.param("user"));
            server.insert("notices", notice);
            return null;
        });
        // reset a forgotten password
        server.on("GET", "verifycode/code/{mobile}", call -> {
            JsonObject account = server.find("accounts", "loginAccount", call.path("mobile"));
            if (account == null) {
                throw new StandInServer.Fail("10081", "该手机号未注册");
            }
            int asked = account.has("resetAsked") ? account.get("resetAsked").getAsInt() : 0;
            if (asked >= 2) {
                throw new StandInServer.Fail("10080", "请先完成图片验证");
            }
            account.addProperty("resetAsked", asked + 1);
            sendCode("reset", call.path("mobile"));
            return null;
        });
        server.on("GET", "verifycode/imgcode/{mobile}", call -> captcha("reset-" + call.path("mobile")));
        server.on("POST", "verifycode/verifyimgcode", call -> {
            checkCaptcha("reset-" + call.param("mobile"), call.param("icode"));
            server.find("accounts", "loginAccount", call.param("mobile")).addProperty("resetAsked", 0);
            return null;
        });
        server.on("POST", "verifycode/verify", call -> {
            checkCode("reset", call.param("mobile"), call.param("code"));
            JsonObject reset = new JsonObject();
            reset.addProperty("token", server.newId() + Long.toHexString(random.nextLong()));
            reset.addProperty("accountId", StandInServer.str(server.find("accounts", "loginAccount", call.param("mobile")), "id"));
            server.insert("resets", reset);
            return StandInServer.objectOf("token", StandInServer.str(reset, "token"));
        });
        server.on("POST", "verifycode/password", call -> {
            JsonObject reset = server.find("resets", "token", call.token());
            if (reset == null) {
                throw new StandInServer.Fail("10085", "验证已过期，请重新获取验证码");
            }
            server.table("resets").remove(reset);
            server.find("accounts", "id", StandInServer.str(reset, "accountId")).addProperty("password", call.param("newPassword"));
            return null;
        });
        // change password and login mobile
        server.on("POST", "user/passwordauth", call -> {
            checkPassword(call.requireUser(), call.param("password"));
            return null;
        });
        server.on("POST", "profile/password", call -> {
            JsonObject account = checkPassword(call.requireUser(), call.param("oldPassword"));
            account.addProperty("password", call.param("newPassword"));
            return null;
        });
        server.on("POST", "user/verifycode", call -> {
            call.requireUser();
            if (server.find("accounts", "loginAccount", call.param("mobile")) != null) {
                throw new StandInServer.Fail("1", "该手机号已被使用");
            }
            sendCode("mobile", call.param("mobile"));
            return null;
        });
        server.on("POST", "user/updatemobile", call -> {
            JsonObject account = checkPassword(call.requireUser(), call.param("password"));
            checkCode("mobile", call.param("mobile"), call.param("code"));
            account.addProperty("loginAccount", call.param("mobile"));
            account.addProperty("mobile", call.param("mobile"));
            for (JsonObject user : server.findAll("users", "accountId", StandInServer.str(account, "id"))) {
                user.addProperty("mobile", call.param("mobile"));
            }
            return null;
        });
        // second factor
        server.on("GET", "security/secondly/verification", call -> {
            JsonObject account = account(call.requireUser());
            String operation = call.param("operation");
            if ("1".equals(operation) || "0".equals(operation)) {
                account.addProperty("verificationOpen", Integer.parseInt(operation));
            }
            return StandInServer.objectOf("verificationOpen",
                    account.has("verificationOpen") ? account.get("verificationOpen").getAsInt() : 0);
        });
        server.on("GET", "security/secondly/verification/sms", call -> {
            sendCode("second", StandInServer.str(account(call.requireUser()), "loginAccount"));
            return null;
        });
        server.on("POST", "security/secondly/verification/sms/verify", call -> {
            JsonObject data = new JsonObject();
            JsonObject sent = server.find("codes", "key", "second/" + StandInServer.str(account(call.requireUser()), "loginAccount"));
            boolean passed = sent != null && StandInServer.str(sent, "code").equals(call.param("code"));
            data.addProperty("verificationResult", passed ? 1 : 0);
            if (passed) {
                server.table("codes").remove(sent);
                data.addProperty("safeToken", Long.toHexString(random.nextLong()));
            }
            return data;
        });
        server.on("POST", "security/secondly/verification/record", call -> {
            JsonObject record = call.json();
            record.addProperty("userId", StandInServer.str(call.requireUser(), "id"));
            server.insert("verificationRecords", record);
            return null;
        });
        server.on("GET", "security/secondly/verification/history", call -> {
            List<JsonObject> records = server.findAll("verificationRecords", "userId", StandInServer.str(call.requireUser(), "id"));
            int offset = Integer.parseInt(call.param("offset")), limit = Integer.parseInt(call.param("limit"));
            JsonArray page = new JsonArray();
            for (int i = records.size() - 1 - offset; i >= 0 && page.size() < limit; i--) {
                page.add(records.get(i));
            }
            return StandInServer.objectOf("data", page);
        });
        // deactivate own account
        server.on("PUT", "api/contacts/{id}", call -> {
            JsonObject me = call.requireUser();
            if (!StandInServer.str(me, "id").equals(call.path("id")) && !isAdmin(me)) {
                throw new StandInServer.Fail("403", "没有权限");
            }
            JsonObject user = server.find("users", "id", call.path("id"));
            user.addProperty("status", Integer.parseInt(call.param("status")));
            return null;
        });
        // invitations and join requests
        server.on("GET", "user/settings/invitation", call -> {
            JsonObject me = call.requireUser();
            JsonObject org = server.find("orgs", "id", StandInServer.str(me, "orgId"));
            String shareUrl = server.url() + "h5/join.html?org=" + StandInServer.str(org, "id");
            JsonObject share = new JsonObject();
            share.addProperty("title", "邀请你加入" + StandInServer.str(org, "fullname"));
            share.addProperty("description", StandInServer.str(me, "fullname") + "邀请你加入" + StandInServer.str(org, "fullname"));
            share.addProperty("message", StandInServer.str(me, "fullname") + "邀请你加入" + StandInServer.str(org, "fullname") + "，点击申请：" + shareUrl);
            share.addProperty("shareUrl", shareUrl);
            JsonObject counts = new JsonObject();
            counts.addProperty("pendingCount", String.valueOf(members(me, "0").size()));
            counts.addProperty("approveCount", String.valueOf(members(me, "1").size()));
            counts.addProperty("rejectCount", String.valueOf(members(me, "4").size()));
            JsonObject data = new JsonObject();
            data.add("shareData", share);
            data.add("approvalData", counts);
            return data;
        });
        server.on("GET", "user/pending", call -> {
            List<JsonObject> members = members(call.requireUser(), call.param("status"));
            JsonArray items = new JsonArray();
            for (JsonObject member : members) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"id", "fullname", "mobile", "jobTitle", "joinedAt", "approverId", "approverFullname", "approvalTime"}) {
                    item.add(key, member.get(key));
                }
                item.addProperty("status", StandInServer.str(member, "audit"));
                items.add(item);
            }
            return StandInServer.pageReply(items, items.size());
        });
        server.on("POST", "user/approve", call -> audit(call, "1"));
        server.on("POST", "user/reject", call -> audit(call, "4"));
        server.on("POST", "security/dept/manager", call -> StandInServer.objectOf("items", departments(call.requireUser())));
        // web login by QR code: the web page asks for a code and then polls it
        server.on("GET", "auth/qrcode/new", call -> {
            JsonObject qr = new JsonObject();
            qr.addProperty("qrId", Long.toHexString(random.nextLong()));
            qr.addProperty("status", "new");
            server.insert("qrcodes", qr);
            return qr;
        });
        server.on("POST", "auth/qrcode/scan", call -> {
            JsonObject qr = qrcode(call, "new");
            qr.addProperty("status", "scanned");
            qr.addProperty("userId", StandInServer.str(call.requireUser(), "id"));
            return true;
        });
        server.on("PUT", "auth/qrcode/confirm", call -> {
            JsonObject qr = qrcode(call, "scanned");
            JsonObject me = call.requireUser();
            StandInServer.requireBy(me, qr, "userId", "1", "二维码已失效");
            qr.addProperty("status", "confirmed");
            qr.addProperty("token", server.newSession(me));
            return true;
        });
        server.on("GET", "auth/qrcode/{qrId}", call -> server.find("qrcodes", "qrId", call.path("qrId")));
        registerWorkbench(server);
    }

    /**
     * The workbenches: "1" the classic one (its module grid, kept per member in table
     * "workbenchGrids" as the component codes of its lists), "2" the card one (cards in table
     * "workbenchCards" per member and workbench); the member's choice is the user row's
     * "workbenchId".
     */
    private void registerWorkbench(final StandInServer server) {
        server.on("GET", "api/hp/wb/all", call -> {
            JsonArray all = new JsonArray();
            String current = currentWorkbench(call.requireUser());
            for (String id : new String[]{"1", "2"}) {
                all.add(workbench(id, current));
            }
            return all;
        });
        server.on("GET", "api/hp/wb/current", call -> {
            JsonObject me = call.requireUser();
            JsonObject org = org(me);
            String current = currentWorkbench(me);
            JsonObject workbench = workbench(current, current);
            // the banner card's picture, where the company's admin has set one
            if (org.has("bannerUrl")) {
                workbench.add("bannerUrl", org.get("bannerUrl"));
            }
            return workbench;
        });
        server.on("POST", "api/hp/wb/use/{id}", call -> {
            if (!"1".equals(call.path("id")) && !"2".equals(call.path("id"))) {
                throw new StandInServer.Fail("404", "工作台不存在");
            }
            call.requireUser().addProperty("workbenchId", call.path("id"));
            return true;
        });
        server.on("GET", "api/hp/wb/card/all/{id}", call -> cards(call.requireUser(), call.path("id")).get("cards"));
        server.on("POST", "api/hp/wb/card/{id}", call -> {
            cards(call.requireUser(), call.path("id")).add("cards", call.jsonElement());
            return true;
        });
        // the member's quick entries (type 1), or every app of the company to choose from
        server.on("GET", "api/wb/card/quick/{id}/{type}", call -> {
            JsonObject me = call.requireUser();
            JsonArray chosen = quickEntries(me, call.path("id")).getAsJsonArray("appIds");
            JsonArray apps = new JsonArray();
            if ("1".equals(call.path("type"))) {
                for (JsonElement id : chosen) {
                    apps.add(appView(server.find("apps", "id", id.getAsString()), true));
                }
            } else {
                for (JsonObject app : server.findAll("apps", "orgId", StandInServer.str(me, "orgId"))) {
                    apps.add(appView(app, chosen.contains(app.get("id"))));
                }
            }
            return appGroup(call.path("id"), apps);
        });
        server.on("POST", "api/wb/card/quick/{id}/update", call -> {
            JsonObject me = call.requireUser();
            JsonArray ids = new JsonArray();
            for (JsonElement app : call.jsonElement().getAsJsonArray()) {
                server.findInOrg("apps", StandInServer.str(app.getAsJsonObject(), "id"), me, "404", "应用不存在");
                ids.add(app.getAsJsonObject().get("id"));
            }
            quickEntries(me, call.path("id")).add("appIds", ids);
            return true;
        });
        // the company's modules and marked apps (of a category, when asked), as the apps tab shows them
        server.on("GET", "api/wb/card/app/{id}/{type}", call -> {
            JsonArray apps = new JsonArray();
            for (JsonObject app : server.findAll("apps", "orgId", StandInServer.str(call.requireUser(), "orgId"))) {
                if (app.has("extend") && (call.query("category") == null || call.query("category").equals(StandInServer.str(app, "category")))) {
                    apps.add(appView(app, false));
                }
            }
            return appGroup(call.path("id"), apps);
        });
        server.on("GET", "api/wb/card/advert/all", call -> {
            call.requireUser();
            JsonArray adverts = new JsonArray();
            for (JsonObject advert : server.table("adverts")) {
                adverts.add(appView(advert, false));
            }
            return adverts;
        });
        // the company's departments for the department cards
        server.on("GET", "api/wb/card/person/depts", call -> departments(call.requireUser()));
        // the member's to-do tiles: the approvals waiting on him, his own in progress, those copied to him;
        // the settings (other 2) list them all, the card (other 1) those chosen, and those with
        // nothing to do only while zoreShow is 1
        server.on("GET", "api/wb/card/need/types/all/{id}/{other}", call -> {
            JsonObject me = call.requireUser();
            JsonObject row = todoTypes(me, call.path("id"));
            JsonArray tiles = new JsonArray();
            for (JsonElement type : row.getAsJsonArray("cacheVos")) {
                JsonObject tile = type.getAsJsonObject().deepCopy();
                tile.addProperty("count", todoCount(me, StandInServer.str(tile, "type")));
                if ("2".equals(call.path("other")) || "1".equals(StandInServer.str(tile, "status"))
                        && (tile.get("count").getAsInt() > 0 || "1".equals(StandInServer.str(row, "zoreShow")))) {
                    tiles.add(tile);
                }
            }
            JsonObject todos = StandInServer.objectOf("cacheVos", tiles);
            todos.add("zoreShow", row.get("zoreShow"));
            return todos;
        });
        server.on("POST", "api/wb/card/need/types/saveUpdate/{id}/{zoreShow}", call -> {
            JsonObject row = todoTypes(call.requireUser(), call.path("id"));
            row.addProperty("zoreShow", Integer.parseInt(call.path("zoreShow")));
            row.add("cacheVos", call.jsonElement());
            return true;
        });
        // the company's logo on the classic workbench, once its web admin sets one
        server.on("POST", "skin", call -> {
            JsonObject org = org(call.requireUser());
            return org.has("appLogo") ? StandInServer.objectOf("appLogo", org.get("appLogo")) : new JsonObject();
        });
        // whether the member holds one of the roles of the body ([1]: the administrator)
        server.on("POST", "security/employee/check/roles/range", call -> {
            JsonElement roles = call.requireUser().get("roles");
            for (JsonElement role : call.jsonElement().getAsJsonArray()) {
                if (roles != null && roles.toString().contains("\"" + role.getAsString() + "\"")) {
                    return true;
                }
            }
            return false;
        });
        // the classic grid: the company's modules in the lists and order of the member's last
        // update (its component codes); a module it does not name is in the main list
        server.on("GET", "workbench", call -> {
            JsonObject me = call.requireUser();
            JsonObject grid = server.find("workbenchGrids", "userId", StandInServer.str(me, "id"));
            java.util.Map<Integer, JsonObject> items = new java.util.LinkedHashMap<>();
            for (JsonObject app : modules(me)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", StandInServer.str(app, "id"));
                item.addProperty("code", app.getAsJsonObject("extend").get("code").getAsInt());
                item.addProperty("displayTitle", StandInServer.str(app, "name"));
                items.put(item.get("code").getAsInt(), item);
            }
            JsonObject workbench = new JsonObject();
            for (String list : new String[]{"main", "more", "hidden"}) {
                JsonArray placed = new JsonArray();
                for (JsonElement code : grid != null && grid.has(list + "ComponentIdList") ? grid.getAsJsonArray(list + "ComponentIdList") : new JsonArray()) {
                    JsonObject item = items.remove(code.getAsInt());
                    if (item != null) {
                        placed.add(item);
                    }
                }
                workbench.add(list + "ConsoleComponentList", placed);
            }
            items.values().forEach(workbench.getAsJsonArray("mainConsoleComponentList")::add);
            return workbench;
        });
        server.on("PUT", "workbench/update", call -> {
            StandInServer.merge(server.findOrAdd("workbenchGrids", "userId", StandInServer.str(call.requireUser(), "id")), call.json());
            return 0;
        });
        // the member's handwritten signatures (SignatureManageActivity): {id, userId, signature: the uploaded file}
        server.on("GET", "signature/list", call -> {
            JsonArray items = new JsonArray();
            for (JsonObject row : server.findAll("signatures", "userId", StandInServer.str(call.requireUser(), "id"))) {
                items.add(row);
            }
            JsonObject list = new JsonObject();
            list.addProperty("total", items.size());
            list.add("items", items);
            return list;
        });
        server.on("POST", "signature", call -> {
            JsonObject row = new JsonObject();
            row.addProperty("userId", StandInServer.str(call.requireUser(), "id"));
            row.add("signature", call.json());
            return server.insert("signatures", row);
        });
        server.on("DELETE", "signature/{id}", call -> {
            JsonObject row = server.find("signatures", "id", call.path("id"));
            if (row == null || !StandInServer.str(row, "userId").equals(StandInServer.str(call.requireUser(), "id"))) {
                return false;
            }
            return server.table("signatures").remove(row);
        });
        // a single-sign-on module is opened with a ticket of the signed-in member
        server.on("GET", "security/certification/ticket", call -> {
            JsonObject ticket = new JsonObject();
            ticket.addProperty("ticket", server.newSession(call.requireUser()));
            ticket.addProperty("signature", Long.toHexString(random.nextLong()));
            return ticket;
        });
    }

    private JsonObject notifyConfig(JsonObject user) {
        JsonObject row = server.find("notifyConfigs", "userId", StandInServer.str(user, "id"));
        if (row == null) {
            row = new JsonObject();
            row.addProperty("userId", StandInServer.str(user, "id"));
            row.add("config", new JsonObject());
            server.insert("notifyConfigs", row);
        }
        return row;
    }

    /**
     * The i-th app of the catalogue as a row of the company.
     */
    private static JsonObject app(JsonObject org, int i) {
        String[] entry = CATALOGUE[i];
        JsonObject app = new JsonObject();
        app.addProperty("orgId", StandInServer.str(org, "id"));
        app.addProperty("name", entry[0]);
        app.addProperty("moduleName", entry[0]);
        app.addProperty("category", entry[1]);
        app.addProperty("categoryName", CATEGORIES[Integer.parseInt(entry[1])]);
        app.addProperty("isMoblie", 1);
        app.addProperty("order", i + 1);
        app.addProperty("quick", "1".equals(entry[3]));
        if (entry[2].matches("\\d+")) {
            app.addProperty("moduleMarker", "uicomponent");
            JsonObject extend = new JsonObject();
            extend.addProperty("code", Integer.parseInt(entry[2]));
            extend.addProperty("title", entry[0]);
            app.add("extend", extend);
        } else {
            app.addProperty("moduleMarker", "other");
            app.addProperty("marker", entry[2]);
        }
        if (entry.length > 4) {
            JsonObject extend = new JsonObject();
            extend.addProperty("schema", entry[4]);
            extend.addProperty("title", entry[0]);
            app.add("extend", extend);
        }
        return app;
    }

    /**
     * An app as the workbench calls give it: shown on the mobile workbenches (moblie), chosen as a
     * quick entry or not (status and the quick flags).
     */
    private static JsonObject appView(JsonObject app, boolean chosen) {
        JsonObject view = app.deepCopy();
        JsonObject mobile = new JsonObject();
        for (String key : new String[]{"speedApp", "personnelApp", "projectApp", "saleApp"}) {
            mobile.addProperty(key, 1);
        }
        for (String key : new String[]{"quickSpeed", "quickPersonnel", "quickProject", "quickSale"}) {
            mobile.addProperty(key, chosen ? 1 : 0);
        }
        view.add("moblie", mobile);
        view.addProperty("status", chosen ? 1 : 0);
        return view;
    }

    private static JsonObject appGroup(String workbenchId, JsonArray apps) {
        JsonObject group = new JsonObject();
        group.addProperty("workbenchId", workbenchId);
        group.add("workbenchApps", apps);
        return group;
    }

    /**
     * The company's modules, in the order of its apps.
     */
    private List<JsonObject> modules(JsonObject me) {
        List<JsonObject> apps = server.findAll("apps", "orgId", StandInServer.str(me, "orgId"));
        apps.removeIf(app -> !"uicomponent".equals(StandInServer.str(app, "moduleMarker")));
        return apps;
    }

    /**
     * The member's quick entries on a workbench; at first the company's default ones.
     */
    private JsonObject quickEntries(JsonObject me, String workbenchId) {
        JsonObject row = server.findOrAdd("quickEntries", "key", StandInServer.str(me, "id") + "/" + workbenchId);
        if (!row.has("appIds")) {
            JsonArray ids = new JsonArray();
            for (JsonObject app : server.findAll("apps", "orgId", StandInServer.str(me, "orgId"))) {
                if (app.get("quick").getAsBoolean()) {
                    ids.add(app.get("id"));
                }
            }
            row.add("appIds", ids);
        }
        return row;
    }

    /**
     * The member's to-do tiles on a workbench; at first the approval ones, all shown.
     */
    private JsonObject todoTypes(JsonObject me, String workbenchId) {
        JsonObject row = server.findOrAdd("todoTypes", "key", StandInServer.str(me, "id") + "/" + workbenchId);
        if (!row.has("cacheVos")) {
            row.addProperty("zoreShow", 1);
            JsonArray types = new JsonArray();
            String[][] tiles = {{"待我审批", "approval_inbox"}, {"我发起的", "approval_outbox"}, {"抄送我的", "approval_remind"}};
            for (int i = 0; i < tiles.length; i++) {
                JsonObject type = new JsonObject();
                type.addProperty("name", tiles[i][0]);
                type.addProperty("type", tiles[i][1]);
                type.addProperty("status", 1);
                type.addProperty("order", i + 1);
                types.add(type);
            }
            row.add("cacheVos", types);
        }
        return row;
    }

    /**
     * How many approvals of the company (the approvals part's rows) a to-do tile counts: waiting
     * on the member (status "2", he the approver), his own still in progress, or copied to him.
     */
    private int todoCount(JsonObject me, String type) {
        int count = 0;
        String id = StandInServer.str(me, "id");
        for (JsonObject approval : server.findAll("approvals", "orgId", StandInServer.str(me, "orgId"))) {
            boolean waiting = "2".equals(StandInServer.str(approval, "status"));
            boolean copied = false;
            if (approval.has("scopeList") && approval.get("scopeList").isJsonArray()) {
                for (JsonElement user : approval.getAsJsonArray("scopeList")) {
                    copied |= id.equals(user.getAsString());
                }
            }
            count += "approval_inbox".equals(type) && waiting && id.equals(StandInServer.str(approval, "approver"))
                    || "approval_outbox".equals(type) && waiting && id.equals(StandInServer.str(approval, "owner"))
                    || "approval_remind".equals(type) && copied ? 1 : 0;
        }
        return count;
    }

    private static String currentWorkbench(JsonObject user) {
        return user.has("workbenchId") ? StandInServer.str(user, "workbenchId") : "1";
    }

    private static JsonObject workbench(String id, String current) {
        JsonObject workbench = new JsonObject();
        workbench.addProperty("id", id);
        workbench.addProperty("name", "1".equals(id) ? "经典版工作台" : "管理器");
        workbench.addProperty("discribe", "1".equals(id) ? "应用宫格与待办" : "卡片：快捷入口、公告");
        workbench.addProperty("currentVersion", id.equals(current) ? 1 : 0);
        return workbench;
    }

    /**
     * The member's cards on a workbench: every card the app draws, a new member's quick entries
     * (type 1) and announcements (type 4) shown (status 1), the others to be added (status 2).
     */
    private JsonObject cards(JsonObject user, String workbenchId) {
        String key = StandInServer.str(user, "id") + "/" + workbenchId;
        JsonObject row = server.find("workbenchCards", "key", key);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("key", key);
            JsonArray cards = new JsonArray();
            String[] names = {"快捷入口", "公告", "我的待办", "日程", "任务提醒", "智能提醒", "审批", "我的任务", "项目", "任务",
                    "我的班次/工时", "员工考勤", "人员分布", "人员异动", "销售简报", "业绩指标", "横幅"};
            int[] types = {1, 4, 2, 15, 16, 17, 10, 8, 19, 20, 7, 18, 14, 21, 22, 23, 12};
            for (int i = 0; i < types.length; i++) {
                JsonObject card = new JsonObject();
                card.addProperty("name", names[i]);
                card.addProperty("type", types[i]);
                card.addProperty("status", i < 2 ? 1 : 2);
                card.addProperty("orders", i + 1);
                cards.add(card);
            }
            row.add("cards", cards);
            server.insert("workbenchCards", row);
        }
        return row;
    }

    private Object signUp(StandInServer.Call call) {
        String mobile = call.form("mobile");
        if (isEmpty(call.form("company")) || isEmpty(call.form("fullname")) || isEmpty(mobile) || isEmpty(call.form("password"))) {
            return page("免费试用", "请填写完整");
        }
        if (server.find("accounts", "loginAccount", mobile) != null) {
            return page("免费试用", "该手机号已注册，请直接登录");
        }
        JsonObject org = new JsonObject();
        org.addProperty("fullname", call.form("company"));
        org.addProperty("plan", 0);
        org.addProperty("status", "1");
        org.addProperty("trialStart", System.currentTimeMillis());
        org.addProperty("crmEnabled", true);
        org.addProperty("mailEnabled", true);
        org.addProperty("agoraEnabled", false);
        org.add("disabledFeatures", new JsonArray());
        server.insert("orgs", org);
        for (int i = 0; i < CATALOGUE.length; i++) {
            server.insert("apps", app(org, i));
        }
        JsonObject account = newAccount(call);
        JsonObject user = newMember(account, org, call.form("fullname"), "");
        user.addProperty("status", 1);
        user.addProperty("audit", "1");
        JsonArray roles = new JsonArray();
        roles.add("1");
        user.add("roles", roles);
        user.addProperty("root", true);
        account.addProperty("lastUserId", StandInServer.str(user, "id"));
        String token = server.newSession(user);
        return StandInServer.raw(302, "text/html; charset=utf-8", "").header("Location", "success.html?token=" + token);
    }

    /**
     * An application to join the company of the invitation page: a new member waiting for approval.
     */
    private Object join(StandInServer.Call call) {
        JsonObject org = server.find("orgs", "id", call.query("org"));
        String mobile = call.form("mobile");
        if (org == null || isEmpty(call.form("fullname")) || isEmpty(mobile)) {
            return page("加入企业", "请填写完整");
        }
        JsonObject account = server.find("accounts", "loginAccount", mobile);
        if (account == null) {
            account = newAccount(call);
        } else if (!StandInServer.str(account, "password").equals(call.form("password"))) {
            return page("加入企业", "密码错误");
        }
        JsonObject user = newMember(account, org, call.form("fullname"), call.form("jobTitle"));
        user.addProperty("status", 0);
        user.addProperty("audit", "0");
        user.add("roles", new JsonArray());
        if (!account.has("lastUserId")) {
            account.addProperty("lastUserId", StandInServer.str(user, "id"));
        }
        return page("加入企业", "已提交申请，请等待管理员审核");
    }

    private JsonObject newAccount(StandInServer.Call call) {
        JsonObject account = new JsonObject();
        account.addProperty("loginAccount", call.form("mobile"));
        account.addProperty("mobile", call.form("mobile"));
        account.addProperty("password", call.form("password"));
        account.addProperty("fullname", call.form("fullname"));
        return server.insert("accounts", account);
    }

    private JsonObject newMember(JsonObject account, JsonObject org, String fullname, String jobTitle) {
        JsonObject user = new JsonObject();
        user.addProperty("accountId", StandInServer.str(account, "id"));
        user.addProperty("orgId", StandInServer.str(org, "id"));
        user.addProperty("fullname", fullname);
        user.addProperty("mobile", StandInServer.str(account, "mobile"));
        user.addProperty("jobTitle", jobTitle);
        user.addProperty("avatar", server.url() + DEFAULT_AVATAR);
        user.addProperty("joinedAt", String.valueOf(System.currentTimeMillis()));
        return server.insert("users", user);
    }

    /**
     * Image code from the first failed attempt on, SMS code from the third; a wrong password counts
     * as a failure and its reply says which code the next attempt needs (1001 image, 1002 SMS).
     */
    private Object login(StandInServer.Call call) {
        String username = call.param("username");
        int failures = failures(username);
        if (failures >= 1) {
            checkCaptcha(call.param("imgUuid"), call.param("imgCode"));
        }
        if (failures >= 3) {
            checkCode("login", username, call.param("smsCode"));
        }
        JsonObject account = server.find("accounts", "loginAccount", username);
        if (account == null || !StandInServer.str(account, "password").equals(call.param("password"))) {
            JsonObject counter = server.findOrAdd("loginFailures", "username", username);
            counter.addProperty("count", failures + 1);
            throw new StandInServer.Fail(failures + 1 >= 3 ? "1002" : "1001", "账号或密码错误");
        }
        server.table("loginFailures").remove(server.find("loginFailures", "username", username));
        JsonObject user = server.find("users", "id", StandInServer.str(account, "lastUserId"));
        return enter(user);
    }

    private int failures(String username) {
        JsonObject counter = server.find("loginFailures", "username", username);
        return counter == null ? 0 : counter.get("count").getAsInt();
    }

    /**
     * A new session for the member, remembered as the account's last company.
     */
    private JsonObject enter(JsonObject user) {
        account(user).addProperty("lastUserId", StandInServer.str(user, "id"));
        return profile(user, server.newSession(user));
    }

    private Object logout(StandInServer.Call call) {
        server.table("sessions").remove(server.find("sessions", "token", call.token()));
        return null;
    }

    /**
     * The reply of login, runas and auth/profile: {settings, profile}.
     */
    private JsonObject profile(JsonObject user, String token) {
        JsonObject account = account(user);
        JsonObject org = org(user);
        JsonObject bean = new JsonObject();
        for (String key : new String[]{"id", "fullname", "mobile", "jobTitle", "status", "roles", "root", "introduction", "email",
                "qq", "address", "phone", "birthday", "sex", "marriage", "avatar", "featureRoles"}) {
            if (user.has(key)) {
                bean.add(key, user.get(key));
            }
        }
        bean.addProperty("defaultAvatar", (server.url() + DEFAULT_AVATAR).equals(StandInServer.str(user, "avatar")));
        bean.addProperty("loginAccount", StandInServer.str(account, "loginAccount"));
        bean.addProperty("tenantId", StandInServer.str(org, "id"));
        bean.addProperty("plan", StandInServer.str(org, "plan"));
        bean.addProperty("access_token", token);
        // the company may choose between the classic and the card workbench (WorkActivity)
        bean.addProperty("openHomeRevision", true);
        bean.add("organization", organization(org));
        JsonArray companies = new JsonArray();
        for (JsonObject member : server.findAll("users", "accountId", StandInServer.str(account, "id"))) {
            if ("4".equals(StandInServer.str(member, "audit"))) {
                continue;
            }
            JsonObject company = new JsonObject();
            company.addProperty("id", StandInServer.str(member, "id"));
            company.addProperty("fullname", StandInServer.str(member, "fullname"));
            company.addProperty("jobtitle", StandInServer.str(member, "jobTitle"));
            company.add("status", member.get("status"));
            company.add("organization", organization(server.find("orgs", "id", StandInServer.str(member, "orgId"))));
            companies.add(company);
        }
        bean.add("allProfiles", companies);
        String url = server.url();
        JsonObject settings = new JsonObject();
        settings.addProperty("sslHttpApi", url);
        settings.addProperty("host", host());
        settings.addProperty("mobileUrl", url);
        settings.addProperty("fileUri", url + "files/");
        settings.addProperty("qiniuUri", url + "files/");
        settings.addProperty("upMaster", url + "upload/");
        settings.addProperty("upBackup", url + "upload/");
        settings.addProperty("sdkUrl", url + "hybrid/");
        settings.addProperty("mailBaseUrl", url + "mail/");
        settings.addProperty("kaoqinHost", url + "kaoqin/");
        settings.addProperty("siriHost", url + "siri/");
        settings.addProperty("docViewHost", url + "docview/view/url");
        settings.addProperty("HZUID", StandInServer.str(user, "id"));
        settings.addProperty("sslMqttUri", server.mqtt().uri());
        settings.addProperty("mqttUri", server.mqtt().uri());
        for (String key : new String[]{"crmEnabled", "mailEnabled", "agoraEnabled", "disabledFeatures"}) {
            settings.add(key, org.get(key));
        }
        JsonObject profile = new JsonObject();
        profile.add("settings", settings);
        profile.add("profile", bean);
        return profile;
    }

    private static JsonObject organization(JsonObject org) {
        JsonObject organization = new JsonObject();
        organization.addProperty("id", StandInServer.str(org, "id"));
        organization.addProperty("fullname", StandInServer.str(org, "fullname"));
        organization.addProperty("status", StandInServer.str(org, "status"));
        organization.add("plan", org.get("plan"));
        return organization;
    }

    /**
     * Whether a stored default is for the field's value in the query (none asked, none stored).
     */
    private static boolean same(JsonObject row, StandInServer.Call call, String field) {
        String asked = call.query(field);
        String kept = StandInServer.str(row, field);
        return asked == null ? kept == null || kept.isEmpty() : asked.equals(kept);
    }

    private JsonObject account(JsonObject user) {
        return server.find("accounts", "id", StandInServer.str(user, "accountId"));
    }

    private JsonObject org(JsonObject user) {
        return server.find("orgs", "id", StandInServer.str(user, "orgId"));
    }

    /**
     * The member's company as the root of its departments, then its departments in the tree's
     * order, each with the ids of its ancestors (parentIds, from the company down).
     */
    private JsonArray departments(JsonObject me) {
        JsonObject org = org(me);
        JsonArray items = new JsonArray();
        JsonObject root = new JsonObject();
        root.addProperty("id", StandInServer.str(org, "id"));
        root.addProperty("fullname", StandInServer.str(org, "fullname"));
        root.add("parentIds", new JsonArray());
        items.add(root);
        addDepartments(items, root, StandInServer.str(org, "id"));
        return items;
    }

    /**
     * Adds the departments under the parent, each followed by its own (a department of the company
     * itself names the company, 0 or nothing as its parentId).
     */
    private void addDepartments(JsonArray items, JsonObject parent, String orgId) {
        JsonArray ancestors = parent.getAsJsonArray("parentIds").deepCopy();
        ancestors.add(StandInServer.str(parent, "id"));
        for (JsonObject dept : server.findAll("departments", "orgId", orgId)) {
            String parentId = StandInServer.str(dept, "parentId");
            if (StandInServer.str(parent, "id").equals(isEmpty(parentId) || "0".equals(parentId) ? orgId : parentId)) {
                JsonObject item = dept.deepCopy();
                item.add("parentIds", ancestors);
                items.add(item);
                addDepartments(items, item, orgId);
            }
        }
    }

    private Object apply(StandInServer.Call call) {
        JsonObject me = call.requireUser();
        JsonObject application = new JsonObject();
        application.addProperty("orgId", StandInServer.str(me, "orgId"));
        application.addProperty("userId", StandInServer.str(me, "id"));
        application.addProperty("mobile", StandInServer.str(me, "mobile"));
        application.addProperty("status", "pending");
        return server.insert("applications", application);
    }

    /**
     * The free-trial tip of the config reply, or null for a paid company (plan other than 0).
     * Rules chosen here from FreeUserTipDialog's types: the day counts whole days since the
     * company's trialStart (0 on the day it signed up) and the trial lasts 15 days. An
     * administrator is welcomed on day 0 (admin_1, the only tip he may close) and sees nothing on
     * days 1-14; from day 15 he sees admin_15_un (no application for a formal account),
     * admin_15_reject (the latest was rejected) or admin_apply (pending), from day 30 admin_30,
     * admin_reject_apply or admin_un_apply (pending and still unhandled). Other members see
     * customer_15 from day 15 and customer_30 from day 30.
     */
    private JsonObject freeTip(JsonObject user, JsonObject org) {
        if (!"0".equals(StandInServer.str(org, "plan"))) {
            return null;
        }
        long day = (System.currentTimeMillis() - org.get("trialStart").getAsLong()) / (24 * 3600 * 1000L);
        List<JsonObject> applications = server.findAll("applications", "orgId", StandInServer.str(org, "id"));
        String application = applications.isEmpty() ? "none" : StandInServer.str(applications.get(applications.size() - 1), "status");
        String type;
        if (!isAdmin(user)) {
            type = day >= 30 ? "customer_30" : day >= 15 ? "customer_15" : null;
        } else if (day < 15) {
            type = day == 0 ? "admin_1" : null;
        } else if ("none".equals(application)) {
            type = day < 30 ? "admin_15_un" : "admin_30";
        } else if ("rejected".equals(application)) {
            type = day < 30 ? "admin_15_reject" : "admin_reject_apply";
        } else {
            type = day < 30 ? "admin_apply" : "admin_un_apply";
        }
        for (String[] tip : TIPS) {
            if (tip[0].equals(type)) {
                JsonObject free = new JsonObject();
                free.addProperty("tipType", type);
                free.addProperty("title", tip[1]);
                free.addProperty("content", tip[2]);
                return free;
            }
        }
        return null;
    }

    private JsonObject checkPassword(JsonObject user, String password) {
        JsonObject account = account(user);
        if (!StandInServer.str(account, "password").equals(password)) {
            throw new StandInServer.Fail("1", "密码错误");
        }
        return account;
    }

    /**
     * The members of the caller's company whose audit state is the given one.
     */
    private List<JsonObject> members(JsonObject me, String audit) {
        List<JsonObject> members = server.findAll("users", "orgId", StandInServer.str(me, "orgId"));
        members.removeIf(member -> !String.valueOf(audit).equals(StandInServer.str(member, "audit")));
        return members;
    }

    private Object audit(StandInServer.Call call, String audit) {
        JsonObject me = call.requireUser();
        JsonObject member = server.find("users", "id", call.param("id"));
        if (!isAdmin(me) || member == null || !StandInServer.str(member, "orgId").equals(StandInServer.str(me, "orgId"))) {
            throw new StandInServer.Fail("403", "没有权限");
        }
        if (!"0".equals(StandInServer.str(member, "audit"))) {
            throw new StandInServer.Fail("1", "该申请已处理");
        }
        member.addProperty("audit", audit);
        member.addProperty("status", "1".equals(audit) ? 1 : 0);
        member.addProperty("approverId", StandInServer.str(me, "id"));
        member.addProperty("approverFullname", StandInServer.str(me, "fullname"));
        member.addProperty("approvalTime", String.valueOf(System.currentTimeMillis()));
        if (call.json().has("deptIds")) {
            member.add("deptIds", call.json().get("deptIds"));
        }
        return null;
    }

    private JsonObject qrcode(StandInServer.Call call, String status) {
        JsonObject qr = server.find("qrcodes", "qrId", call.param("qrId"));
        if (qr == null || !status.equals(StandInServer.str(qr, "status"))) {
            throw new StandInServer.Fail("1", "二维码已失效");
        }
        return qr;
    }

    private JsonObject captcha(String uuid) {
        server.table("captchas").remove(server.find("captchas", "uuid", uuid));
        JsonObject captcha = new JsonObject();
        captcha.addProperty("uuid", uuid);
        int code = 1000 + random.nextInt(9000);
        captcha.addProperty("code", String.valueOf(code));
        server.table("captchas").add(captcha);
        JsonObject data = new JsonObject();
        data.addProperty("uuid", uuid);
        data.addProperty("base", picture(code * 2654435 + server.table("captchas").size()));
        return data;
    }

    private void checkCaptcha(String uuid, String code) {
        JsonObject captcha = server.find("captchas", "uuid", uuid);
        if (captcha == null || !StandInServer.str(captcha, "code").equalsIgnoreCase(String.valueOf(code))) {
            throw new StandInServer.Fail("1001", "图形验证码错误");
        }
    }

    /**
     * "Sends" an SMS code: it is kept in the codes table, where a test reads it as a user reads
     * the phone.
     */
    private void sendCode(String purpose, String mobile) {
        server.table("codes").remove(server.find("codes", "key", purpose + "/" + mobile));
        JsonObject code = new JsonObject();
        code.addProperty("key", purpose + "/" + mobile);
        code.addProperty("purpose", purpose);
        code.addProperty("mobile", mobile);
        code.addProperty("code", String.valueOf(100000 + random.nextInt(900000)));
        server.table("codes").add(code);
    }

    private void checkCode(String purpose, String mobile, String value) {
        JsonObject code = server.find("codes", "key", purpose + "/" + mobile);
        if (code == null || !StandInServer.str(code, "code").equals(value)) {
            throw new StandInServer.Fail("login".equals(purpose) ? "1002" : "10084", "验证码错误");
        }
        server.table("codes").remove(code);
    }

    private String host() {
        String url = server.url();
        return url.substring(0, url.length() - 1);
    }

    private static StandInServer.Raw page(String title, String body) {
        return StandInServer.raw(200, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>");
    }
}
