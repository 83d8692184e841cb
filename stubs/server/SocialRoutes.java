// Stand-in for the back-end calls of the "social" part (contacts, chat, notifications,
// announcements, share posts, comments, favourites, drafts, search, labels, carriers); see
// StandInServer for how routes and state work.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static server.StandInServer.str;

/**
 * Tables kept here besides CoreRoutes' users, orgs and departments (rows are JSON objects, ids
 * are strings):
 * <ul>
 * <li>groups: a group chat {id, orgId, fullname, ownerId, userIds, groupNotice, status}</li>
 * <li>chatStates: one user's entry of a chat in the chat list {userId, targetId, targetType,
 * pinned, notify, unread, status, createdAt, version}</li>
 * <li>messages: {id, uuid, sourceId, sourceType, targetId, targetType, contentType, content,
 * createdAt}; groupQrcodes {id, groupId, code}; groupApplications {id, groupId, applicantId,
 * status}; complaints</li>
 * </ul>
 * Departments (CoreRoutes' table) get {parentId, managerId, weight}; a member's departments are
 * the users' deptIds.
 */
public class SocialRoutes implements StandInServer.Routes {

    private static final Map<StandInServer, SocialRoutes> INSTANCES = Collections.synchronizedMap(new WeakHashMap<StandInServer, SocialRoutes>());

    private StandInServer server;
    private long version = 1;

    /**
     * The social routes of a server, for the back-end's part of the MQTT broker (acceptMessage).
     */
    public static SocialRoutes of(StandInServer server) {
        return INSTANCES.get(server);
    }

    @Override
    public void register(final StandInServer server) {
        this.server = server;
        INSTANCES.put(server, this);
        registerContacts();
        registerChat();
        registerNotifications();
        registerWork();
        registerPersonal();
    }

    // ---------------------------------------------------------------- contacts

    private void registerContacts() {
        server.on("POST", "addressbook/sync/v2", call -> {
            JsonObject me = call.requireUser();
            JsonArray items = new JsonArray();
            String orgId = str(me, "orgId");
            for (JsonObject user : server.findAll("users", "orgId", orgId)) {
                if ("1".equals(str(user, "audit"))) {
                    items.add(userRecord(user));
                }
            }
            for (JsonObject dept : server.findAll("departments", "orgId", orgId)) {
                items.add(departRecord(dept));
            }
            for (JsonObject group : server.findAll("groups", "orgId", orgId)) {
                if (contains(group.getAsJsonArray("userIds"), str(me, "id")) || "3".equals(str(group, "status"))) {
                    items.add(groupRecord(group));
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("updatedAt", String.valueOf(++version));
            data.add("items", items);
            return data;
        });
        server.on("POST", "contacts/batchgetbasicinfo", call -> {
            call.requireUser();
            JsonArray items = new JsonArray();
            JsonArray ids = call.json().getAsJsonArray("idList");
            for (int i = 0; ids != null && i < ids.size(); i++) {
                JsonObject user = server.find("users", "id", ids.get(i).getAsString());
                JsonObject group = server.find("groups", "id", ids.get(i).getAsString());
                if (user != null) {
                    items.add(userRecord(user));
                } else if (group != null) {
                    items.add(groupRecord(group));
                }
            }
            return StandInServer.objectOf("items", items);
        });
        server.on("GET", "contacts/v2/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject user = member(me, call.path("id"));
            JsonObject detail = userRecord(user);
            detail.addProperty("joinedAt", str(user, "joinedAt"));
            detail.addProperty("directDepartmentStr", departmentNames(server, user));
            return detail;
        });
        // a colleague's work feed: what they published that the caller may see (type 0 all, else one object type)
        server.on("GET", "activities/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject user = member(me, call.path("id"));
            String type = call.query("type");
            List<JsonObject> rows = new ArrayList<>();
            for (String table : new String[]{"announcements", "posts"}) {
                String objectType = "announcements".equals(table) ? "104" : "105";
                if (type != null && !"0".equals(type) && !objectType.equals(type)) {
                    continue;
                }
                for (JsonObject row : visible(me, table)) {
                    if (str(user, "id").equals(str(row, "createdById"))) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", str(row, "id"));
                        item.addProperty("objectId", str(row, "id"));
                        item.addProperty("objectType", objectType);
                        item.addProperty("title", nonNull(str(row, "title")));
                        item.addProperty("content", nonNull(str(row, "content")));
                        item.addProperty("createdAt", str(row, "createdAt"));
                        item.addProperty("attachTotal", String.valueOf(array(row, "attachments").size() + array(row, "newAttachments").size()));
                        rows.add(item);
                    }
                }
            }
            rows.sort((a, b) -> str(b, "createdAt").compareTo(str(a, "createdAt")));
            return page(rows, call);
        });
        // whether the caller may manage the user: administrators may
        server.on("POST", "security/employee/inRange", call -> {
            return StandInServer.objectOf("flag", isAdmin(call.requireUser()));
        });
        server.on("PATCH", "contacts/{id}", call -> {
            JsonObject user = member(requireAdmin(call), call.path("id"));
            user.addProperty("status", Integer.parseInt(call.param("status")));
            return null;
        });
        server.on("PUT", "contacts/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject user = member(me, call.path("id"));
            if (!str(me, "id").equals(str(user, "id")) && !isAdmin(me)) {
                throw new StandInServer.Fail("403", "没有权限");
            }
            JsonObject fields = call.json();
            for (String key : fields.keySet()) {
                user.add("departments".equals(key) ? "deptIds" : key, fields.get(key));
            }
            return null;
        });
        server.on("POST", "security/employee/role", call -> setRole(call, true));
        server.on("PUT", "security/employee/role/range", call -> setRole(call, true));
        server.on("DELETE", "security/employee/role", call -> setRole(call, false));
        // the departments the caller may manage, under the company itself (parentId 0)
        server.on("POST", "security/dept/manager/my", call -> {
            JsonObject me = call.requireUser();
            JsonArray items = new JsonArray();
            JsonObject org = server.find("orgs", "id", str(me, "orgId"));
            JsonObject root = new JsonObject();
            root.addProperty("id", Long.parseLong(str(org, "id")));
            root.addProperty("type", "3");
            root.addProperty("status", "1");
            root.addProperty("fullname", str(org, "fullname"));
            root.addProperty("parentId", 0);
            items.add(root);
            for (JsonObject dept : server.findAll("departments", "orgId", str(me, "orgId"))) {
                items.add(departRecord(dept));
            }
            return StandInServer.objectOf("items", items);
        });
        server.on("POST", "security/dept/manager/range/{id}", call -> {
            JsonObject user = member(call.requireUser(), call.path("id"));
            JsonArray items = new JsonArray();
            for (JsonElement id : array(user, "roleRanges")) {
                JsonObject dept = server.find("departments", "id", id.getAsString());
                if (dept != null) {
                    items.add(departRecord(dept));
                }
            }
            return StandInServer.objectOf("items", items);
        });
        // departments
        server.on("POST", "organizations", call -> {
            JsonObject me = requireAdmin(call);
            JsonObject body = call.json();
            JsonObject dept = new JsonObject();
            dept.addProperty("orgId", str(me, "orgId"));
            dept.addProperty("fullname", str(body, "fullname"));
            dept.addProperty("parentId", str(body, "parentId"));
            dept.addProperty("managerId", body.has("managerId") ? str(body, "managerId") : "0");
            dept.addProperty("weight", server.table("departments").size());
            server.insert("departments", dept);
            setMembers(dept, array(body, "contactIds"), true);
            return null;
        });
        server.on("PUT", "organizations/{id}", call -> {
            JsonObject me = requireAdmin(call);
            JsonObject dept = department(me, call.path("id"));
            JsonObject body = call.json();
            if (body.has("fullname")) {
                dept.addProperty("fullname", str(body, "fullname"));
            }
            if (body.has("managerId")) {
                dept.addProperty("managerId", str(body, "managerId"));
            }
            if (body.has("contactIds")) {
                for (JsonObject user : server.findAll("users", "orgId", str(me, "orgId"))) {
                    removeFrom(array(user, "deptIds"), str(dept, "id"));
                }
                setMembers(dept, body.getAsJsonArray("contactIds"), true);
            }
            return null;
        });
        server.on("DELETE", "organizations/{id}", call -> {
            JsonObject me = requireAdmin(call);
            JsonObject dept = department(me, call.path("id"));
            for (JsonObject child : server.findAll("departments", "parentId", str(dept, "id"))) {
                throw new StandInServer.Fail("1", "请先删除子部门" + str(child, "fullname"));
            }
            for (JsonObject user : server.findAll("users", "orgId", str(me, "orgId"))) {
                removeFrom(array(user, "deptIds"), str(dept, "id"));
            }
            server.table("departments").remove(dept);
            return null;
        });
        server.on("PUT", "security/dept/member_v2/{id}", call -> {
            JsonObject dept = department(requireAdmin(call), call.path("id"));
            JsonObject body = call.json();
            setMembers(dept, array(body, "addition"), true);
            setMembers(dept, array(body, "deletion"), false);
            return null;
        });
    }

    private Object setRole(StandInServer.Call call, boolean admin) {
        JsonObject me = requireAdmin(call);
        JsonObject body = call.json();
        for (JsonElement id : array(body, "userIds")) {
            JsonObject user = member(me, id.getAsString());
            JsonArray roles = array(user, "roles");
            removeFrom(roles, "1");
            if (admin) {
                roles.add("1");
                user.add("roleRanges", array(body, "roleRanges"));
            } else {
                user.add("roleRanges", new JsonArray());
            }
            user.add("roles", roles);
        }
        return null;
    }

    private void setMembers(JsonObject dept, JsonArray ids, boolean add) {
        for (JsonElement id : ids) {
            JsonObject user = server.find("users", "id", id.getAsString());
            if (user == null) {
                continue;
            }
            JsonArray deptIds = array(user, "deptIds");
            removeFrom(deptIds, str(dept, "id"));
            if (add) {
                deptIds.add(str(dept, "id"));
            }
            user.add("deptIds", deptIds);
        }
    }

    /**
     * A user (type 1) of addressbook/sync/v2 and contacts/batchgetbasicinfo.
     */
    JsonObject userRecord(JsonObject user) {
        JsonObject record = new JsonObject();
        record.addProperty("id", Long.parseLong(str(user, "id")));
        record.addProperty("type", "1");
        record.addProperty("fullname", nonNull(str(user, "fullname")));
        record.addProperty("avatar", nonNull(str(user, "avatar")));
        record.addProperty("status", nonNull(str(user, "status")));
        record.addProperty("mobile", nonNull(str(user, "mobile")));
        record.addProperty("jobTitle", nonNull(str(user, "jobTitle")));
        record.addProperty("email", nonNull(str(user, "email")));
        record.addProperty("phone", nonNull(str(user, "phone")));
        record.addProperty("sex", nonNull(str(user, "sex")));
        record.addProperty("introduction", nonNull(str(user, "introduction")));
        record.addProperty("root", user.has("root") && user.get("root").getAsBoolean());
        JsonArray roles = new JsonArray();
        for (JsonElement role : array(user, "roles")) {
            roles.add(Integer.parseInt(role.getAsString()));
        }
        record.add("roles", roles);
        String joinedAt = str(user, "joinedAt");
        record.addProperty("joinedAt", joinedAt == null ? 0 : Long.parseLong(joinedAt));
        return record;
    }

    private JsonObject departRecord(JsonObject dept) {
        JsonObject record = new JsonObject();
        record.addProperty("id", Long.parseLong(str(dept, "id")));
        record.addProperty("type", "3");
        record.addProperty("status", "1");
        record.addProperty("fullname", nonNull(str(dept, "fullname")));
        record.addProperty("parentId", Long.parseLong(str(dept, "parentId")));
        record.addProperty("managerId", Long.parseLong(str(dept, "managerId")));
        record.addProperty("weight", dept.get("weight").getAsLong());
        JsonArray userIds = new JsonArray();
        for (JsonObject user : server.findAll("users", "orgId", str(dept, "orgId"))) {
            if (contains(array(user, "deptIds"), str(dept, "id"))) {
                userIds.add(Long.parseLong(str(user, "id")));
            }
        }
        record.add("userIds", userIds);
        return record;
    }

    private JsonObject groupRecord(JsonObject group) {
        JsonObject record = new JsonObject();
        record.addProperty("id", Long.parseLong(str(group, "id")));
        record.addProperty("type", "4");
        record.addProperty("status", nonNull(str(group, "status")));
        record.addProperty("fullname", nonNull(str(group, "fullname")));
        record.addProperty("managerId", Long.parseLong(str(group, "ownerId")));
        JsonArray userIds = new JsonArray();
        for (JsonElement id : group.getAsJsonArray("userIds")) {
            userIds.add(id.getAsLong());
        }
        record.add("userIds", userIds);
        return record;
    }

    /**
     * A member of the caller's company; a failure when there is none.
     */
    private JsonObject member(JsonObject me, String id) {
        return server.findInOrg("users", id, me, "10010", "用户不存在");
    }

    private JsonObject department(JsonObject me, String id) {
        return server.findInOrg("departments", id, me, "1", "部门不存在");
    }

    private JsonObject requireAdmin(StandInServer.Call call) {
        JsonObject me = call.requireUser();
        if (!isAdmin(me)) {
            throw new StandInServer.Fail("403", "没有权限");
        }
        return me;
    }

    static boolean isAdmin(JsonObject user) {
        return contains(array(user, "roles"), "1");
    }

    // ---------------------------------------------------------------- chat

    private void registerChat() {
        // the chat list of the caller, the entries changed since the version given
        server.on("GET", "chats", call -> {
            JsonObject me = call.requireUser();
            long since = parseLong(call.query("version"));
            JsonArray items = new JsonArray();
            for (JsonObject state : server.findAll("chatStates", "userId", str(me, "id"))) {
                if (state.get("version").getAsLong() > since) {
                    items.add(chatItem(me, state));
                }
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            data.addProperty("version", String.valueOf(version));
            return data;
        });
        server.on("POST", "chats", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonObject group = new JsonObject();
            group.addProperty("orgId", str(me, "orgId"));
            group.addProperty("fullname", str(body, "fullname"));
            group.addProperty("ownerId", str(me, "id"));
            group.addProperty("status", "1");
            JsonArray userIds = new JsonArray();
            userIds.add(str(me, "id"));
            for (JsonElement id : array(body, "userIds")) {
                if (!contains(userIds, id.getAsString())) {
                    userIds.add(member(me, id.getAsString()).get("id"));
                }
            }
            group.add("userIds", userIds);
            server.insert("groups", group);
            for (JsonElement id : userIds) {
                chatState(id.getAsString(), str(group, "id"), "1");
            }
            JsonObject data = new JsonObject();
            data.addProperty("groupId", str(group, "id"));
            data.addProperty("fullname", str(group, "fullname"));
            data.addProperty("avatar", "");
            return data;
        });
        server.on("GET", "chats/{id}", call -> groupInfo(call.requireUser(), group(call.path("id"))));
        server.on("PUT", "chats/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            String id = call.path("id");
            JsonObject group = server.find("groups", "id", id);
            if (body.has("fullname")) {
                group(id).addProperty("fullname", str(body, "fullname"));
                touchAll(group);
            }
            JsonObject state = chatState(str(me, "id"), id, group == null ? "2" : "1");
            for (String key : new String[]{"pinned", "notify"}) {
                if (body.has(key)) {
                    state.add(key, body.get(key));
                }
            }
            touch(state);
            return null;
        });
        server.on("PUT", "chats/{id}/unread", call -> {
            JsonObject state = chatState(str(call.requireUser(), "id"), call.path("id"), null);
            state.addProperty("unread", "0");
            touch(state);
            return null;
        });
        server.on("POST", "chats/{id}/leave", call -> {
            JsonObject me = call.requireUser();
            JsonObject group = group(call.path("id"));
            if (str(me, "id").equals(str(group, "ownerId"))) {
                throw new StandInServer.Fail("1", "群主不能退出群聊，请先转让群主");
            }
            removeFrom(group.getAsJsonArray("userIds"), str(me, "id"));
            hideChat(str(me, "id"), str(group, "id"));
            return null;
        });
        server.on("DELETE", "chats/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject group = group(call.path("id"));
            requireOwner(me, group);
            group.addProperty("status", "3");
            for (JsonElement id : group.getAsJsonArray("userIds")) {
                hideChat(id.getAsString(), str(group, "id"));
            }
            return null;
        });
        // add members
        server.on("POST", "group/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject group = group(call.path("id"));
            for (JsonElement id : array(call.json(), "userIds")) {
                addToGroup(group, member(me, id.getAsString()));
            }
            return null;
        });
        // remove members
        server.on("POST", "group/batch", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonObject group = group(str(body, "groupId"));
            requireOwner(me, group);
            for (JsonElement id : array(body, "userIds")) {
                removeFrom(group.getAsJsonArray("userIds"), id.getAsString());
                hideChat(id.getAsString(), str(group, "id"));
            }
            return null;
        });
        server.on("POST", "group/transfer/{group}/{user}", call -> {
            JsonObject me = call.requireUser();
            JsonObject group = group(call.path("group"));
            requireOwner(me, group);
            if (!contains(group.getAsJsonArray("userIds"), call.path("user"))) {
                throw new StandInServer.Fail("1", "新群主不在群内");
            }
            group.addProperty("ownerId", call.path("user"));
            touchAll(group);
            // the group as the info screen shows it, which the screen rebinds from at once
            return groupInfo(me, group);
        });
        server.on("POST", "chats-notify", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonObject group = group(str(body, "targetId"));
            requireOwner(me, group);
            JsonObject notice = new JsonObject();
            notice.addProperty("content", str(body, "content"));
            notice.addProperty("targetId", Long.parseLong(str(group, "id")));
            notice.addProperty("updateTime", System.currentTimeMillis());
            JsonObject createUser = new JsonObject();
            createUser.addProperty("id", Long.parseLong(str(me, "id")));
            createUser.addProperty("fullname", str(me, "fullname"));
            createUser.addProperty("avatar", "");
            notice.add("createUser", createUser);
            group.add("groupNotice", notice);
            return null;
        });
        // the QR code of a group, and applying to join by it
        server.on("GET", "chat-QRCode/join/{group}", call -> {
            JsonObject me = call.requireUser();
            JsonObject group = group(call.path("group"));
            if (!contains(group.getAsJsonArray("userIds"), str(me, "id"))) {
                throw new StandInServer.Fail("1", "你不在该群中");
            }
            JsonObject qr = server.find("groupQrcodes", "groupId", str(group, "id"));
            if (qr == null) {
                qr = new JsonObject();
                qr.addProperty("groupId", str(group, "id"));
                qr.addProperty("code", "扫一扫二维码，加入群聊");
                server.insert("groupQrcodes", qr);
            }
            return qr;
        });
        // the app sends the scanned address before its query as the token: its last segment is the code's id
        server.on("POST", "chat-QRCode/*", call -> {
            JsonObject me = call.requireUser();
            String[] segments = call.path.split("/");
            JsonObject qr = server.findById("groupQrcodes", segments[segments.length - 1], "1", "二维码已失效");
            JsonObject group = group(str(qr, "groupId"));
            if (contains(group.getAsJsonArray("userIds"), str(me, "id"))) {
                throw new StandInServer.Fail("30011", "你已在群中");
            }
            JsonObject application = new JsonObject();
            application.addProperty("groupId", str(group, "id"));
            application.addProperty("applicantId", str(me, "id"));
            application.addProperty("status", "0");
            server.insert("groupApplications", application);
            return null;
        });
        // the owner lets an applicant in (1) or refuses (0)
        server.on("POST", "group/handle/{group}/{user}/{message}/{accept}", call -> {
            JsonObject me = call.requireUser();
            JsonObject group = group(call.path("group"));
            requireOwner(me, group);
            JsonObject application = null;
            for (JsonObject row : server.findAll("groupApplications", "groupId", str(group, "id"))) {
                if (call.path("user").equals(str(row, "applicantId"))) {
                    application = row;
                }
            }
            if (application == null || !"0".equals(str(application, "status"))) {
                throw new StandInServer.Fail("30011", "该申请已处理");
            }
            boolean accept = "1".equals(call.path("accept"));
            application.addProperty("status", accept ? "2" : "1");
            if (accept) {
                addToGroup(group, member(me, call.path("user")));
            }
            return null;
        });
        server.on("GET", "chats/{id}/messages/history", call -> {
            JsonObject me = call.requireUser();
            List<JsonObject> messages = chatMessages(str(me, "id"), call.path("id"));
            String end = call.query("endMessageId");
            int limit = call.query("limit") == null ? 20 : Integer.parseInt(call.query("limit"));
            int stop = messages.size();
            for (int i = 0; i < messages.size(); i++) {
                if (str(messages.get(i), "id").equals(end)) {
                    stop = i;
                }
            }
            JsonArray items = new JsonArray();
            for (int i = Math.max(0, stop - limit); i < stop; i++) {
                items.add(messages.get(i));
            }
            return StandInServer.objectOf("items", items);
        });
        // a chat from the message given on, oldest first: a search hit, or past the last one shown
        server.on("GET", "chats/{id}/messages/query", call -> {
            JsonObject me = call.requireUser();
            List<JsonObject> from = new ArrayList<>();
            for (JsonObject message : chatMessages(str(me, "id"), call.path("id"))) {
                if (parseLong(str(message, "id")) >= parseLong(call.query("messageId"))) {
                    from.add(message);
                }
            }
            return page(from, call);
        });
        server.on("GET", "searchmsg", call -> {
            JsonObject me = call.requireUser();
            String query = call.query("query");
            int offset = parseInt(call.query("offset")), limit = call.query("limit") == null ? 20 : parseInt(call.query("limit"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject message : chatMessages(str(me, "id"), call.query("targetId"))) {
                String content = textOf(message);
                if (content != null && query != null && content.contains(query)
                        && (call.query("fromId") == null || call.query("fromId").equals(str(message, "sourceId")))) {
                    found.add(0, message);
                }
            }
            JsonArray elements = new JsonArray();
            for (int i = offset; i < found.size() && i < offset + limit; i++) {
                JsonObject message = found.get(i);
                JsonObject element = new JsonObject();
                element.addProperty("id", str(message, "id"));
                element.addProperty("sourceId", str(message, "sourceId"));
                element.addProperty("sourceFullname", str(server.find("users", "id", str(message, "sourceId")), "fullname"));
                element.addProperty("content", textOf(message));
                element.addProperty("createAt", str(message, "createdAt"));
                elements.add(element);
            }
            JsonObject data = new JsonObject();
            data.addProperty("numFound", String.valueOf(found.size()));
            data.add("elements", elements);
            return data;
        });
        server.on("POST", "security/employee/complaints/add", call -> {
            JsonObject complaint = call.json();
            complaint.addProperty("userId", str(call.requireUser(), "id"));
            server.insert("complaints", complaint);
            return null;
        });
    }

    /**
     * What the back-end does with a chat message published on messages/add ({uuid, sourceId,
     * targetId, targetType, contentType, content, createdAt}): gives it an id and the server's
     * time, keeps it, and brings the chat into the list of each member with one more unread
     * message for the recipients. Gives the message as delivered; recipients(message) names the
     * users it goes to.
     */
    public JsonObject acceptMessage(JsonObject content) {
        JsonObject message = content.deepCopy();
        message.addProperty("id", server.newId());
        message.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
        server.table("messages").add(message);
        String source = str(message, "sourceId");
        for (String userId : recipients(message)) {
            String chatId = isGroupType(str(message, "targetType")) || !userId.equals(str(message, "targetId"))
                    ? str(message, "targetId") : source;
            JsonObject state = chatState(userId, chatId, str(message, "targetType"));
            state.addProperty("status", "0");
            state.addProperty("createdAt", str(message, "createdAt"));
            if (!userId.equals(source)) {
                state.addProperty("unread", String.valueOf(parseInt(str(state, "unread")) + 1));
            }
            touch(state);
        }
        return message;
    }

    /**
     * Why the back-end refuses a message published on messages/add, or null: a one-to-one message
     * to a member who is disabled (status 2).
     */
    public String refusal(JsonObject content) {
        JsonObject target = isGroupType(str(content, "targetType")) ? null : server.find("users", "id", str(content, "targetId"));
        return target != null && "2".equals(str(target, "status")) ? "对方已停用，消息未发出" : null;
    }

    /**
     * What the back-end does with a withdrawal (messages/cancel): the user's own message becomes a
     * withdrawn one (content type "5", its content dropped) for every member of the chat. Gives
     * it, or null when it is not the user's.
     */
    public JsonObject cancelMessage(String userId, String messageId) {
        JsonObject message = server.find("messages", "id", messageId);
        if (message == null || !str(message, "sourceId").equals(userId)) {
            return null;
        }
        message.addProperty("contentType", "5");
        message.addProperty("content", "{\"type\":\"5\"}");
        return message;
    }

    /**
     * The users a message goes to: the members of its group, or its sender and target.
     */
    public List<String> recipients(JsonObject message) {
        List<String> users = new ArrayList<>();
        if (isGroupType(str(message, "targetType"))) {
            JsonObject group = server.find("groups", "id", str(message, "targetId"));
            if (group != null) {
                for (JsonElement id : group.getAsJsonArray("userIds")) {
                    users.add(id.getAsString());
                }
            } else {
                JsonObject dept = server.find("departments", "id", str(message, "targetId"));
                for (JsonObject user : server.table("users")) {
                    if (dept != null && contains(array(user, "deptIds"), str(dept, "id"))) {
                        users.add(str(user, "id"));
                    }
                }
            }
        } else {
            users.add(str(message, "sourceId"));
            if (!users.contains(str(message, "targetId"))) {
                users.add(str(message, "targetId"));
            }
        }
        return users;
    }

    /**
     * The text of a text message (content type "0", content {"type":"0","text":...}), else null.
     */
    private static String textOf(JsonObject message) {
        if (!"0".equals(str(message, "contentType"))) {
            return null;
        }
        try {
            return str(new com.google.gson.JsonParser().parse(str(message, "content")).getAsJsonObject(), "text");
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isGroupType(String targetType) {
        return "1".equals(targetType) || "11".equals(targetType);
    }

    /**
     * The messages of a chat as the user sees it, oldest first.
     */
    private List<JsonObject> chatMessages(String userId, String chatId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject message : server.table("messages")) {
            String source = str(message, "sourceId"), target = str(message, "targetId");
            if (isGroupType(str(message, "targetType")) ? chatId.equals(target)
                    : (userId.equals(source) && chatId.equals(target)) || (userId.equals(target) && chatId.equals(source))) {
                result.add(message);
            }
        }
        return result;
    }

    private JsonObject chatItem(JsonObject me, JsonObject state) {
        JsonObject item = new JsonObject();
        String targetId = str(state, "targetId");
        item.addProperty("targetId", targetId);
        item.addProperty("targetType", str(state, "targetType"));
        JsonObject target = new JsonObject();
        JsonObject user = server.find("users", "id", targetId);
        JsonObject group = server.find("groups", "id", targetId);
        target.addProperty("fullname", nonNull(user != null ? str(user, "fullname") : str(group, "fullname")));
        target.addProperty("avatar", "");
        item.add("targetUser", target);
        JsonObject source = new JsonObject();
        source.addProperty("fullname", nonNull(str(me, "fullname")));
        source.addProperty("avatar", "");
        item.add("sourceUser", source);
        for (String key : new String[]{"createdAt", "unread", "status", "pinned", "notify"}) {
            item.add(key, state.get(key));
        }
        return item;
    }

    /**
     * The user's entry of the chat, made on first use.
     */
    private JsonObject chatState(String userId, String targetId, String targetType) {
        for (JsonObject state : server.findAll("chatStates", "userId", userId)) {
            if (targetId.equals(str(state, "targetId"))) {
                return state;
            }
        }
        JsonObject state = new JsonObject();
        state.addProperty("userId", userId);
        state.addProperty("targetId", targetId);
        state.addProperty("targetType", targetType == null ? "2" : targetType);
        state.addProperty("pinned", false);
        state.addProperty("notify", true);
        state.addProperty("unread", "0");
        state.addProperty("status", "0");
        state.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
        touch(state);
        return server.insert("chatStates", state);
    }

    private void touch(JsonObject state) {
        state.addProperty("version", ++version);
    }

    private void touchAll(JsonObject group) {
        for (JsonElement id : group.getAsJsonArray("userIds")) {
            touch(chatState(id.getAsString(), str(group, "id"), "1"));
        }
    }

    private void hideChat(String userId, String chatId) {
        JsonObject state = chatState(userId, chatId, "1");
        state.addProperty("status", "2");
        touch(state);
    }

    private void addToGroup(JsonObject group, JsonObject user) {
        if (!contains(group.getAsJsonArray("userIds"), str(user, "id"))) {
            group.getAsJsonArray("userIds").add(str(user, "id"));
        }
        JsonObject state = chatState(str(user, "id"), str(group, "id"), "1");
        state.addProperty("status", "0");
        touchAll(group);
    }

    private JsonObject group(String id) {
        JsonObject group = server.find("groups", "id", id);
        if (group == null || "3".equals(str(group, "status"))) {
            throw new StandInServer.Fail("30010", "群组不存在或已解散");
        }
        return group;
    }

    /**
     * The group as the user's info screen shows it.
     */
    private JsonObject groupInfo(JsonObject me, JsonObject group) {
        JsonObject state = chatState(str(me, "id"), str(group, "id"), "1");
        JsonObject data = new JsonObject();
        data.addProperty("id", str(group, "id"));
        data.addProperty("fullname", str(group, "fullname"));
        data.addProperty("ownerId", str(group, "ownerId"));
        data.add("userIds", group.get("userIds"));
        if (group.has("groupNotice")) {
            data.add("groupNotice", group.get("groupNotice"));
        }
        data.add("pinned", state.get("pinned"));
        data.add("notify", state.get("notify"));
        return data;
    }

    private static void requireOwner(JsonObject me, JsonObject group) {
        StandInServer.requireBy(me, group, "ownerId", "403", "只有群主可以操作");
    }

    // ---------------------------------------------------------------- notifications

    /**
     * Notifications ("subject chats") are kept per user and object in table subjects {id, userId,
     * objectId, objectType, subType, createdById, title, atFlag, meFlag, unread, lastSubjectMessage,
     * updatedAt}: the server makes them when work reaches a user (an announcement or share post in
     * their scope, a comment or like on their work, an @-mention).
     */
    private void registerNotifications() {
        server.on("GET", "subject/chats/unread/web", call -> subjectList(call, "", true));
        server.on("GET", "subject/chats/unread/web/{code}", call -> subjectList(call, call.path("code"), true));
        server.on("GET", "subject/chats/types", call -> subjectList(call, call.query("types"), false));
        server.on("GET", "subject/chats/history", call -> {
            JsonObject me = call.requireUser();
            List<JsonObject> rows = subjects(me, "", "true".equals(call.param("me")));
            rows.removeIf(row -> !"0".equals(str(row, "unread")));
            JsonObject data = page(rows, call);
            data.addProperty("total", rows.size());
            return data;
        });
        server.on("PUT", "subject/chats/markallread", call -> markSubjects(call, "", false));
        server.on("PUT", "subject/chats/markallread/{code}", call -> markSubjects(call, call.path("code"), "true".equals(call.param("me"))));
        server.on("PUT", "subject/chats/clearread/{code}", call -> clearSubjects(call, call.path("code")));
        server.on("PUT", "subject/chats/clearallread", call -> clearSubjects(call, ""));
        // likes received: all marked seen (status 4)
        server.on("PUT", "subject/chats/like", call -> {
            for (JsonObject like : server.findAll("likeNotices", "userId", str(call.requireUser(), "id"))) {
                like.addProperty("unread", "0");
            }
            return null;
        });
        // one notification read (status 3) or its like seen (4)
        server.on("PUT", "subject/chats/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject row = server.find("subjects", "id", call.path("id"));
            if (row == null || !str(me, "id").equals(str(row, "userId"))) {
                throw new StandInServer.Fail("1", "通知不存在");
            }
            row.addProperty("unread", "0");
            return null;
        });
        server.on("GET", "notifications/subject/like", call -> {
            List<JsonObject> likes = new ArrayList<>(server.findAll("likeNotices", "userId", str(call.requireUser(), "id")));
            Collections.reverse(likes);
            return page(likes, call);
        });
        server.on("GET", "notifications/unreadcount", call -> {
            List<JsonObject> drafts = server.findAll("drafts", "createdById", str(call.requireUser(), "id"));
            int unread = 0;
            for (JsonObject draft : drafts) {
                unread += "1".equals(str(draft, "unread")) ? 1 : 0;
            }
            JsonObject data = new JsonObject();
            data.addProperty("draftBoxUnread", String.valueOf(unread));
            data.addProperty("draftBoxTotal", String.valueOf(drafts.size()));
            return data;
        });
    }

    /**
     * The caller's notifications of the type codes given ("" all, "200" every approval code 2xx,
     * "400" CRM, "600" projects; "a&types=b" several), newest first; only the me-related ones when
     * meOnly.
     */
    private List<JsonObject> subjects(JsonObject me, String codes, boolean meOnly) {
        List<String> wanted = new ArrayList<>();
        for (String code : (codes == null ? "" : codes).split("&types=")) {
            if (!code.isEmpty()) {
                wanted.add(code);
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : server.findAll("subjects", "userId", str(me, "id"))) {
            String type = str(row, "objectType");
            boolean match = wanted.isEmpty();
            for (String code : wanted) {
                match |= code.equals(type) || (code.endsWith("00") && !code.equals("100") && type.length() == code.length()
                        && type.charAt(0) == code.charAt(0));
            }
            if (match && (!meOnly || "1".equals(str(row, "meFlag")))) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(b.get("updatedAt").getAsLong(), a.get("updatedAt").getAsLong()));
        return rows;
    }

    private Object subjectList(StandInServer.Call call, String codes, boolean unreadOnly) {
        JsonObject me = call.requireUser();
        List<JsonObject> rows = subjects(me, codes, "true".equals(call.param("me")));
        if (unreadOnly) {
            rows.removeIf(row -> !"1".equals(str(row, "unread")));
        }
        int unread = 0;
        for (JsonObject row : rows) {
            unread += "1".equals(str(row, "unread")) ? 1 : 0;
        }
        JsonObject data = page(rows, call);
        data.addProperty("total", String.valueOf(rows.size()));
        data.addProperty("unreadTotal", unread);
        return data;
    }

    private Object markSubjects(StandInServer.Call call, String code, boolean meOnly) {
        for (JsonObject row : subjects(call.requireUser(), code, meOnly)) {
            row.addProperty("unread", "0");
        }
        return null;
    }

    private Object clearSubjects(StandInServer.Call call, String code) {
        for (JsonObject row : subjects(call.requireUser(), code, "true".equals(call.param("me")))) {
            if ("0".equals(str(row, "unread"))) {
                server.table("subjects").remove(row);
            }
        }
        return null;
    }

    /**
     * The user is told of work: their notification of the object gets the actor's operation (a
     * space in it stands for the owner's possessive) and counts as unread again.
     */
    private void notifyUser(String userId, String objectType, String objectId, String ownerId, String title,
                            JsonObject actor, String operation, boolean aboutMe) {
        if (userId.equals(str(actor, "id"))) {
            return;
        }
        JsonObject row = null;
        for (JsonObject candidate : server.findAll("subjects", "userId", userId)) {
            if (objectId.equals(str(candidate, "objectId")) && objectType.equals(str(candidate, "objectType"))) {
                row = candidate;
            }
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("userId", userId);
            row.addProperty("objectId", objectId);
            row.addProperty("objectType", objectType);
            row.addProperty("meFlag", "0");
            row.addProperty("atFlag", "0");
            server.insert("subjects", row);
        }
        row.addProperty("createdById", ownerId);
        row.add("createdByIdInfo", userMeta(server.find("users", "id", ownerId)));
        row.addProperty("title", title);
        row.addProperty("unread", "1");
        if (aboutMe) {
            row.addProperty("meFlag", "1");
        }
        JsonObject last = new JsonObject();
        last.add("createdByIdInfo", userMeta(actor));
        last.addProperty("createdAt", System.currentTimeMillis());
        last.addProperty("operation", operation);
        row.add("lastSubjectMessage", last);
        row.addProperty("updatedAt", ++version);
    }

    // ---------------------------------------------------------------- announcements, share posts, comments, likes, labels

    private void registerWork() {
        // a new company starts with the server's default announcement types and labels
        server.on("GET", "announcementType/allList", call -> {
            JsonObject me = call.requireUser();
            return StandInServer.objectOf("items", server.toJson(companyDefaults(me, "annTypes", new String[]{"通知", "制度", "新闻"},
                    "annTypeId", "annTypeName")));
        });
        server.on("GET", "tag", call -> {
            return StandInServer.objectOf("items", server.toJson(companyDefaults(call.requireUser(), "tags", new String[]{"重要", "待办", "参考"},
                    "id", "name")));
        });
        server.on("POST", "announcements", call -> publish(call, "announcements", "104", "发布了公告"));
        server.on("POST", "announcements/list", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : visible(me, "announcements")) {
                if (!body.has("annTypeIds") || contains(array(body, "annTypeIds"), str(row, "annTypeId"))) {
                    rows.add(listItem(row));
                }
            }
            return page(rows, parseInt(str(body, "offset")), body.has("limit") ? parseInt(str(body, "limit")) : 20);
        });
        // the workbench's announcement bar: the announcements the user may see, newest first
        server.on("GET", "announcements/public", call -> {
            JsonArray items = new JsonArray();
            for (JsonObject row : visible(call.requireUser(), "announcements")) {
                JsonObject item = new JsonObject();
                item.addProperty("id", str(row, "id"));
                item.addProperty("title", titleOf(row));
                JsonObject type = server.find("annTypes", "annTypeId", str(row, "annTypeId"));
                if (type != null) {
                    item.addProperty("annTypeId", str(type, "annTypeId"));
                    item.addProperty("annTypeName", str(type, "annTypeName"));
                }
                items.add(item);
            }
            return StandInServer.pageReply(items, items.size());
        });
        server.on("GET", "announcements/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject row = work(me, "announcements", call.path("id"));
            if (contains(array(row, "unreadReceipt"), str(me, "id"))) {
                removeFrom(row.getAsJsonArray("unreadReceipt"), str(me, "id"));
                row.getAsJsonArray("readReceipt").add(str(me, "id"));
            }
            return detail(row);
        });
        server.on("PUT", "announcements/{id}", call -> update(call, "announcements"));
        server.on("DELETE", "announcements/{id}", call -> remove(call, "announcements"));
        server.on("POST", "posts", call -> publish(call, "posts", "105", "分享了"));
        server.on("GET", "posts/{id}", call -> detail(work(call.requireUser(), "posts", call.path("id"))));
        server.on("PUT", "posts/{id}", call -> update(call, "posts"));
        server.on("DELETE", "posts/{id}", call -> remove(call, "posts"));
        server.on("GET", "contacts/blacklist/exist/{id}", call -> {
            call.requireUser();
            return StandInServer.objectOf("result", false);
        });
        server.on("GET", "comments/list/withLog", call -> {
            JsonObject me = call.requireUser();
            JsonArray items = new JsonArray();
            for (JsonObject comment : server.findAll("comments", "objectId", call.query("objectId"))) {
                if (String.valueOf(call.query("objectType")).equals(str(comment, "objectType"))) {
                    JsonObject item = comment.deepCopy();
                    item.addProperty("unread", "0");
                    items.add(item);
                }
            }
            return items;
        });
        server.on("POST", "comments", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            String objectType = str(body, "objectType");
            JsonObject work = workOf(objectType, str(body, "objectId"));
            if (work != null && "1".equals(str(work, "forbidComment"))) {
                throw new StandInServer.Fail("1", "该公告禁止评论");
            }
            JsonObject comment = body.deepCopy();
            comment.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
            comment.addProperty("createdById", str(me, "id"));
            comment.add("createdByIdInfo", userMeta(me));
            String replyTo = str(body, "replyToId");
            if (replyTo != null) {
                comment.add("replyToIdInfo", userMeta(server.find("users", "id", replyTo)));
            }
            comment.add("atUserInfo", metas(array(body, "atUser")));
            server.insert("comments", comment);
            if (work != null) {
                String owner = str(work, "createdById"), title = titleOf(work);
                work.addProperty("commentCount", String.valueOf(server.findAll("comments", "objectId", str(work, "id")).size()));
                String noun = "104".equals(objectType) ? "公告" : "105".equals(objectType) ? "分享" : "工作";
                notifyUser(owner, objectType, str(work, "id"), owner, title, me, "评论了 " + noun, true);
                if (replyTo != null) {
                    notifyUser(replyTo, objectType, str(work, "id"), owner, title, me, "回复了你的评论", true);
                }
                for (JsonElement id : array(body, "atUser")) {
                    notifyUser(id.getAsString(), objectType, str(work, "id"), owner, title, me, "在评论中提到了你", true);
                }
            }
            return str(comment, "id");
        });
        server.on("DELETE", "comments/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject comment = server.findById("comments", call.path("id"), "1", "评论不存在");
            StandInServer.requireBy(me, comment, "createdById", "403", "只能删除自己的评论");
            server.table("comments").remove(comment);
            return null;
        });
        // like, or take the like back
        server.on("POST", "likes", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonObject work = workOf(str(body, "objectType"), str(body, "objectId"));
            if (work == null) {
                throw new StandInServer.Fail("40012", "内容已删除");
            }
            JsonArray likes = array(work, "likeList");
            JsonObject mine = null;
            for (JsonElement like : likes) {
                if (str(me, "id").equals(str(like.getAsJsonObject(), "createdById"))) {
                    mine = like.getAsJsonObject();
                }
            }
            if (mine != null) {
                likes.remove(mine);
            } else {
                JsonObject like = new JsonObject();
                like.addProperty("id", server.newId());
                like.addProperty("createdById", str(me, "id"));
                like.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
                like.add("createdByIdInfo", userMeta(me));
                likes.add(like);
                if (!str(me, "id").equals(str(work, "createdById"))) {
                    JsonObject notice = new JsonObject();
                    notice.addProperty("userId", str(work, "createdById"));
                    notice.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
                    notice.addProperty("title", titleOf(work));
                    notice.addProperty("content", str(work, "content"));
                    notice.addProperty("objectId", str(work, "id"));
                    notice.addProperty("objectType", str(body, "objectType"));
                    notice.addProperty("unread", "1");
                    notice.add("sourceIdInfo", userMeta(me));
                    server.insert("likeNotices", notice);
                }
            }
            work.add("likeList", likes);
            work.addProperty("likeCount", likes.size() == 0 ? "" : String.valueOf(likes.size()));
            return null;
        });
    }

    /**
     * The company's rows of a table of defaults, made with the company on first use.
     */
    private List<JsonObject> companyDefaults(JsonObject me, String table, String[] names, String idKey, String nameKey) {
        List<JsonObject> rows = server.findAll(table, "orgId", str(me, "orgId"));
        if (rows.isEmpty()) {
            for (String name : names) {
                JsonObject row = new JsonObject();
                row.addProperty("orgId", str(me, "orgId"));
                row.addProperty(idKey, server.newId());
                row.addProperty(nameKey, name);
                row.addProperty("status", "0");
                if ("id".equals(idKey)) {
                    row.addProperty("color", "#289bf0");
                }
                rows.add(server.insert(table, row));
            }
        }
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject row : rows) {
            JsonObject item = row.deepCopy();
            item.remove("orgId");
            if (!"id".equals(idKey)) {
                item.remove("id");
            } else {
                item.remove("status");
            }
            result.add(item);
        }
        return result;
    }

    /**
     * A new announcement or share post from the body the app sends (BasicCreateModel and its
     * announcement fields); everybody in its scope and the @-mentioned are told.
     */
    private Object publish(StandInServer.Call call, String table, String objectType, String operation) {
        JsonObject me = call.requireUser();
        JsonObject row = call.json().deepCopy();
        if ("announcements".equals(table) && !isAdmin(me) && !contains(array(me, "roles"), "4")) {
            throw new StandInServer.Fail("403", "只有管理员可以发布公告");
        }
        row.addProperty("orgId", str(me, "orgId"));
        row.addProperty("createdById", str(me, "id"));
        row.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
        row.add("likeList", new JsonArray());
        row.addProperty("likeCount", "");
        row.addProperty("commentCount", "0");
        server.insert(table, row);
        List<String> audience = expand(me, array(row, "userScope"), array(row, "groupScope"));
        if ("1".equals(str(row, "receiptRequired"))) {
            JsonArray unread = new JsonArray();
            for (String id : audience) {
                if (!id.equals(str(me, "id"))) {
                    unread.add(id);
                }
            }
            row.add("unreadReceipt", unread);
            row.add("readReceipt", new JsonArray());
        }
        List<String> mentioned = expand(me, array(row, "atUser"), array(row, "atGroup"));
        for (String id : audience) {
            notifyUser(id, objectType, str(row, "id"), str(me, "id"), titleOf(row), me, operation, mentioned.contains(id));
        }
        for (String id : mentioned) {
            if (!audience.contains(id)) {
                notifyUser(id, objectType, str(row, "id"), str(me, "id"), titleOf(row), me, "提到了你", true);
            }
        }
        return str(row, "id");
    }

    private Object update(StandInServer.Call call, String table) {
        JsonObject me = call.requireUser();
        JsonObject row = work(me, table, call.path("id"));
        StandInServer.requireBy(me, row, "createdById", "403", "没有权限");
        JsonObject body = call.json();
        for (String key : body.keySet()) {
            row.add(key, body.get(key));
        }
        return null;
    }

    private Object remove(StandInServer.Call call, String table) {
        JsonObject me = call.requireUser();
        JsonObject row = work(me, table, call.path("id"));
        if (!str(me, "id").equals(str(row, "createdById")) && !isAdmin(me)) {
            throw new StandInServer.Fail("403", "没有权限");
        }
        server.table(table).remove(row);
        return null;
    }

    /**
     * An announcement or post the user may see (in its scope, mentioned, or its author); 40012
     * when it was deleted.
     */
    private JsonObject work(JsonObject me, String table, String id) {
        JsonObject row = server.findById(table, id, "40012", "内容已被删除");
        if (!canSee(me, row)) {
            throw new StandInServer.Fail("40002", "你没有查看权限");
        }
        return row;
    }

    private JsonObject workOf(String objectType, String id) {
        // 407: a CRM follow-up record (CrmRoutes' table)
        return "104".equals(objectType) ? server.find("announcements", "id", id)
                : "105".equals(objectType) ? server.find("posts", "id", id)
                : "407".equals(objectType) ? server.find("crmComments", "id", id) : null;
    }

    private boolean canSee(JsonObject me, JsonObject row) {
        return str(me, "id").equals(str(row, "createdById"))
                || expand(me, array(row, "userScope"), array(row, "groupScope")).contains(str(me, "id"))
                || expand(me, array(row, "atUser"), array(row, "atGroup")).contains(str(me, "id"))
                || expand(me, array(row, "reportToIds"), new JsonArray()).contains(str(me, "id"));
    }

    private List<JsonObject> visible(JsonObject me, String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : server.findAll(table, "orgId", str(me, "orgId"))) {
            if (canSee(me, row)) {
                rows.add(0, row);
            }
        }
        return rows;
    }

    private JsonObject listItem(JsonObject row) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"id", "title", "content", "createdAt", "createdById", "attachments", "newAttachments", "annTypeId", "annTypeName"}) {
            if (row.has(key)) {
                item.add(key, row.get(key));
            }
        }
        item.add("createdByIdInfo", userMeta(server.find("users", "id", str(row, "createdById"))));
        item.add("scopeInfo", metas(merge(array(row, "userScope"), array(row, "groupScope"))));
        item.add("tagList", tagList(row));
        return item;
    }

    /**
     * The detail of an announcement or post (BasicDetailModel and its announcement fields).
     */
    private JsonObject detail(JsonObject row) {
        JsonObject detail = row.deepCopy();
        detail.remove("orgId");
        detail.add("createdByIdInfo", userMeta(server.find("users", "id", str(row, "createdById"))));
        detail.add("scopeInfo", metas(merge(array(row, "userScope"), array(row, "groupScope"))));
        detail.add("atUserInfo", metas(array(row, "atUser")));
        detail.add("atGroupInfo", metas(array(row, "atGroup")));
        if (row.has("readReceipt")) {
            detail.add("readReceiptInfo", metas(array(row, "readReceipt")));
            detail.add("unreadReceiptInfo", metas(array(row, "unreadReceipt")));
        }
        if (!detail.has("attachments")) {
            detail.add("attachments", new JsonArray());
        }
        detail.add("tagList", tagList(row));
        return detail;
    }

    private JsonArray tagList(JsonObject row) {
        JsonArray list = new JsonArray();
        String tags = str(row, "tags");
        for (String id : tags == null ? new String[0] : tags.split("#")) {
            JsonObject tag = server.find("tags", "id", id);
            if (tag != null) {
                JsonObject label = new JsonObject();
                label.addProperty("id", Long.parseLong(id));
                label.addProperty("name", str(tag, "name"));
                label.addProperty("color", str(tag, "color"));
                list.add(label);
            }
        }
        return list;
    }

    private static String titleOf(JsonObject work) {
        String title = str(work, "title");
        if (title == null || title.isEmpty()) {
            title = nonNull(str(work, "content"));
        }
        return title.length() > 30 ? title.substring(0, 30) : title;
    }

    /**
     * The user ids that ids of users, departments, group chats or the company stand for.
     */
    private List<String> expand(JsonObject me, JsonArray... lists) {
        List<String> users = new ArrayList<>();
        for (JsonArray ids : lists) {
            for (JsonElement element : ids) {
                String id = element.getAsString();
                List<String> found = new ArrayList<>();
                if (id.equals(str(me, "orgId"))) {
                    for (JsonObject user : server.findAll("users", "orgId", id)) {
                        found.add(str(user, "id"));
                    }
                } else if (server.find("departments", "id", id) != null) {
                    for (JsonObject user : server.findAll("users", "orgId", str(me, "orgId"))) {
                        if (contains(array(user, "deptIds"), id)) {
                            found.add(str(user, "id"));
                        }
                    }
                } else if (server.find("groups", "id", id) != null) {
                    for (JsonElement member : server.find("groups", "id", id).getAsJsonArray("userIds")) {
                        found.add(member.getAsString());
                    }
                } else {
                    found.add(id);
                }
                for (String user : found) {
                    if (!users.contains(user)) {
                        users.add(user);
                    }
                }
            }
        }
        return users;
    }

    private static JsonArray merge(JsonArray a, JsonArray b) {
        JsonArray all = new JsonArray();
        all.addAll(a);
        all.addAll(b);
        return all;
    }

    /**
     * UserMeta of a member row: {id, fullname, avatar, status, type}.
     */
    private JsonObject userMeta(JsonObject user) {
        JsonObject meta = new JsonObject();
        if (user == null) {
            return meta;
        }
        meta.addProperty("id", str(user, "id"));
        meta.addProperty("fullname", str(user, "fullname"));
        meta.addProperty("avatar", nonNull(str(user, "avatar")));
        meta.addProperty("status", nonNull(str(user, "status")));
        meta.addProperty("type", "2");
        return meta;
    }

    /**
     * UserMeta of each id: a user, department, group chat or the company.
     */
    private JsonArray metas(JsonArray ids) {
        JsonArray result = new JsonArray();
        for (JsonElement element : ids) {
            String id = element.getAsString();
            JsonObject user = server.find("users", "id", id);
            if (user != null) {
                result.add(userMeta(user));
                continue;
            }
            JsonObject other = server.find("departments", "id", id);
            String type = "11";
            if (other == null) {
                other = server.find("groups", "id", id);
                type = "1";
            }
            if (other == null) {
                other = server.find("orgs", "id", id);
                type = "12";
            }
            if (other != null) {
                JsonObject meta = new JsonObject();
                meta.addProperty("id", id);
                meta.addProperty("fullname", str(other, "fullname"));
                meta.addProperty("avatar", "");
                meta.addProperty("type", type);
                result.add(meta);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- favourites, drafts, search, carriers

    private void registerPersonal() {
        server.on("POST", "favorites", call -> {
            addFavorite(call.requireUser(), call.json());
            return null;
        });
        server.on("POST", "favorites/batch", call -> {
            JsonObject me = call.requireUser();
            for (JsonElement favorite : array(call.json(), "favoriteList")) {
                addFavorite(me, favorite.getAsJsonObject());
            }
            return null;
        });
        server.on("GET", "favorites/list", call -> {
            List<JsonObject> rows = new ArrayList<>(server.findAll("favorites", "userId", str(call.requireUser(), "id")));
            Collections.reverse(rows);
            String type = call.query("favoriteObjectType");
            if (type != null && !type.isEmpty()) {
                rows.removeIf(row -> !type.equals(str(row, "favoriteObjectType")));
            }
            return page(rows, call);
        });
        server.on("DELETE", "favorites/{id}", call -> {
            JsonObject row = server.find("favorites", "id", call.path("id"));
            if (row == null || !str(call.requireUser(), "id").equals(str(row, "userId"))) {
                throw new StandInServer.Fail("1", "收藏不存在");
            }
            server.table("favorites").remove(row);
            return null;
        });
        // drafts: kept as the app sends them (DraftModel), with id, author and times
        server.on("POST", "draftBox/create", call -> {
            JsonObject me = call.requireUser();
            JsonObject draft = call.json().deepCopy();
            draft.remove("id");
            draft.addProperty("createdById", str(me, "id"));
            draft.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
            draft.addProperty("updatedAt", String.valueOf(System.currentTimeMillis()));
            draft.addProperty("unread", "1");
            server.insert("drafts", draft);
            return null;
        });
        server.on("PUT", "draftBox/update", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonObject draft = draft(me, str(body, "id"));
            for (String key : body.keySet()) {
                draft.add(key, body.get(key));
            }
            draft.addProperty("updatedAt", String.valueOf(System.currentTimeMillis()));
            return null;
        });
        server.on("GET", "draftBox/get/list", call -> {
            List<JsonObject> rows = new ArrayList<>(server.findAll("drafts", "createdById", str(call.requireUser(), "id")));
            rows.sort((a, b) -> {
                int byTime = Long.compare(parseLong(str(b, "updatedAt")), parseLong(str(a, "updatedAt")));
                return byTime != 0 ? byTime : Long.compare(parseLong(str(b, "id")), parseLong(str(a, "id")));
            });
            return rows;
        });
        server.on("GET", "draftBox/get/{id}", call -> draft(call.requireUser(), call.path("id")));
        server.on("DELETE", "draftBox/delete/{id}", call -> {
            server.table("drafts").remove(draft(call.requireUser(), call.path("id")));
            return null;
        });
        server.on("PUT", "draftBox/clear/unread", call -> {
            for (JsonObject draft : server.findAll("drafts", "createdById", str(call.requireUser(), "id"))) {
                draft.addProperty("unread", "0");
            }
            return null;
        });
        // global search: one group per kind that has hits (docTypeId 4 announcements, 6 share posts, 102 colleagues)
        server.on("GET", "search/v1.8/group", call -> {
            JsonObject me = call.requireUser();
            String query = nonNull(call.query("query"));
            JsonArray groups = new JsonArray();
            for (String type : new String[]{"102", "4", "6"}) {
                JsonArray elements = searchElements(me, type, query);
                if (elements.size() > 0) {
                    JsonObject group = new JsonObject();
                    group.addProperty("docTypeId", type);
                    group.addProperty("numFound", String.valueOf(elements.size()));
                    group.add("elements", elements);
                    groups.add(group);
                }
            }
            return StandInServer.objectOf("groupElements", groups);
        });
        server.on("GET", "search/type", call -> {
            JsonObject me = call.requireUser();
            JsonArray elements = searchElements(me, call.query("type"), nonNull(call.query("query")));
            // filters: announcement types (annTypeId "a,b"), authors (fromIds "3 7 "), time (start, end)
            String types = call.query("annTypeId"), authors = call.query("fromIds");
            long start = parseLong(call.query("start")), end = call.query("end") == null ? Long.MAX_VALUE : parseLong(call.query("end"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement element : elements) {
                JsonObject row = element.getAsJsonObject();
                long at = parseLong(str(row, "createAt"));
                if ((types == null || types.isEmpty() || java.util.Arrays.asList(types.split(",")).contains(str(row, "annTypeId")))
                        && (authors == null || authors.trim().isEmpty() || java.util.Arrays.asList(authors.trim().split(" ")).contains(str(row.getAsJsonObject("userInfo"), "id")))
                        && at >= start && at <= end) {
                    rows.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("numFound", rows.size());
            data.add("elements", page(rows, call).get("items"));
            return data;
        });
        server.on("POST", "search_statistics/click", call -> {
            call.requireUser();
            server.insert("searchClicks", call.json());
            return null;
        });
        // carriers are kept by the company's back office (table carriers, rows of CarrierModel)
        server.on("GET", "api/work/carrier/list", call -> {
            JsonObject me = call.requireUser();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : server.findAll("carriers", "orgId", str(me, "orgId"))) {
                JsonObject carrier = row.deepCopy();
                carrier.remove("orgId");
                carrier.remove("id");
                rows.add(carrier);
            }
            String field = call.query("orderByField");
            if (field != null && !field.isEmpty()) {
                rows.sort((a, b) -> Double.compare(parseDouble(str(a, field)), parseDouble(str(b, field))));
                if ("desc".equalsIgnoreCase(call.query("orderByRule"))) {
                    Collections.reverse(rows);
                }
            }
            return page(rows, call);
        });
    }

    private void addFavorite(JsonObject me, JsonObject body) {
        for (JsonObject row : server.findAll("favorites", "userId", str(me, "id"))) {
            String objectId = str(body, "favoriteObjectId");
            if (objectId != null && objectId.equals(str(row, "favoriteObjectId"))
                    && String.valueOf(str(body, "favoriteObjectType")).equals(str(row, "favoriteObjectType"))) {
                throw new StandInServer.Fail("1", "已经收藏过了");
            }
        }
        JsonObject row = body.deepCopy();
        row.addProperty("userId", str(me, "id"));
        row.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
        row.add("createdByIdInfo", userMeta(me));
        JsonObject author = server.find("users", "id", str(body, "objectCreatedById"));
        if (author != null) {
            row.add("objectCreatedByIdInfo", userMeta(author));
        }
        server.insert("favorites", row);
    }

    private JsonObject draft(JsonObject me, String id) {
        JsonObject draft = server.find("drafts", "id", id);
        if (draft == null || !str(me, "id").equals(str(draft, "createdById"))) {
            throw new StandInServer.Fail("1", "草稿不存在");
        }
        return draft;
    }

    /**
     * Hits of one kind (the search's docTypeId) for the text: colleagues by name (102),
     * announcements (4) and share posts (6) the user may see, by title or content.
     */
    private JsonArray searchElements(JsonObject me, String type, String query) {
        JsonArray elements = new JsonArray();
        if ("102".equals(type)) {
            for (JsonObject user : server.findAll("users", "orgId", str(me, "orgId"))) {
                if ("1".equals(str(user, "audit")) && nonNull(str(user, "fullname")).contains(query)) {
                    JsonObject element = new JsonObject();
                    element.addProperty("id", str(user, "id"));
                    element.addProperty("title", str(user, "fullname"));
                    element.addProperty("type", type);
                    element.add("userInfo", userMeta(user));
                    elements.add(element);
                }
            }
        } else if ("4".equals(type) || "6".equals(type) || "1".equals(type)) {
            // 1: the reports of FieldRoutes (the creator's, and those reported or copied to the member)
            for (JsonObject row : visible(me, "4".equals(type) ? "announcements" : "6".equals(type) ? "posts" : "reports")) {
                if (nonNull(str(row, "title")).contains(query) || nonNull(str(row, "content")).contains(query)) {
                    JsonObject element = new JsonObject();
                    element.addProperty("id", str(row, "id"));
                    element.addProperty("docId", str(row, "id"));
                    element.addProperty("type", type);
                    element.addProperty("title", nonNull(str(row, "title")));
                    element.addProperty("content", nonNull(str(row, "content")));
                    element.addProperty("createAt", str(row, "createdAt"));
                    element.addProperty("annTypeId", str(row, "annTypeId"));
                    element.add("userInfo", userMeta(server.find("users", "id", str(row, "createdById"))));
                    elements.add(element);
                }
            }
        }
        return elements;
    }

    /**
     * {items, total} of one page, by the offset and limit of the query.
     */
    private JsonObject page(List<JsonObject> rows, StandInServer.Call call) {
        String limit = call.query("limit");
        return page(rows, parseInt(call.query("offset")), limit == null ? 20 : parseInt(limit));
    }

    private JsonObject page(List<JsonObject> rows, int offset, int limit) {
        JsonArray items = new JsonArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            items.add(rows.get(i));
        }
        return StandInServer.pageReply(items, rows.size());
    }

    // ---------------------------------------------------------------- helpers

    static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * The names of the member's departments, joined by 、.
     */
    static String departmentNames(StandInServer server, JsonObject user) {
        StringBuilder departs = new StringBuilder();
        for (JsonElement id : array(user, "deptIds")) {
            JsonObject dept = server.find("departments", "id", id.getAsString());
            if (dept != null) {
                departs.append(departs.length() > 0 ? "、" : "").append(str(dept, "fullname"));
            }
        }
        return departs.toString();
    }

    /**
     * The array field of a row; a new empty array when there is none.
     */
    static JsonArray array(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (!element.isJsonNull() && element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static void removeFrom(JsonArray array, String value) {
        for (int i = array.size() - 1; i >= 0; i--) {
            if (array.get(i).getAsString().equals(value)) {
                array.remove(i);
            }
        }
    }

    static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
