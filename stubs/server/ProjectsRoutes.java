// Stand-in for the back-end calls of the "projects" part (projects, tasks, project contracts, HR,
// expenses, asset stock); see StandInServer for how routes and state work.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Tables kept here (rows are JSON objects, ids are strings):
 * <ul>
 * <li>projects: {id, orgId, title, description, number, ownerId, visible (0 private, 1 public),
 * beginDate, dueDate, leaders [user ids], participators [user ids], status ("1" open, "4"
 * archived), type, createdAt, updatedAt, deleted}; focus: {projectId, userId} for starred ones</li>
 * <li>posts: a project's news {id, projectId, createdById, content, createdAt}</li>
 * <li>boards: {id, projectId, title, seq}; tasks: {id, projectId, boardId, title, content, status
 * ("0" open, "1" done), priority, principals [user ids], createdById, startDate, dueDate, seq,
 * parentId, scope [user ids], reminds}</li>
 * </ul>
 * What a member may do in a project is the bit mask of ProjectUserPermission codes that the
 * project view carries as userPermission: a leader all of them, a participator the watching and
 * task ones, anyone else of the company only watching a public project.
 */
public class ProjectsRoutes implements StandInServer.Routes {

    /**
     * Bits 1..28 (ProjectUserPermission): every right.
     */
    static final long LEADER = mask(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21,
            22, 23, 24, 25, 26, 27, 28);
    /**
     * Watch the boards, tasks, disk, approvals, statistics, calendar and customers; create and move
     * tasks; post and reply; quit; see contracts.
     */
    static final long PARTICIPATOR = mask(3, 5, 7, 8, 12, 13, 14, 15, 18, 23, 24, 25, 26);
    static final long VIEWER = mask(3, 8);

    private StandInServer server;

    static long mask(int... codes) {
        long mask = 0;
        for (int code : codes) {
            mask |= 1L << code;
        }
        return mask;
    }

    @Override
    public void register(final StandInServer server) {
        this.server = server;
        registerProjects();
    }

    // ------------------------------------------------------------------ projects

    private void registerProjects() {
        server.on("POST", "project/main/all", call -> projectPage(call, projects(call, "all")));
        server.on("POST", "project/main/mine", call -> projectPage(call, projects(call, "mine")));
        server.on("POST", "project/main/stars", call -> projectPage(call, projects(call, "stars")));
        server.on("GET", "project/projects/query/undoTask", call -> {
            JsonObject me = call.requireUser();
            int undone = 0;
            for (JsonObject task : server.table("tasks")) {
                if (contains(task.get("principals"), id(me)) && "0".equals(str(task, "status")) && !isDeleted(task)) {
                    undone++;
                }
            }
            return undone;
        });
        server.on("GET", "project/projects/number", call -> {
            call.requireUser();
            return "XM" + String.format("%04d", server.table("projects").size() + 1);
        });
        server.on("GET", "project/role/list", call -> {
            call.requireUser();
            JsonArray roles = new JsonArray();
            roles.add(idTitle("-1", "项目负责人"));
            roles.add(idTitle("-2", "项目成员"));
            return roles;
        });
        server.on("POST", "project/projects/create", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            if (isEmpty(str(body, "title"))) {
                throw new StandInServer.Fail("60010", "项目名称不能为空");
            }
            JsonObject project = new JsonObject();
            project.addProperty("orgId", str(me, "orgId"));
            for (String key : new String[]{"title", "description", "number", "visible", "beginDate", "dueDate", "type", "bgType"}) {
                if (body.has(key)) {
                    project.add(key, body.get(key));
                }
            }
            project.addProperty("ownerId", str(body, "ownerId"));
            JsonArray leaders = new JsonArray();
            leaders.add(new JsonPrimitive(Long.parseLong(id(me))));
            project.add("leaders", leaders);
            JsonArray participators = new JsonArray();
            if (body.has("participators")) {
                for (JsonElement member : body.getAsJsonArray("participators")) {
                    if (!member.getAsString().equals(id(me))) {
                        participators.add(new JsonPrimitive(member.getAsLong()));
                    }
                }
            }
            project.add("participators", participators);
            project.addProperty("status", "1");
            project.addProperty("createdAt", System.currentTimeMillis());
            project.addProperty("updatedAt", System.currentTimeMillis());
            if (body.has("relate")) {
                project.add("relate", body.get("relate"));
            }
            server.insert("projects", project);
            return projectView(project, me);
        });
        server.on("PUT", "project/projects/update", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonObject project = project(call, str(body, "id"), me);
            requireRight(project, me, 16);
            for (String key : new String[]{"title", "description", "number", "visible", "beginDate", "dueDate", "type"}) {
                if (body.has(key)) {
                    project.add(key, body.get(key));
                }
            }
            project.addProperty("updatedAt", System.currentTimeMillis());
            return projectView(project, me);
        });
        server.on("GET", "project/projects/v2.2/{id}", call -> {
            JsonObject me = call.requireUser();
            return projectView(project(call, call.path("id"), me), me);
        });
        server.on("GET", "project/projects/{id}", call -> {
            JsonObject me = call.requireUser();
            return projectView(project(call, call.path("id"), me), me);
        });
        server.on("PUT", "project/projects/focus", call -> focus(call, true));
        server.on("PUT", "project/projects/defocus", call -> focus(call, false));
        server.on("PUT", "project/projects/archive", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.param("id"), me);
            requireRight(project, me, 20);
            project.addProperty("status", "4");
            return null;
        });
        server.on("PUT", "project/projects/unarchive", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.param("id"), me);
            requireRight(project, me, 21);
            project.addProperty("status", "1");
            return null;
        });
        server.on("PUT", "project/projects/delete", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.param("id"), me);
            requireRight(project, me, 22);
            project.addProperty("deleted", true);
            return null;
        });
        server.on("GET", "project/projects/{id}/newsActivity", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.path("id"), me);
            List<JsonObject> posts = server.findAll("posts", "projectId", id(project));
            JsonArray items = new JsonArray();
            for (int i = posts.size() - 1; i >= 0; i--) {
                JsonObject post = posts.get(i).deepCopy();
                post.add("createdByIdInfo", userMeta(str(post, "createdById")));
                items.add(post);
            }
            return page(items, posts.size());
        });
        server.on("GET", "project/projects/customer/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.path("id"), me);
            JsonArray items = new JsonArray();
            for (JsonObject link : server.findAll("projectCustomers", "projectId", id(project))) {
                items.add(link.get("customer"));
            }
            return page(items, items.size());
        });
        server.on("PUT", "project/projects/identify/update", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.param("id"), me);
            requireRight(project, me, 10);
            String member = call.param("memberId");
            if (!isMember(project, userRow(member))) {
                throw new StandInServer.Fail("60003", "该成员不在项目中");
            }
            setRole(project, member, "1".equals(call.param("type")));
            return projectView(project, me);
        });
        server.on("PUT", "project/projects/member/add", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.param("id"), me);
            requireRight(project, me, 9);
            for (JsonElement member : call.json().getAsJsonArray("memberIds")) {
                JsonObject user = userRow(member.getAsString());
                if (user != null && str(user, "orgId").equals(str(me, "orgId")) && !isMember(project, user)) {
                    setRole(project, member.getAsString(), "1".equals(call.param("type")));
                }
            }
            return projectView(project, me);
        });
        server.on("PUT", "project/projects/member/delete", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.param("id"), me);
            requireRight(project, me, 11);
            removeMember(project, call.param("memberId"));
            return projectView(project, me);
        });
        server.on("PUT", "project/projects/member/quit", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.param("id"), me);
            requireRight(project, me, 25);
            removeMember(project, id(me));
            return null;
        });
        server.on("POST", "project/projects/customer/", call -> linkCustomers(call, true));
        server.on("DELETE", "project/projects/customer/", call -> linkCustomers(call, false));
        server.on("GET", "project/projects/approval/{id}", call -> {
            call.requireUser();
            return page(new JsonArray(), 0);
        });
    }

    private JsonObject userRow(String id) {
        return server.find("users", "id", id);
    }

    /**
     * Makes the member a leader or a participator of the project.
     */
    private void setRole(JsonObject project, String member, boolean leader) {
        removeMember(project, member);
        project.getAsJsonArray(leader ? "leaders" : "participators").add(new JsonPrimitive(Long.parseLong(member)));
    }

    private void removeMember(JsonObject project, String member) {
        for (String key : new String[]{"leaders", "participators"}) {
            JsonArray ids = project.getAsJsonArray(key);
            for (int i = ids.size() - 1; i >= 0; i--) {
                if (ids.get(i).getAsString().equals(member)) {
                    ids.remove(i);
                }
            }
        }
    }

    /**
     * Links customers to the project (or unlinks them); the list answers with each customer's id
     * and the title it has in the CRM tables, if any.
     */
    private Object linkCustomers(StandInServer.Call call, boolean add) {
        JsonObject me = call.requireUser();
        JsonObject project = project(call, call.param("id"), me);
        requireRight(project, me, add ? 17 : 19);
        List<JsonObject> links = server.findAll("projectCustomers", "projectId", id(project));
        if (add) {
            server.table("projectCustomers").removeAll(links);
        }
        for (JsonElement customer : call.json().getAsJsonArray("customerIds")) {
            if (!add) {
                for (JsonObject link : links) {
                    if (customer.getAsString().equals(str(link, "customerId"))) {
                        server.table("projectCustomers").remove(link);
                    }
                }
                continue;
            }
            JsonObject crm = server.find("customers", "id", customer.getAsString());
            String title = crm == null ? null : str(crm, crm.has("name") ? "name" : crm.has("title") ? "title" : "fullname");
            JsonObject link = new JsonObject();
            link.addProperty("projectId", id(project));
            link.addProperty("customerId", customer.getAsString());
            JsonObject data = new JsonObject();
            data.addProperty("id", customer.getAsString());
            data.addProperty("title", title == null ? "" : title);
            data.addProperty("type", "customer");
            link.add("customer", data);
            server.insert("projectCustomers", link);
        }
        return null;
    }

    private Object focus(StandInServer.Call call, boolean on) {
        JsonObject me = call.requireUser();
        JsonObject project = project(call, call.param("id"), me);
        JsonObject star = starOf(project, me);
        if (on && star == null) {
            star = new JsonObject();
            star.addProperty("projectId", id(project));
            star.addProperty("userId", id(me));
            server.insert("focus", star);
        } else if (!on && star != null) {
            server.table("focus").remove(star);
        }
        return null;
    }

    private JsonObject starOf(JsonObject project, JsonObject me) {
        for (JsonObject star : server.findAll("focus", "projectId", id(project))) {
            if (id(me).equals(str(star, "userId"))) {
                return star;
            }
        }
        return null;
    }

    /**
     * The projects of the caller's company that the list shows: "all" those he belongs to or that
     * are public, "mine" those he belongs to, "stars" those he starred; archived and deleted ones
     * are left out, and a "queryStr" of the body filters by title.
     */
    private List<JsonObject> projects(StandInServer.Call call, String which) {
        JsonObject me = call.requireUser();
        String query = call.param("queryStr");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject project : server.findAll("projects", "orgId", str(me, "orgId"))) {
            if (isDeleted(project) || "4".equals(str(project, "status"))) {
                continue;
            }
            boolean member = isMember(project, me);
            boolean shown = "stars".equals(which) ? starOf(project, me) != null
                    : "mine".equals(which) ? member : member || isPublic(project);
            if (shown && (isEmpty(query) || str(project, "title").contains(query))) {
                found.add(project);
            }
        }
        return found;
    }

    private JsonObject projectPage(StandInServer.Call call, List<JsonObject> projects) {
        JsonObject me = call.requireUser();
        int offset = toInt(call.param("offset"), 0);
        int limit = toInt(call.param("limit"), 0);
        JsonArray items = new JsonArray();
        for (int i = offset; i < projects.size() && (limit <= 0 || i < offset + limit); i++) {
            items.add(projectView(projects.get(i), me));
        }
        return page(items, projects.size());
    }

    /**
     * The project row as the caller sees it: the row, with his rights, his star, the members'
     * names and the task counts.
     */
    JsonObject projectView(JsonObject project, JsonObject me) {
        JsonObject view = project.deepCopy();
        view.remove("orgId");
        view.addProperty("userPermission", permission(project, me));
        view.addProperty("attention", starOf(project, me) != null);
        view.add("leadersInfo", userMetas(project.getAsJsonArray("leaders")));
        view.add("participatorsInfo", userMetas(project.getAsJsonArray("participators")));
        int done = 0;
        int todo = 0;
        for (JsonObject task : server.findAll("tasks", "projectId", id(project))) {
            if (isDeleted(task)) {
                continue;
            }
            if ("0".equals(str(task, "status"))) {
                todo++;
            } else {
                done++;
            }
        }
        JsonObject stat = new JsonObject();
        stat.addProperty("done", done);
        stat.addProperty("todo", todo);
        stat.addProperty("total", done + todo);
        view.add("taskStat", stat);
        view.addProperty("doneTasks", done);
        view.addProperty("doingTasks", todo);
        return view;
    }

    long permission(JsonObject project, JsonObject me) {
        if (contains(project.get("leaders"), id(me))) {
            return LEADER;
        }
        if (contains(project.get("participators"), id(me))) {
            return PARTICIPATOR;
        }
        return isPublic(project) ? VIEWER : 0;
    }

    private void requireRight(JsonObject project, JsonObject me, int code) {
        if ((permission(project, me) & (1L << code)) == 0) {
            throw new StandInServer.Fail("60002", "没有权限");
        }
    }

    /**
     * The project of the caller's company that the id names, which he may see; 60000 when there
     * is none (or it was deleted).
     */
    JsonObject project(StandInServer.Call call, String id, JsonObject me) {
        JsonObject project = server.find("projects", "id", id);
        if (project == null || isDeleted(project) || !str(project, "orgId").equals(str(me, "orgId"))) {
            throw new StandInServer.Fail("60000", "项目不存在或已被删除");
        }
        if (permission(project, me) == 0) {
            throw new StandInServer.Fail("60001", "你不是该项目成员");
        }
        return project;
    }

    static boolean isMember(JsonObject project, JsonObject me) {
        return contains(project.get("leaders"), id(me)) || contains(project.get("participators"), id(me));
    }

    static boolean isPublic(JsonObject project) {
        return "1".equals(str(project, "visible"));
    }

    // ------------------------------------------------------------------ helpers

    JsonArray userMetas(JsonArray ids) {
        JsonArray metas = new JsonArray();
        if (ids != null) {
            for (JsonElement id : ids) {
                JsonObject meta = userMeta(id.getAsString());
                if (meta != null) {
                    metas.add(meta);
                }
            }
        }
        return metas;
    }

    JsonObject userMeta(String userId) {
        JsonObject user = server.find("users", "id", userId);
        if (user == null) {
            return null;
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("id", str(user, "id"));
        meta.addProperty("fullname", str(user, "fullname"));
        meta.addProperty("avatar", "");
        meta.addProperty("status", "1");
        return meta;
    }

    static JsonObject page(JsonArray items, int total) {
        JsonObject page = new JsonObject();
        page.addProperty("total", total);
        page.add("items", items);
        return page;
    }

    static JsonObject idTitle(String id, String title) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("title", title);
        return row;
    }

    static boolean contains(JsonElement ids, String id) {
        if (ids == null || !ids.isJsonArray() || id == null) {
            return false;
        }
        for (JsonElement element : ids.getAsJsonArray()) {
            if (id.equals(element.getAsString())) {
                return true;
            }
        }
        return false;
    }

    static boolean isDeleted(JsonObject row) {
        return row.has("deleted") && row.get("deleted").getAsBoolean();
    }

    static String id(JsonObject row) {
        return str(row, "id");
    }

    static String str(JsonObject row, String key) {
        return StandInServer.str(row, key);
    }

    static int toInt(String value, int fallback) {
        try {
            return value == null ? fallback : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    static JsonElement parse(String json) {
        return new JsonParser().parse(json);
    }
}
