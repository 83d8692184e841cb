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

import static server.StandInServer.isAdmin;
import static server.StandInServer.isEmpty;
import static server.StandInServer.str;

/**
 * Tables kept here (rows are JSON objects, ids are strings):
 * <ul>
 * <li>projects: {id, orgId, title, description, number, ownerId, visible (0 private, 1 public),
 * beginDate, dueDate, leaders [user ids], participators [user ids], status ("1" open, "4"
 * archived), type, projectFieldValue, projectState, projectLevel, projectStage, projectCategory (the
 * type's custom field values), createdAt, updatedAt, deleted}; focus: {projectId, userId} for starred ones</li>
 * <li>posts: a project's news {id, projectId, createdById, content, attachments, newAttachments,
 * atUser, atUserInfo, createdAt}</li>
 * <li>boards: {id, projectId, title, seq}; tasks: {id, projectId, boardId, title, content, status
 * ("0" open, "1" done), priority, principals [user ids], createdById, startDate, dueDate, seq,
 * parentId, scope [user ids], reminds (TaskRemindModel: remindCreator, remindScope, remindPrincipal,
 * reminds [{id, type, ahead, remindTime}])}</li>
 * <li>teams: {id, orgId, title, leaders [user ids], participators [user ids]}, its projects those
 * whose ownerId names it; projectLinks: shared links to a project's views {id, projectId,
 * forwardType, createdById}</li>
 * <li>projectTypes: the company's project types, as its web admin defines them {id, orgId, name,
 * type, numberInfo, halfCustomFields, fullCustomFields}; recentBoards: the boards a member last
 * put tasks on {userId, projectId, boardId}, newest first</li>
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
        registerTasks();
        registerContracts();
        registerHrm();
        registerExpenses();
        registerAssets();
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
        // the company's project types (AllTypeModel), as its web admin defines them; the form's
        // type picker offers them after "其他" (0)
        server.on("GET", "project/projects/query/allType", call -> {
            JsonObject me = call.requireUser();
            JsonArray types = new JsonArray();
            for (JsonObject type : server.findAll("projectTypes", "orgId", str(me, "orgId"))) {
                JsonObject view = type.deepCopy();
                view.remove("orgId");
                view.remove("halfCustomFields");
                view.remove("fullCustomFields");
                types.add(view);
            }
            return types;
        });
        // the custom fields of a project type (none for "其他")
        server.on("GET", "project/projects/query/half/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject type = server.find("projectTypes", "id", call.path("id"));
            JsonObject fields = new JsonObject();
            for (String key : new String[]{"halfCustomFields", "fullCustomFields"}) {
                boolean ours = type != null && str(me, "orgId").equals(str(type, "orgId")) && type.has(key);
                fields.add(key, ours ? type.get(key) : new JsonArray());
            }
            return fields;
        });
        server.on("POST", "project/projects/create", call -> newProject(call.requireUser(), call.json()));
        // a new project of the form, with the source's boards (and their tasks, with their
        // principals when asked) when containTaskBoard is set
        server.on("POST", "project/projects/copy", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonObject source = project(call, str(body, "id"), me);
            body.remove("id");
            JsonObject copy = newProject(me, body);
            if ("true".equals(str(body, "containTaskBoard"))) {
                for (JsonObject board : server.findAll("boards", "projectId", id(source))) {
                    String boardId = id(board(str(copy, "id"), str(board, "title")));
                    for (JsonObject task : server.findAll("tasks", "boardId", id(board))) {
                        if (isDeleted(task)) {
                            continue;
                        }
                        JsonObject taskCopy = task.deepCopy();
                        taskCopy.remove("id");
                        taskCopy.addProperty("projectId", str(copy, "id"));
                        taskCopy.addProperty("boardId", boardId);
                        taskCopy.addProperty("status", "0");
                        taskCopy.add("completed", new JsonArray());
                        taskCopy.addProperty("createdById", id(me));
                        if (!"true".equals(str(body, "containTaskPrincipals"))) {
                            taskCopy.add("principals", parse("[" + id(me) + "]"));
                        }
                        server.insert("tasks", taskCopy);
                    }
                }
            }
            return copy;
        });
        server.on("PUT", "project/projects/update", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonObject project = project(call, str(body, "id"), me, 16);
            for (String key : new String[]{"title", "description", "number", "visible", "beginDate", "dueDate", "type", "projectFieldValue"}) {
                if (body.has(key)) {
                    project.add(key, body.get(key));
                }
            }
            keepTypeFields(project, body);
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
            JsonObject project = project(call, call.param("id"), me, 20);
            project.addProperty("status", "4");
            return null;
        });
        StandInServer.Handler unarchive = call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.param("id"), me, 21);
            project.addProperty("status", "1");
            return null;
        };
        // the settings send it as a PUT, the archive list as a POST
        server.on("PUT", "project/projects/unarchive", unarchive);
        server.on("POST", "project/projects/unarchive", unarchive);
        server.on("GET", "project/projects/query/archive", call -> {
            JsonObject me = call.requireUser();
            List<JsonObject> archived = new ArrayList<>();
            for (JsonObject project : server.findAll("projects", "orgId", str(me, "orgId"))) {
                if (!isDeleted(project) && "4".equals(str(project, "status")) && isMember(project, me)) {
                    archived.add(project);
                }
            }
            return projectPage(call, archived);
        });
        server.on("GET", "project/projects/query/publicpro", call -> {
            JsonObject me = call.requireUser();
            List<JsonObject> open = new ArrayList<>();
            for (JsonObject project : server.findAll("projects", "orgId", str(me, "orgId"))) {
                if (!isDeleted(project) && !"4".equals(str(project, "status")) && isPublic(project)) {
                    open.add(project);
                }
            }
            return projectPage(call, open);
        });
        server.on("PUT", "project/projects/delete", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.param("id"), me, 22);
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
        // a post of a member who may post (right 23): its text, pictures, files and @-mentions
        server.on("POST", "project/projects/news", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonObject project = project(call, str(body, "projectId"), me, 23);
            JsonObject post = new JsonObject();
            post.addProperty("projectId", id(project));
            post.addProperty("createdById", id(me));
            post.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
            for (String key : new String[]{"content", "attachments", "newAttachments", "atUser", "atGroup"}) {
                if (body.has(key)) {
                    post.add(key, body.get(key));
                }
            }
            post.add("atUserInfo", post.has("atUser") ? userMetas(post.getAsJsonArray("atUser")) : new JsonArray());
            return server.insert("posts", post);
        });
        // one post as its page shows it, with the caller's rights in its project
        server.on("GET", "project/projects/news/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject view = news(call.path("id")).deepCopy();
            JsonObject project = project(call, str(view, "projectId"), me);
            view.add("createdByIdInfo", userMeta(str(view, "createdById")));
            view.addProperty("projectName", str(project, "title"));
            view.addProperty("userPermission", permission(project, me));
            return view;
        });
        // the page offers the delete to the post's author alone
        server.on("DELETE", "project/projects/news/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject post = news(call.path("id"));
            StandInServer.requireBy(me, post, "createdById", "403", "只能删除自己的动态");
            server.table("posts").remove(post);
            return null;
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
            JsonObject project = project(call, call.param("id"), me, 10);
            String member = call.param("memberId");
            if (!isMember(project, userRow(member))) {
                throw new StandInServer.Fail("60003", "该成员不在项目中");
            }
            setRole(project, member, "1".equals(call.param("type")));
            return projectView(project, me);
        });
        server.on("PUT", "project/projects/member/add", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.param("id"), me, 9);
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
            JsonObject project = project(call, call.param("id"), me, 11);
            removeMember(project, call.param("memberId"));
            return projectView(project, me);
        });
        server.on("PUT", "project/projects/member/quit", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.param("id"), me, 25);
            removeMember(project, id(me));
            return null;
        });
        server.on("POST", "project/projects/customer/", call -> linkCustomers(call, true));
        server.on("DELETE", "project/projects/customer/", call -> linkCustomers(call, false));
        server.on("GET", "project/projects/team/list", call -> {
            JsonObject me = call.requireUser();
            JsonArray teams = new JsonArray();
            for (JsonObject team : server.findAll("teams", "orgId", str(me, "orgId"))) {
                if (contains(team.get("leaders"), id(me)) || contains(team.get("participators"), id(me))) {
                    teams.add(idTitle(id(team), str(team, "title")));
                }
            }
            return teams;
        });
        server.on("GET", "project/projects/team/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject team = team(call.path("id"), me);
            JsonObject view = team.deepCopy();
            view.remove("orgId");
            // a leader adds, removes and sets members (TeamPermission 2-4), a member may quit (1)
            view.addProperty("teamPermission", contains(team.get("leaders"), id(me)) ? mask(2, 3, 4) : mask(1));
            JsonArray projects = new JsonArray();
            for (JsonObject project : server.findAll("projects", "ownerId", id(team))) {
                if (!isDeleted(project)) {
                    projects.add(projectView(project, me));
                }
            }
            view.add("projects", projects);
            return view;
        });
        // the team's members become the leaders and those chosen (type 2: members)
        server.on("PUT", "project/projects/team/member/update", call -> {
            JsonObject me = call.requireUser();
            JsonObject team = team(call.param("id"), me);
            if (!contains(team.get("leaders"), id(me))) {
                throw new StandInServer.Fail("60002", "没有权限");
            }
            JsonArray participators = new JsonArray();
            for (JsonElement member : call.json().getAsJsonArray("memberIds")) {
                if (!contains(team.get("leaders"), member.getAsString())) {
                    participators.add(new JsonPrimitive(member.getAsLong()));
                }
            }
            team.add("participators", participators);
            return null;
        });
    }

    /**
     * A new project of the caller's company from the form's body, led by the caller.
     */
    private JsonObject newProject(JsonObject me, JsonObject body) {
        if (isEmpty(str(body, "title"))) {
            throw new StandInServer.Fail("60010", "项目名称不能为空");
        }
        JsonObject project = new JsonObject();
        project.addProperty("orgId", str(me, "orgId"));
        for (String key : new String[]{"title", "description", "number", "visible", "beginDate", "dueDate", "type", "bgType", "projectFieldValue"}) {
            if (body.has(key)) {
                project.add(key, body.get(key));
            }
        }
        keepTypeFields(project, body);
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
    }

    /**
     * The type's dictionary fields that ProjectModel reads at the top: the copy form sends them
     * there, the project form inside projectFieldValue.
     */
    private static void keepTypeFields(JsonObject project, JsonObject body) {
        JsonElement values = body.get("projectFieldValue");
        for (String key : new String[]{"projectState", "projectLevel", "projectStage", "projectCategory"}) {
            JsonObject from = body.has(key) || values == null || !values.isJsonObject() ? body : values.getAsJsonObject();
            if (from.has(key)) {
                project.add(key, from.get(key));
            }
        }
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
        JsonObject project = project(call, call.param("id"), me, add ? 17 : 19);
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
        // the project's type of the company (none: "其他"); a copy keeps it while the company has it
        JsonObject type = server.find("projectTypes", "id", str(project, "type"));
        boolean ours = type != null && str(type, "orgId").equals(str(project, "orgId"));
        if (ours) {
            view.addProperty("typeName", str(type, "name"));
        }
        view.addProperty("canEditType", ours);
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

    private JsonObject team(String id, JsonObject me) {
        JsonObject team = server.find("teams", "id", id);
        if (team == null || !str(team, "orgId").equals(str(me, "orgId"))
                || !(contains(team.get("leaders"), id(me)) || contains(team.get("participators"), id(me)))) {
            throw new StandInServer.Fail("60000", "你已不在该团队中");
        }
        return team;
    }

    /**
     * The project post the id names; 60023 (the page's word for a removed post) when there is none.
     */
    private JsonObject news(String id) {
        JsonObject post = server.find("posts", "id", id);
        if (post == null || !post.has("projectId")) {
            throw new StandInServer.Fail("60023", "该动态已被删除");
        }
        return post;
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

    /**
     * The project as above, on which the caller has the right (code); 60002 otherwise.
     */
    JsonObject project(StandInServer.Call call, String id, JsonObject me, int right) {
        JsonObject project = project(call, id, me);
        if ((permission(project, me) & (1L << right)) == 0) {
            throw new StandInServer.Fail("60002", "没有权限");
        }
        return project;
    }

    static boolean isMember(JsonObject project, JsonObject me) {
        return contains(project.get("leaders"), id(me)) || contains(project.get("participators"), id(me));
    }

    static boolean isPublic(JsonObject project) {
        return "1".equals(str(project, "visible"));
    }

    // ------------------------------------------------------------------ tasks

    /**
     * Task rights (TaskUtils flags): editing the fields, and the one status change the member may
     * make: 13 complete his part, 12 take his completion back, 10 confirm a completed task.
     */
    static final int TASK_EDIT = (int) mask(4, 6, 8, 9, 14, 15, 16, 17, 18, 19, 20, 21);

    private void registerTasks() {
        server.on("POST", "project/projects/tasks/create", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonObject fields = body.has("task") ? body.getAsJsonObject("task") : new JsonObject();
            if (isEmpty(str(fields, "title"))) {
                throw new StandInServer.Fail("60020", "任务名称不能为空");
            }
            JsonObject task = new JsonObject();
            task.addProperty("orgId", str(me, "orgId"));
            String projectId = str(body, "id");
            if (!isEmpty(projectId)) {
                JsonObject project = project(call, projectId, me, 7);
                task.addProperty("projectId", id(project));
                String boardId = str(body, "taskBoardId");
                if (isEmpty(boardId)) {
                    List<JsonObject> boards = server.findAll("boards", "projectId", id(project));
                    boardId = boards.isEmpty() ? id(board(id(project), "任务")) : id(boards.get(0));
                }
                task.addProperty("boardId", boardId);
            }
            task.addProperty("title", str(fields, "title"));
            task.addProperty("content", str(fields, "content") == null ? "" : str(fields, "content"));
            task.addProperty("priority", toInt(str(fields, "priority"), 0));
            for (String key : new String[]{"startDate", "dueDate"}) {
                if (fields.has(key)) {
                    task.addProperty(key, str(fields, key));
                }
            }
            JsonArray principals = fields.has("principalIds") && fields.get("principalIds").isJsonArray()
                    ? fields.getAsJsonArray("principalIds") : new JsonArray();
            if (principals.size() == 0) {
                principals.add(new JsonPrimitive(Long.parseLong(id(me))));
            }
            task.add("principals", principals);
            task.add("completed", new JsonArray());
            task.add("scope", fields.has("userScope") && fields.get("userScope").isJsonArray() ? fields.get("userScope") : new JsonArray());
            if (fields.has("parent") && fields.get("parent").isJsonObject()) {
                task.addProperty("parentId", str(fields.getAsJsonObject("parent"), "id"));
            }
            if (fields.has("relate")) {
                task.add("relate", fields.get("relate"));
            }
            task.addProperty("status", "0");
            task.addProperty("createdById", id(me));
            task.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
            server.insert("tasks", task);
            return taskView(task, me);
        });
        server.on("GET", "project/projects/tasks/{id}", call -> {
            JsonObject me = call.requireUser();
            return taskView(task(call.path("id"), me), me);
        });
        server.on("PUT", "project/projects/tasks/edit", call -> {
            JsonObject me = call.requireUser();
            JsonObject task = task(call.param("taskId"), me);
            requireTaskEdit(task, me);
            JsonObject fields = call.json().getAsJsonObject("task");
            for (String key : new String[]{"title", "content", "priority", "startDate", "dueDate"}) {
                if (fields.has(key) && !fields.get(key).isJsonNull()) {
                    task.add(key, fields.get(key));
                }
            }
            if (fields.has("principalIds") && fields.get("principalIds").isJsonArray()) {
                task.add("principals", fields.get("principalIds"));
            }
            if (fields.has("scope") && fields.get("scope").isJsonArray()) {
                task.add("scope", fields.get("scope"));
            }
            return taskView(task, me);
        });
        // a task's reminders (TaskRemindModel): whom to remind and when, each time with its id
        server.on("GET", "project/projects/task/reminds/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject task = task(call.path("id"), me);
            JsonObject reminds = task.has("reminds") ? task.getAsJsonObject("reminds").deepCopy() : new JsonObject();
            reminds.addProperty("id", toLong(id(task)));
            return reminds;
        });
        server.on("POST", "project/projects/task/addReminds", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonObject task = task(str(body, "id"), me);
            requireTaskEdit(task, me);
            JsonObject reminds = new JsonObject();
            for (String key : new String[]{"remindCreator", "remindScope", "remindPrincipal"}) {
                reminds.addProperty(key, "true".equals(str(body, key)));
            }
            JsonArray times = body.has("reminds") && body.get("reminds").isJsonArray() ? body.getAsJsonArray("reminds") : new JsonArray();
            for (JsonElement time : times) {
                if (toLong(str(time.getAsJsonObject(), "id")) == 0) {
                    time.getAsJsonObject().addProperty("id", toLong(server.newId()));
                }
            }
            reminds.add("reminds", times);
            task.add("reminds", reminds);
            return null;
        });
        server.on("PUT", "project/projects/tasks/status", call -> {
            JsonObject me = call.requireUser();
            JsonObject task = task(call.param("taskId"), me);
            int rights = taskRights(task, me);
            String action = call.param("action");
            JsonArray completed = task.getAsJsonArray("completed");
            if ("0".equals(action) && hasBit(rights, 13)) {
                completed.add(new JsonPrimitive(Long.parseLong(id(me))));
                if (completed.size() >= task.getAsJsonArray("principals").size()) {
                    task.addProperty("status", "2");
                    task.addProperty("updatedAt", System.currentTimeMillis());
                }
            } else if ("2".equals(action) && hasBit(rights, 12)) {
                for (int i = completed.size() - 1; i >= 0; i--) {
                    if (completed.get(i).getAsString().equals(id(me))) {
                        completed.remove(i);
                    }
                }
                task.addProperty("status", "4");
            } else if ("3".equals(action) && hasBit(rights, 10)) {
                task.addProperty("status", "3");
            } else {
                throw new StandInServer.Fail("60021", "无法修改任务状态");
            }
            return taskView(task, me);
        });
        server.on("PUT", "project/projects/tasks/delete", call -> {
            JsonObject me = call.requireUser();
            JsonObject task = task(call.param("taskId"), me);
            requireTaskEdit(task, me);
            task.addProperty("deleted", true);
            return null;
        });
        // a project's task statistics, from its tasks (ProjectStatisticModel)
        server.on("GET", "project/projects/{id}/statistic/task", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.path("id"), me, 14);
            long now = System.currentTimeMillis();
            long today = now / 86400000L * 86400000L;
            int done = 0;
            int todo = 0;
            int delayed = 0;
            int distributed = 0;
            int[] priorities = new int[3];
            int createdToday = 0;
            int completedToday = 0;
            java.util.Map<String, int[]> boards = new java.util.LinkedHashMap<>();
            java.util.Map<String, int[]> members = new java.util.LinkedHashMap<>();
            java.util.Map<String, int[]> days = new java.util.TreeMap<>();
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
            for (JsonObject task : server.findAll("tasks", "projectId", id(project))) {
                if (isDeleted(task)) {
                    continue;
                }
                boolean isDone = "2".equals(str(task, "status"));
                long due = toLong(str(task, "dueDate"));
                long createdAt = toLong(str(task, "createdAt"));
                if (isDone) {
                    done++;
                } else {
                    todo++;
                    if (due > 0 && due < now) {
                        delayed++;
                    }
                }
                priorities[Math.max(0, Math.min(2, toInt(str(task, "priority"), 0)))]++;
                JsonArray principals = task.getAsJsonArray("principals");
                if (principals != null && principals.size() > 0) {
                    distributed++;
                    for (JsonElement principal : principals) {
                        count(members, principal.getAsString(), isDone);
                    }
                }
                count(boards, str(task, "boardId"), isDone);
                days.computeIfAbsent(day.format(new java.util.Date(createdAt)), key -> new int[2])[0]++;
                if (createdAt >= today) {
                    createdToday++;
                }
                if (isDone && toLong(str(task, "updatedAt")) >= today) {
                    completedToday++;
                    days.computeIfAbsent(day.format(new java.util.Date(toLong(str(task, "updatedAt")))), key -> new int[2])[1]++;
                }
            }
            JsonObject statistic = new JsonObject();
            JsonObject tasks = new JsonObject();
            tasks.addProperty("done", done);
            tasks.addProperty("todo", todo);
            tasks.addProperty("delayedTodo", delayed);
            statistic.add("taskStatistic", tasks);
            JsonArray memberTasks = new JsonArray();
            for (java.util.Map.Entry<String, int[]> member : members.entrySet()) {
                JsonObject row = counts(member.getValue());
                row.addProperty("principalId", member.getKey());
                row.add("principalIdInfo", userMeta(member.getKey()));
                memberTasks.add(row);
            }
            statistic.add("memberTasks", memberTasks);
            JsonArray boardTasks = new JsonArray();
            for (java.util.Map.Entry<String, int[]> board : boards.entrySet()) {
                JsonObject row = counts(board.getValue());
                row.addProperty("taskBoardId", board.getKey());
                JsonObject boardRow = server.find("boards", "id", board.getKey());
                row.addProperty("taskBoardName", boardRow == null ? "" : str(boardRow, "title"));
                boardTasks.add(row);
            }
            statistic.add("boardTaskStatistic", boardTasks);
            JsonObject process = new JsonObject();
            process.addProperty("begin", toLong(str(project, "createdAt")));
            process.addProperty("end", now);
            JsonObject perDay = new JsonObject();
            for (java.util.Map.Entry<String, int[]> entry : days.entrySet()) {
                JsonObject counts = new JsonObject();
                counts.addProperty("created", entry.getValue()[0]);
                counts.addProperty("completed", entry.getValue()[1]);
                perDay.add(entry.getKey(), counts);
            }
            process.add("taskProcessStat", perDay);
            statistic.add("processStatistic", process);
            JsonObject todays = new JsonObject();
            todays.addProperty("completed", completedToday);
            todays.addProperty("created", createdToday);
            todays.addProperty("delayed", delayed);
            statistic.add("todayProcessStatistic", todays);
            JsonObject share = new JsonObject();
            share.addProperty("distributed", distributed);
            share.addProperty("notDistributed", done + todo - distributed);
            JsonArray shares = new JsonArray();
            shares.add(share);
            statistic.add("distributedStatistic", shares);
            JsonObject priority = new JsonObject();
            priority.addProperty("low", priorities[0]);
            priority.addProperty("middle", priorities[1]);
            priority.addProperty("high", priorities[2]);
            JsonArray priorityRows = new JsonArray();
            priorityRows.add(priority);
            statistic.add("priorityStatistic", priorityRows);
            return statistic;
        });
        // my tasks of a week (type 7, date: the week's last day) or a month (date: its first day)
        server.on("GET", "project/task/statement", call -> {
            JsonObject me = call.requireUser();
            long date = toLong(call.query("date"));
            long from;
            long to;
            if ("7".equals(call.query("type"))) {
                to = date / 86400000L * 86400000L + 86400000L;
                from = to - 7 * 86400000L;
            } else {
                java.util.Calendar month = java.util.Calendar.getInstance();
                month.setTimeInMillis(date);
                from = date;
                month.add(java.util.Calendar.MONTH, 1);
                to = month.getTimeInMillis();
            }
            JsonArray[] tasks = statement(me, from, to);
            JsonObject statement = new JsonObject();
            statement.addProperty("created", tasks[0].size());
            statement.addProperty("completed", tasks[1].size());
            statement.addProperty("delayed", tasks[2].size());
            statement.add("createdTasks", tasks[0]);
            statement.add("completedTasks", tasks[1]);
            statement.add("delayedTasks", tasks[2]);
            return statement;
        });
        // the card workbench's task statement: the weeks of a year (Monday to Sunday, the n-th at
        // index n - 1), a week's counts of the member (task_owner_*) or of his subordinates
        // (task_subordinate_*; the administrator's are the other members), the open and overdue
        // counts of both, and his counts of this week beside the company's average
        server.on("GET", "api/project/task/statement/getWeekList", call -> {
            call.requireUser();
            java.util.Calendar week = java.util.Calendar.getInstance();
            week.clear();
            week.set(java.util.Calendar.YEAR, toInt(call.query("year"), 0));
            int weeks = week.getActualMaximum(java.util.Calendar.WEEK_OF_YEAR);
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("MM.dd");
            JsonArray list = new JsonArray();
            for (int n = 1; n <= weeks; n++) {
                week.set(java.util.Calendar.WEEK_OF_YEAR, n);
                week.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY);
                long monday = week.getTimeInMillis();
                JsonObject entry = new JsonObject();
                entry.addProperty("time", day.format(monday) + "-" + day.format(monday + 6 * 86400000L) + "(第" + n + "周)");
                entry.addProperty("millis", monday);
                list.add(entry);
            }
            return list;
        });
        server.on("GET", "api/project/task/statement/myWeekTask", call -> weekCounts(call, false));
        server.on("GET", "api/project/task/statement/subordinateTaskWeekTask", call -> weekCounts(call, true));
        server.on("GET", "api/project/task/statement/myAndSubordinateTask", call -> {
            JsonObject me = call.requireUser();
            JsonObject counts = new JsonObject();
            for (boolean subordinates : new boolean[]{false, true}) {
                int[] sum = taskCounts(subordinates ? subordinates(me) : java.util.Collections.singletonList(me), 0, 0);
                String who = subordinates ? "task_subordinate_" : "task_owner_";
                counts.addProperty(who + "uncompleted", sum[0]);
                counts.addProperty(who + "delayed", sum[1]);
            }
            return counts;
        });
        server.on("GET", "api/project/task/statement/card/data", call -> {
            JsonObject me = call.requireUser();
            long from = weekStart(System.currentTimeMillis());
            List<JsonObject> members = server.findAll("users", "orgId", str(me, "orgId"));
            int[] sum = taskCounts(members, from, from + 7 * 86400000L);
            int[] mine = taskCounts(java.util.Collections.singletonList(me), from, from + 7 * 86400000L);
            String[] names = {"Uncompleted", "Delayed", "Created", "Completed"};
            JsonObject card = new JsonObject();
            for (int i = 0; i < names.length; i++) {
                card.addProperty("taskOwner" + names[i], mine[i]);
                card.addProperty("task" + names[i] + "Average", sum[i] / members.size());
            }
            return card;
        });
        // the workbench's tasks: the caller's open ones (created=1: and the open ones he made;
        // projectOnly=1: only projects' tasks), those due soonest first
        server.on("GET", "project/projects/user/tasks", call -> {
            JsonObject me = call.requireUser();
            List<JsonObject> tasks = new ArrayList<>();
            for (JsonObject task : server.findAll("tasks", "orgId", str(me, "orgId"))) {
                boolean mine = contains(task.get("principals"), id(me)) && !contains(task.get("completed"), id(me))
                        || "1".equals(call.query("created")) && id(me).equals(str(task, "createdById"));
                if (mine && !isDeleted(task) && !"2".equals(str(task, "status")) && !"3".equals(str(task, "status"))
                        && !("1".equals(call.query("projectOnly")) && isEmpty(str(task, "projectId")))) {
                    tasks.add(task);
                }
            }
            tasks.sort((a, b) -> Long.compare(toLong(str(a, "dueDate")) == 0 ? Long.MAX_VALUE : toLong(str(a, "dueDate")),
                    toLong(str(b, "dueDate")) == 0 ? Long.MAX_VALUE : toLong(str(b, "dueDate"))));
            int offset = toInt(call.query("offset"), 0);
            JsonArray items = new JsonArray();
            for (int i = offset; i < tasks.size() && i < offset + toInt(call.query("limit"), 20); i++) {
                items.add(taskView(tasks.get(i), me));
            }
            return page(items, tasks.size());
        });
        server.on("GET", "project/tasks/entrance", call -> {
            JsonObject me = call.requireUser();
            long now = System.currentTimeMillis();
            int today = 0;
            int week = 0;
            int total = 0;
            for (JsonObject task : myOpenTasks(me)) {
                total++;
                long due = toLong(str(task, "dueDate"));
                if (due > 0 && due < now + 86400000L) {
                    today++;
                }
                if (due > 0 && due < now + 7 * 86400000L) {
                    week++;
                }
            }
            JsonObject counts = new JsonObject();
            counts.addProperty("today", String.valueOf(today));
            counts.addProperty("week", String.valueOf(week));
            counts.addProperty("total", String.valueOf(total));
            return counts;
        });
        server.on("GET", "project/v2/tasks/myTasks", call -> {
            JsonObject me = call.requireUser();
            boolean done = "2".equals(call.query("status"));
            String projectId = call.query("projectId");
            JsonArray items = new JsonArray();
            for (JsonObject task : server.findAll("tasks", "orgId", str(me, "orgId"))) {
                if (isDeleted(task) || !contains(task.get("principals"), id(me))
                        || contains(task.get("completed"), id(me)) != done
                        || ("2".equals(call.query("filter")) && !String.valueOf(projectId).equals(str(task, "projectId")))) {
                    continue;
                }
                items.add(taskItem(task, me));
            }
            return page(items, items.size());
        });
        // the boards with their tasks (the board screen posts, the Gantt chart gets)
        server.on("*", "project/projects/{id}/all/tasks", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.path("id"), me);
            JsonArray boards = new JsonArray();
            for (JsonObject board : server.findAll("boards", "projectId", id(project))) {
                JsonObject view = board.deepCopy();
                JsonArray tasks = new JsonArray();
                for (JsonObject task : server.findAll("tasks", "boardId", id(board))) {
                    if (!isDeleted(task) && isEmpty(str(task, "parentId"))) {
                        tasks.add(taskView(task, me));
                    }
                }
                view.add("tasks", tasks);
                boards.add(view);
            }
            return boards;
        });
        server.on("GET", "project/projects/tasks/taskBoards/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.path("id"), me);
            JsonArray boards = new JsonArray();
            for (JsonObject board : server.findAll("boards", "projectId", id(project))) {
                boards.add(idTitle(id(board), str(board, "title")));
            }
            return boards;
        });
        server.on("GET", "project/projects/tasks/choices", call -> {
            JsonObject me = call.requireUser();
            JsonArray projects = new JsonArray();
            for (JsonObject project : server.findAll("projects", "orgId", str(me, "orgId"))) {
                if (!isDeleted(project) && (permission(project, me) & (1L << 7)) != 0) {
                    JsonObject choice = idTitle(id(project), str(project, "title"));
                    JsonArray boards = new JsonArray();
                    for (JsonObject board : server.findAll("boards", "projectId", id(project))) {
                        boards.add(idTitle(id(board), str(board, "title")));
                    }
                    choice.add("boards", boards);
                    projects.add(choice);
                }
            }
            // the boards the user last put tasks on, newest first
            JsonArray recent = new JsonArray();
            for (JsonObject used : server.findAll("recentBoards", "userId", id(me))) {
                JsonObject project = server.find("projects", "id", str(used, "projectId"));
                JsonObject board = server.find("boards", "id", str(used, "boardId"));
                if (project != null && board != null && !isDeleted(project) && (permission(project, me) & (1L << 7)) != 0) {
                    JsonObject choice = idTitle(id(project), str(project, "title"));
                    choice.add("board", idTitle(id(board), str(board, "title")));
                    recent.add(choice);
                }
            }
            JsonObject choices = new JsonObject();
            choices.add("recent", recent);
            choices.add("projects", projects);
            return choices;
        });
        // the project and board that a task was just put on (TaskActivity, CopyTaskActivity)
        server.on("POST", "project/projects/action/board", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.param("projectId"), me);
            JsonObject used = server.find("boards", "id", call.param("taskBoardId"));
            if (used == null || !id(project).equals(str(used, "projectId"))) {
                throw new StandInServer.Fail("60023", "任务板不存在");
            }
            for (JsonObject old : server.findAll("recentBoards", "userId", id(me))) {
                if (id(project).equals(str(old, "projectId"))) {
                    server.table("recentBoards").remove(old);
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("userId", id(me));
            row.addProperty("projectId", id(project));
            row.addProperty("boardId", id(used));
            server.table("recentBoards").add(0, row);
            return null;
        });
        server.on("POST", "project/projects/board/create", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.param("id"), me, 1);
            if (isEmpty(call.param("title"))) {
                throw new StandInServer.Fail("60022", "任务板名称不能为空");
            }
            return board(id(project), call.param("title"));
        });
        server.on("PUT", "project/projects/board/rename", call -> {
            JsonObject me = call.requireUser();
            JsonObject board = server.find("boards", "id", call.param("id"));
            project(call, str(board, "projectId"), me, 2);
            board.addProperty("title", call.param("title"));
            return board;
        });
        server.on("PUT", "project/projects/board/delete", call -> {
            JsonObject me = call.requireUser();
            JsonObject board = server.find("boards", "id", call.param("id"));
            project(call, str(board, "projectId"), me, 6);
            server.table("boards").remove(board);
            return null;
        });
        server.on("POST", "project/projects/tasks/move", call -> {
            JsonObject me = call.requireUser();
            JsonObject task = task(call.param("taskId"), me);
            project(call, str(task, "projectId"), me, 5);
            task.addProperty("boardId", call.param("destinationBoardId"));
            return null;
        });
        // the dragged board goes after the board of the sequence destinationPositionLast (-1: first)
        server.on("POST", "project/projects/board/move", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.param("id"), me, 4);
            List<JsonObject> boards = new ArrayList<>(server.findAll("boards", "projectId", id(project)));
            boards.sort((a, b) -> toInt(str(a, "sequence"), 0) - toInt(str(b, "sequence"), 0));
            JsonObject moved = server.find("boards", "id", call.param("taskBoardId"));
            boards.remove(moved);
            int at = 0;
            for (int i = 0; i < boards.size(); i++) {
                if (str(boards.get(i), "sequence").equals(call.param("destinationPositionLast"))) {
                    at = i + 1;
                }
            }
            boards.add(at, moved);
            for (int i = 0; i < boards.size(); i++) {
                boards.get(i).addProperty("sequence", i);
            }
            return null;
        });
        server.on("PUT", "projects/tasks/batch/due", call -> {
            JsonObject me = call.requireUser();
            project(call, call.param("id"), me, 2);
            for (JsonObject task : server.findAll("tasks", "boardId", call.param("taskBoardId"))) {
                task.addProperty("dueDate", call.param("millis"));
            }
            return null;
        });
        server.on("PUT", "project/projects/tasks/batch/copy", call -> {
            JsonObject me = call.requireUser();
            project(call, call.param("id"), me, 2);
            JsonObject project = project(call, call.param("projectId"), me, 7);
            JsonArray copies = new JsonArray();
            for (JsonObject task : server.findAll("tasks", "boardId", call.param("taskBoardId"))) {
                if (!isDeleted(task)) {
                    JsonObject copy = task.deepCopy();
                    copy.remove("id");
                    copy.addProperty("projectId", id(project));
                    copy.addProperty("boardId", call.param("destinationBoardId"));
                    copy.addProperty("createdById", id(me));
                    copies.add(id(server.insert("tasks", copy)));
                }
            }
            return StandInServer.objectOf("ids", copies);
        });
        server.on("GET", "project/projects/forward/permission/{id}/{type}", call -> {
            JsonObject me = call.requireUser();
            // the leaders share a project's views (those who may edit its information)
            return (permission(project(call, call.path("id"), me), me) & (1L << 16)) != 0;
        });
        // the span of the project's tasks
        server.on("GET", "project/projects/tasks/gantt", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.query("project_id"), me);
            JsonObject span = new JsonObject();
            long earliest = 0;
            long latest = 0;
            for (JsonObject task : server.findAll("tasks", "projectId", id(project))) {
                for (String key : new String[]{"startDate", "dueDate"}) {
                    long date = toLong(str(task, key));
                    earliest = date > 0 && (earliest == 0 || date < earliest) ? date : earliest;
                    latest = Math.max(latest, date);
                }
            }
            span.addProperty("earliestDate", earliest);
            span.addProperty("latestDate", latest);
            return span;
        });
        // the month of the day "month" (ms), a list of its days with the project's tasks due on each
        server.on("GET", "project/projects/tasks/view/calendar/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.path("id"), me);
            java.util.Calendar day = java.util.Calendar.getInstance();
            day.setTimeInMillis(toLong(call.query("month")));
            int month = day.get(java.util.Calendar.MONTH);
            day.set(java.util.Calendar.DAY_OF_MONTH, 1);
            JsonArray days = new JsonArray();
            java.util.Calendar due = java.util.Calendar.getInstance();
            while (day.get(java.util.Calendar.MONTH) == month) {
                JsonArray tasks = new JsonArray();
                for (JsonObject task : server.findAll("tasks", "projectId", id(project))) {
                    due.setTimeInMillis(toLong(str(task, "dueDate")));
                    if (!isDeleted(task) && due.get(java.util.Calendar.YEAR) == day.get(java.util.Calendar.YEAR)
                            && due.get(java.util.Calendar.DAY_OF_YEAR) == day.get(java.util.Calendar.DAY_OF_YEAR)) {
                        tasks.add(taskView(task, me));
                    }
                }
                JsonObject entry = new JsonObject();
                entry.add("tasks", tasks);
                days.add(entry);
                day.add(java.util.Calendar.DAY_OF_MONTH, 1);
            }
            return StandInServer.objectOf("days", days);
        });
        // a link to the project's view that anyone holding it may open (share/project/calendar?id=)
        server.on("POST", "api/project/projects/forward/link", call -> {
            JsonObject me = call.requireUser();
            JsonObject project = project(call, call.param("projectId"), me, 16);
            JsonObject link = new JsonObject();
            link.addProperty("projectId", id(project));
            link.addProperty("forwardType", call.param("forwardType"));
            link.addProperty("createdById", id(me));
            return StandInServer.objectOf("linkId", id(server.insert("projectLinks", link)));
        });
    }

    /**
     * A new board of the project, last in its order.
     */
    private static void count(java.util.Map<String, int[]> counts, String key, boolean done) {
        counts.computeIfAbsent(key == null ? "" : key, k -> new int[2])[done ? 0 : 1]++;
    }

    private static JsonObject counts(int[] doneTodo) {
        JsonObject row = new JsonObject();
        row.addProperty("total", doneTodo[0] + doneTodo[1]);
        row.addProperty("done", doneTodo[0]);
        row.addProperty("todo", doneTodo[1]);
        return row;
    }

    private JsonObject board(String projectId, String title) {
        JsonObject board = new JsonObject();
        board.addProperty("projectId", projectId);
        board.addProperty("title", title);
        board.addProperty("sequence", server.findAll("boards", "projectId", projectId).size());
        return server.insert("boards", board);
    }

    /**
     * The member's tasks of the period [from, to) as list rows: those he made, those of his he
     * completed, and those of his still open that fell due in it and are overdue.
     */
    private JsonArray[] statement(JsonObject me, long from, long to) {
        long now = System.currentTimeMillis();
        JsonArray created = new JsonArray();
        JsonArray completed = new JsonArray();
        JsonArray delayed = new JsonArray();
        for (JsonObject task : server.findAll("tasks", "orgId", str(me, "orgId"))) {
            if (isDeleted(task)) {
                continue;
            }
            long createdAt = toLong(str(task, "createdAt"));
            long dueDate = toLong(str(task, "dueDate"));
            boolean mine = contains(task.get("principals"), id(me));
            if (id(me).equals(str(task, "createdById")) && createdAt >= from && createdAt < to) {
                created.add(taskItem(task, me));
            }
            if (mine && "2".equals(str(task, "status")) && toLong(str(task, "updatedAt")) >= from
                    && toLong(str(task, "updatedAt")) < to) {
                completed.add(taskItem(task, me));
            }
            if (mine && !"2".equals(str(task, "status")) && dueDate > 0 && dueDate < now && dueDate >= from && dueDate < to) {
                delayed.add(taskItem(task, me));
            }
        }
        return new JsonArray[]{created, completed, delayed};
    }

    /**
     * The members' counts together: their open tasks, those of them overdue, and of the period
     * [from, to) the tasks they made, completed and let fall overdue.
     */
    private int[] taskCounts(List<JsonObject> members, long from, long to) {
        long now = System.currentTimeMillis();
        int[] counts = new int[5];
        for (JsonObject member : members) {
            for (JsonObject task : myOpenTasks(member)) {
                long due = toLong(str(task, "dueDate"));
                counts[0]++;
                counts[1] += due > 0 && due < now ? 1 : 0;
            }
            JsonArray[] period = statement(member, from, to);
            for (int i = 0; i < period.length; i++) {
                counts[i + 2] += period[i].size();
            }
        }
        return counts;
    }

    /**
     * A week's counts (millis: a day of it) of the caller or of his subordinates.
     */
    private JsonObject weekCounts(StandInServer.Call call, boolean subordinates) {
        JsonObject me = call.requireUser();
        long from = weekStart(toLong(call.query("millis")));
        int[] sum = taskCounts(subordinates ? subordinates(me) : java.util.Collections.singletonList(me), from, from + 7 * 86400000L);
        String who = subordinates ? "task_subordinate_" : "task_owner_";
        JsonObject counts = new JsonObject();
        counts.addProperty(who + "created", sum[2]);
        counts.addProperty(who + "completed", sum[3]);
        counts.addProperty(who + "delayed", sum[4]);
        return counts;
    }

    /**
     * The start of the Monday of the day's week.
     */
    private static long weekStart(long millis) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTimeInMillis(millis);
        int sinceMonday = (day.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        day.add(java.util.Calendar.DAY_OF_MONTH, -sinceMonday);
        return day.getTimeInMillis();
    }

    /**
     * The members whose work the caller oversees: the administrator's are the other members.
     */
    private List<JsonObject> subordinates(JsonObject me) {
        List<JsonObject> others = new ArrayList<>();
        if (isAdmin(me)) {
            for (JsonObject user : server.findAll("users", "orgId", str(me, "orgId"))) {
                if (!id(me).equals(id(user))) {
                    others.add(user);
                }
            }
        }
        return others;
    }

    private List<JsonObject> myOpenTasks(JsonObject me) {
        List<JsonObject> open = new ArrayList<>();
        for (JsonObject task : server.findAll("tasks", "orgId", str(me, "orgId"))) {
            if (!isDeleted(task) && contains(task.get("principals"), id(me)) && !contains(task.get("completed"), id(me))) {
                open.add(task);
            }
        }
        return open;
    }

    /**
     * The task of the caller's company that the id names and he may see: his own (made by him,
     * led by him or shown to him) or one of a project he belongs to.
     */
    private JsonObject task(String id, JsonObject me) {
        JsonObject task = server.find("tasks", "id", id);
        if (task == null || isDeleted(task) || !str(task, "orgId").equals(str(me, "orgId"))) {
            throw new StandInServer.Fail("60030", "任务不存在或已被删除");
        }
        JsonObject project = isEmpty(str(task, "projectId")) ? null : server.find("projects", "id", str(task, "projectId"));
        boolean mine = id(me).equals(str(task, "createdById")) || contains(task.get("principals"), id(me)) || contains(task.get("scope"), id(me));
        if (!mine && (project == null || permission(project, me) == 0)) {
            throw new StandInServer.Fail("60031", "你没有查看该任务的权限");
        }
        return task;
    }

    int taskRights(JsonObject task, JsonObject me) {
        JsonObject project = isEmpty(str(task, "projectId")) ? null : server.find("projects", "id", str(task, "projectId"));
        boolean principal = contains(task.get("principals"), id(me));
        boolean creator = id(me).equals(str(task, "createdById"));
        boolean leader = project != null && contains(project.get("leaders"), id(me));
        int rights = principal || creator || leader ? TASK_EDIT : 0;
        if (principal) {
            rights |= 1 << (contains(task.get("completed"), id(me)) ? 12 : 13);
        } else if ((creator || leader) && "2".equals(str(task, "status"))) {
            rights |= 1 << 10;
        }
        return rights;
    }

    private void requireTaskEdit(JsonObject task, JsonObject me) {
        if ((taskRights(task, me) & TASK_EDIT) == 0) {
            throw new StandInServer.Fail("60032", "没有权限");
        }
    }

    /**
     * The task as TaskDetail reads it.
     */
    JsonObject taskView(JsonObject task, JsonObject me) {
        JsonObject view = new JsonObject();
        view.addProperty("id", id(task));
        for (String key : new String[]{"title", "content", "status", "createdById", "createdAt", "startDate", "dueDate"}) {
            if (task.has(key)) {
                view.add(key, task.get(key));
            }
        }
        view.addProperty("priority", toInt(str(task, "priority"), 0));
        view.add("principalIds", task.get("principals"));
        view.add("principalIdsInfo", userMetas(task.getAsJsonArray("principals")));
        view.add("completedPrincipalIds", task.get("completed"));
        view.add("completedPrincipalIdsInfo", userMetas(task.getAsJsonArray("completed")));
        JsonArray uncompleted = new JsonArray();
        for (JsonElement principal : task.getAsJsonArray("principals")) {
            if (!contains(task.get("completed"), principal.getAsString())) {
                uncompleted.add(principal);
            }
        }
        view.add("uncompletedPrincipalIdsInfo", userMetas(uncompleted));
        view.add("scope", task.get("scope"));
        view.add("createdByIdInfo", userMeta(str(task, "createdById")));
        view.addProperty("userPermission", taskRights(task, me));
        if (!isEmpty(str(task, "projectId"))) {
            JsonObject project = server.find("projects", "id", str(task, "projectId"));
            view.addProperty("projectId", Long.parseLong(str(task, "projectId")));
            view.add("project", idTitle(id(project), str(project, "title")));
            JsonObject board = server.find("boards", "id", str(task, "boardId"));
            if (board != null) {
                view.add("taskBoard", idTitle(id(board), str(board, "title")));
            }
        }
        if (!isEmpty(str(task, "parentId"))) {
            JsonObject parent = server.find("tasks", "id", str(task, "parentId"));
            view.add("parent", idTitle(str(task, "parentId"), parent == null ? "" : str(parent, "title")));
        }
        int children = 0;
        int done = 0;
        for (JsonObject child : server.findAll("tasks", "parentId", id(task))) {
            if (!isDeleted(child)) {
                children++;
                done += "0".equals(str(child, "status")) || "4".equals(str(child, "status")) ? 0 : 1;
            }
        }
        view.addProperty("childTask", children);
        view.addProperty("completedChildTask", done);
        view.addProperty("taskRemindCount", task.has("reminds") ? task.getAsJsonObject("reminds").getAsJsonArray("reminds").size() : 0);
        view.addProperty("commentCount", "0");
        view.addProperty("likeCount", "0");
        if (task.has("relate")) {
            view.add("relate", task.get("relate"));
        }
        return view;
    }

    /**
     * The task as a row of a task list (TaskListItem).
     */
    JsonObject taskItem(JsonObject task, JsonObject me) {
        JsonObject item = new JsonObject();
        item.addProperty("id", Long.parseLong(id(task)));
        item.addProperty("title", str(task, "title"));
        item.addProperty("dueDate", toLong(str(task, "dueDate")));
        item.addProperty("status", toLong(str(task, "status")));
        item.addProperty("priority", toInt(str(task, "priority"), 0));
        item.addProperty("userPermission", taskRights(task, me));
        if (!isEmpty(str(task, "projectId"))) {
            JsonObject title = new JsonObject();
            title.addProperty("title", str(server.find("projects", "id", str(task, "projectId")), "title"));
            item.add("project", title);
        }
        return item;
    }

    static boolean hasBit(int rights, int bit) {
        return (rights & (1 << bit)) != 0;
    }

    // ------------------------------------------------------------------ project contracts

    /**
     * Contract states (ContractModel.status): 1 not submitted, 2 in approval, 3 approved, 4 done,
     * 5 rejected, 6 disused. A contract's type is 2 (money received) or 1 (money paid). The
     * approver of a company's contracts, records and invoices is its administrator; bit 2 of a
     * row's permission lets the caller retract it, bit 3 approve or reject it.
     */
    private void registerContracts() {
        server.on("GET", "api/project/contract/type/query/visible/list", call -> contractTypes(call.requireUser()));
        server.on("GET", "api/project/contract/type/{id}", call -> {
            call.requireUser();
            JsonArray defaults = new JsonArray();
            // a new company's types: every field in use (status 0), the name, customer and amount required
            String[][] fields = {{"name", "合同名称", "1"}, {"number", "合同编号", "0"}, {"supplierId", "客户", "1"},
                    {"supplierType", "客户类型", "0"}, {"signDate", "签订日期", "0"}, {"dueDate", "结束日期", "0"},
                    {"amount", "合同总金额", "1"}, {"signPsn", "我方签约人", "0"}, {"customSigner", "客户签约人", "0"},
                    {"spec", "合同条款", "0"}, {"remark", "备注", "0"}};
            for (String[] field : fields) {
                defaults.add(field(field[0], field[1], Integer.parseInt(field[2])));
            }
            JsonObject template = new JsonObject();
            template.add("defaultFields", defaults);
            template.add("customFields", new JsonArray());
            return template;
        });
        server.on("POST", "api/project/contract/save/nextStep", call -> saveContract(call, false));
        server.on("POST", "project/contract/saveDraft", call -> saveContract(call, true));
        server.on("GET", "project/contract/homepage/stat_v2", call -> {
            JsonObject me = call.requireUser();
            JsonObject stat = new JsonObject();
            stat.addProperty("contractCount", server.findAll("contracts", "orgId", str(me, "orgId")).size());
            stat.addProperty("payRecordCount", server.findAll("payRecords", "orgId", str(me, "orgId")).size());
            stat.addProperty("invoiceCount", server.findAll("invoices", "orgId", str(me, "orgId")).size());
            return stat;
        });
        server.on("GET", "project/contract/list", call -> {
            JsonObject me = call.requireUser();
            String projectId = call.query("projectId");
            String type = call.query("type");
            JsonArray items = new JsonArray();
            for (JsonObject contract : server.findAll("contracts", "orgId", str(me, "orgId"))) {
                if ((isEmpty(projectId) || projectId.equals(str(contract, "projectId")))
                        && (isEmpty(type) || "0".equals(type) || type.equals(str(contract, "type")))) {
                    items.add(contractView(contract, me));
                }
            }
            return page(items, items.size());
        });
        server.on("POST", "project/contract/search/list", call -> {
            JsonObject me = call.requireUser();
            JsonObject filter = call.json();
            List<JsonObject> found = searchContracts(me, filter);
            int offset = toInt(str(filter, "offset"), 0);
            int limit = toInt(str(filter, "limit"), 50);
            JsonArray items = new JsonArray();
            for (int i = offset; i < found.size() && i < offset + limit; i++) {
                items.add(contractView(found.get(i), me));
            }
            return page(items, found.size());
        });
        // the totals of the contracts the list's filter finds: receivables (type 2) and pay (type 1)
        server.on("POST", "api/project/contract/search/total", call -> {
            JsonObject me = call.requireUser();
            List<JsonObject> found = searchContracts(me, call.json());
            JsonObject total = new JsonObject();
            for (String side : new String[]{"receivables", "pay"}) {
                double amount = 0;
                double received = 0;
                double invoiced = 0;
                int count = 0;
                for (JsonObject contract : found) {
                    if (("receivables".equals(side) ? 2 : 1) == contract.get("type").getAsInt()) {
                        count++;
                        amount += toDouble(str(contract, "amount"));
                        received += received(contract, null);
                        invoiced += invoiced(contract);
                    }
                }
                JsonObject sum = new JsonObject();
                sum.addProperty("contractCount", count);
                sum.addProperty("amount", String.format("%.2f", amount));
                sum.addProperty("specPay", String.format("%.2f", received));
                sum.addProperty("specReceivable", String.format("%.2f", amount - received));
                sum.addProperty("invoicePay", String.format("%.2f", invoiced));
                sum.addProperty("invoiceReceivable", String.format("%.2f", amount - invoiced));
                total.add(side, sum);
            }
            return total;
        });
        // the fields the list may be filtered by (ContractListCustomActivity)
        server.on("GET", "api/project/contract/custom/query/order/field_v2", call -> {
            call.requireUser();
            JsonArray fields = new JsonArray();
            String[][] names = {{"name", "合同名称", "SYSTEM"}, {"number", "合同编号", "SYSTEM"}, {"amount", "合同金额", "SYSTEM"},
                    {"signDate", "签订日期", "SYSTEM"}, {"dueDate", "结束日期", "SYSTEM"}, {"signPsn", "我方签约人", "SYSTEM"},
                    {"type", "收付类型", "NO_SAVE_FIELD"}, {"approvalState", "审批状态", "NO_SAVE_FIELD"},
                    {"principal", "负责人", "NO_SAVE_FIELD"}};
            for (String[] name : names) {
                JsonObject field = new JsonObject();
                field.addProperty("fieldId", name[0]);
                field.addProperty("name", name[1]);
                field.addProperty("type", name[2]);
                field.addProperty("display", true);
                fields.add(field);
            }
            return StandInServer.objectOf("customFields", fields);
        });
        // the approver (the company's administrator) passes (3) or rejects (5) a contract in approval
        server.on("PUT", "api/project/contract/grant", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonObject contract = contract(str(body, "id"), me);
            if (contract.get("status").getAsInt() != 2) {
                throw new StandInServer.Fail("70003", "合同不在审批中");
            }
            if (!isAdmin(me)) {
                throw new StandInServer.Fail("70005", "你不是该合同的审批人");
            }
            boolean pass = "true".equals(str(body, "granted"));
            contract.addProperty("status", pass ? 3 : 5);
            JsonObject review = new JsonObject();
            review.addProperty("owner", toLong(id(me)));
            review.add("ownerInfo", userMeta(id(me)));
            review.addProperty("startTime", System.currentTimeMillis());
            review.addProperty("result", pass ? 3 : 4);
            review.addProperty("remark", isEmpty(str(body, "remark")) ? "" : str(body, "remark"));
            if (!contract.has("reviews")) {
                contract.add("reviews", new JsonArray());
            }
            contract.getAsJsonArray("reviews").add(review);
            return contractView(contract, me);
        });
        // who approves the contract: the company's administrators (ApprovalModel), and the process
        // a contract of a type goes through before it is submitted (ApprovalProcessModel)
        server.on("GET", "api/custom_process/get_process/{id}", call -> {
            JsonObject me = call.requireUser();
            contract(call.path("id"), me);
            JsonArray approvers = approvers(me);
            JsonObject process = StandInServer.objectOf("approver", approvers);
            JsonObject members = new JsonObject();
            for (JsonElement approver : approvers) {
                members.add(id(approver.getAsJsonObject()), parse("[\"" + id(approver.getAsJsonObject()) + "\"]"));
            }
            process.add("mrMap", members);
            return process;
        });
        server.on("GET", "api/custom_process/get_process/{flow}/{type}/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject step = StandInServer.objectOf("assigneeList", approvers(me));
            step.add("partialEmptyMRIds", new JsonArray());
            JsonArray steps = new JsonArray();
            steps.add(step);
            JsonObject process = StandInServer.objectOf("processes", steps);
            process.addProperty("submitAble", true);
            return process;
        });
        // whom a contract may be signed with: the company's CRM customers (typeNum 1) or its suppliers (0)
        server.on("GET", "project/contract/supplier/list", call -> {
            JsonObject me = call.requireUser();
            boolean customers = "1".equals(call.query("typeNum"));
            JsonArray items = new JsonArray();
            for (JsonObject row : server.findAll(customers ? "customers" : "suppliers", "orgId", str(me, "orgId"))) {
                items.add(supplier(row, customers));
            }
            return items;
        });
        server.on("GET", "project/contract/{id}", call -> contractView(contract(call.path("id"), call.requireUser()), call.requireUser()));
        server.on("POST", "api/project/contract/submit/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject contract = contract(call.path("id"), me);
            StandInServer.requireBy(me, contract, "principalById", "70002", "只有负责人可以提交");
            contract.addProperty("status", 2);
            contract.addProperty("draft", false);
            return contractView(contract, me);
        });
        server.on("POST", "api/project/contract/retract/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject contract = contract(call.path("id"), me);
            if (contract.get("status").getAsInt() != 2) {
                throw new StandInServer.Fail("70003", "合同不在审批中");
            }
            contract.addProperty("status", 1);
            return contractView(contract, me);
        });
        server.on("POST", "api/project/contract/rollBack/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject contract = contract(call.path("id"), me);
            contract.addProperty("status", 1);
            return contractView(contract, me);
        });
        server.on("PUT", "api/project/contract/disuse", call -> {
            JsonObject me = call.requireUser();
            JsonObject contract = contract(call.param("id"), me);
            contract.addProperty("status", 6);
            return contractView(contract, me);
        });
        server.on("DELETE", "project/contract/delete/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject contract = contract(call.path("id"), me);
            int status = contract.get("status").getAsInt();
            if (status != 1 && status != 5) {
                throw new StandInServer.Fail("70004", "该合同不能删除");
            }
            server.table("contracts").remove(contract);
            return null;
        });
        server.on("GET", "project/contract/grant/list", call -> {
            JsonObject me = call.requireUser();
            boolean done = "1".equals(call.query("status"));
            JsonArray items = new JsonArray();
            if (isAdmin(me)) {
                for (JsonObject contract : server.findAll("contracts", "orgId", str(me, "orgId"))) {
                    int status = contract.get("status").getAsInt();
                    if (done ? status == 3 || status == 5 : status == 2) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", id(contract));
                        item.addProperty("title", str(contract, "name"));
                        item.addProperty("type", contract.get("type").getAsInt());
                        item.addProperty("modelType", 1);
                        item.add("contractType", contract.get("contractType"));
                        item.addProperty("amount", str(contract, "amount"));
                        item.addProperty("status", status);
                        item.addProperty("ownerId", toLong(str(contract, "principalById")));
                        item.add("ownerIdInfo", userMeta(str(contract, "principalById")));
                        item.addProperty("createdAt", toLong(str(contract, "createdAt")));
                        items.add(item);
                    }
                }
            }
            return page(items, items.size());
        });
        server.on("GET", "project/contract/spec/list", call -> {
            JsonObject me = call.requireUser();
            JsonArray items = new JsonArray();
            for (JsonObject contract : server.findAll("contracts", "orgId", str(me, "orgId"))) {
                if (contract.has("spec") && contract.get("status").getAsInt() == 3
                        && (isEmpty(call.query("type")) || call.query("type").equals(str(contract, "type")))) {
                    for (JsonElement spec : contractView(contract, me).getAsJsonArray("spec")) {
                        if (toDouble(str(spec.getAsJsonObject(), "received")) < toDouble(str(spec.getAsJsonObject(), "amount"))) {
                            items.add(spec);
                        }
                    }
                }
            }
            return page(items, items.size());
        });
        server.on("POST", "api/project/contract/funds/nextstep", call -> contractDoc(call, "payRecords", "70010", "金额须大于0"));
        server.on("GET", "project/contract/payRecord/{id}", call -> {
            JsonObject me = call.requireUser();
            return recordView(payRecord(call.path("id"), me), me);
        });
        server.on("POST", "api/project/contract/funds/submit/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject record = payRecord(call.path("id"), me);
            record.addProperty("status", 2);
            return recordView(record, me);
        });
        server.on("PUT", "api/project/contract/payRecord/grant", call -> grantRecord(call));
        // the contract's principal or a type administrator voids a record (6), as a contract
        server.on("PUT", "api/project/contract/payRecord/disuse", call -> {
            JsonObject me = call.requireUser();
            JsonObject record = payRecord(call.param("id"), me);
            record.addProperty("status", 6);
            return recordView(record, me);
        });
        // the company's second-level dictionaries of the contract forms: 1 ways of payment, 4 invoice types
        server.on("GET", "project/contract/supplier/getSecDict", call -> {
            call.requireUser();
            JsonArray items = new JsonArray();
            String[] names = "4".equals(call.query("typeNum")) ? new String[]{"增值税专用发票", "增值税普通发票"}
                    : "1".equals(call.query("typeNum")) ? new String[]{"银行转账", "现金", "支票"} : new String[0];
            for (int i = 0; i < names.length; i++) {
                items.add(idTitle(call.query("typeNum") + "0" + (i + 1), names[i]));
            }
            return items;
        });
        server.on("POST", "api/project/contract/invoice/nextstep", call -> contractDoc(call, "invoices", "70011", "发票金额须大于0"));
        server.on("GET", "project/contract/invoice/{id}", call -> {
            JsonObject me = call.requireUser();
            return recordView(invoice(call.path("id"), me), me);
        });
        server.on("POST", "api/project/contract/invoice/submit/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject invoice = invoice(call.path("id"), me);
            invoice.addProperty("status", 2);
            return recordView(invoice, me);
        });
        server.on("PUT", "api/project/contract/invoice/disuse", call -> {
            JsonObject me = call.requireUser();
            JsonObject invoice = invoice(call.param("id"), me);
            invoice.addProperty("status", 6);
            return recordView(invoice, me);
        });
    }

    // ------------------------------------------------------------------ HR

    /**
     * HR keeps, per company: hrmNotices {id, orgId, title, content, createTime, receivers [user
     * ids]}; hrmReminds {id, orgId, remindType (1 probation end, 2 contract expiry), status (1 to
     * do, 2 done), type (how it was handled: 1 reminded, 2 date changed, 3 automatic), receiveType
     * (1 the receiver, 2 administrators), remindUserId, remindUserRegularDate, contractEndDate,
     * finishUserId, updateTime}; hrmAttendance, the punches that HR counts {orgId, userId, date (the
     * day, ms), clockType (1 in, 2 out), timePoint (when due), clockTime (0 when missing),
     * exception (what was wrong, absent when none)}; orgFeatures {orgId, feature}, a feature that
     * the company's web admin has opened (HR is feature 2: open only once its company opened it).
     */
    private void registerHrm() {
        server.on("GET", "feature/featureopen/2", call -> {
            JsonObject me = call.requireUser();
            boolean open = false;
            for (JsonObject row : server.findAll("orgFeatures", "orgId", str(me, "orgId"))) {
                open |= "2".equals(str(row, "feature"));
            }
            return StandInServer.objectOf("open", open);
        });
        server.on("GET", "hrm/notice/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject notice = server.findInOrg("hrmNotices", call.path("id"), me, "80001", "通知不存在");
            JsonObject view = notice.deepCopy();
            JsonArray names = new JsonArray();
            for (JsonElement receiver : notice.getAsJsonArray("receivers")) {
                names.add(new JsonPrimitive(str(userRow(receiver.getAsString()), "fullname")));
            }
            view.add("receiverNames", names);
            return view;
        });
        // HR's reminders (the workbench's with status 1: those to do): the administrators see all,
        // a member those about himself
        StandInServer.Handler remindList = call -> {
            JsonObject me = call.requireUser();
            List<JsonObject> reminds = new ArrayList<>();
            for (JsonObject remind : server.findAll("hrmReminds", "orgId", str(me, "orgId"))) {
                if ((isAdmin(me) || id(me).equals(str(remind, "remindUserId")))
                        && (isEmpty(call.query("status")) || call.query("status").equals(str(remind, "status")))) {
                    reminds.add(remind);
                }
            }
            int offset = toInt(call.query("offset"), 0);
            int limit = toInt(call.query("limit"), 25);
            JsonArray items = new JsonArray();
            for (int i = offset; i < reminds.size() && i < offset + limit; i++) {
                items.add(remindView(reminds.get(i)));
            }
            return page(items, reminds.size());
        };
        server.on("GET", "hrm/remind/list", remindList);
        server.on("GET", "remind/list", remindList);
        server.on("GET", "hrm/remind/isRemind", call -> {
            JsonObject me = call.requireUser();
            JsonObject tip = new JsonObject();
            tip.addProperty("tip", !server.findAll("hrmReminds", "orgId", str(me, "orgId")).stream()
                    .allMatch(remind -> "2".equals(str(remind, "status"))));
            return tip;
        });
        server.on("GET", "hrm/remind/{id}", call -> remindView(remind(call.path("id"), call.requireUser())));
        server.on("POST", "hrm/remind/finish", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonObject remind = remind(str(body, "id"), me);
            finishRemind(remind, me, toInt(str(body, "type"), 1));
            if (toLong(str(body, "changeDate")) > 0) {
                remind.addProperty("remindUserRegularDate", toLong(str(body, "changeDate")));
            }
            return null;
        });
        server.on("POST", "remind/contractFinish", call -> {
            JsonObject me = call.requireUser();
            finishRemind(remind(str(call.json(), "id"), me), me, 1);
            return null;
        });
        server.on("GET", "hrm/attendance/dateList", this::attendanceMonths);
        // HR's table (HrmTableActivity) asks for the same months without the hrm/ prefix
        server.on("GET", "attendance/dateList", this::attendanceMonths);
        server.on("GET", "hrm/attendance/exception", call -> {
            List<JsonObject> punches = punches(call);
            JsonArray exceptions = new JsonArray();
            java.util.Set<String> days = new java.util.HashSet<>();
            java.util.Set<String> badDays = new java.util.HashSet<>();
            for (JsonObject punch : punches) {
                days.add(str(punch, "date"));
                if (!isEmpty(str(punch, "exception"))) {
                    badDays.add(str(punch, "date"));
                    JsonObject item = new JsonObject();
                    item.addProperty("attendanceDate", str(punch, "date"));
                    item.addProperty("clockTime", toLong(str(punch, "clockTime")));
                    item.addProperty("timePoint", toLong(str(punch, "timePoint")));
                    item.addProperty("exception", str(punch, "exception"));
                    exceptions.add(item);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("exceptionDays", badDays.size());
            result.addProperty("normalDays", days.size() - badDays.size());
            result.addProperty("overTimes", 0);
            result.add("attendanceExceptions", exceptions);
            return result;
        });
        server.on("GET", "hrm/attendance/normalList", call -> {
            java.util.Map<String, JsonArray> days = new java.util.LinkedHashMap<>();
            java.util.Set<String> badDays = new java.util.HashSet<>();
            for (JsonObject punch : punches(call)) {
                if (!isEmpty(str(punch, "exception"))) {
                    badDays.add(str(punch, "date"));
                }
                JsonObject record = new JsonObject();
                record.addProperty("clockTime", toLong(str(punch, "clockTime")));
                record.addProperty("timePoint", toLong(str(punch, "timePoint")));
                record.addProperty("clockType", toInt(str(punch, "clockType"), 1));
                days.computeIfAbsent(str(punch, "date"), day -> new JsonArray()).add(record);
            }
            JsonArray items = new JsonArray();
            for (java.util.Map.Entry<String, JsonArray> day : days.entrySet()) {
                if (!badDays.contains(day.getKey())) {
                    JsonObject item = new JsonObject();
                    item.addProperty("date", toLong(day.getKey()));
                    item.add("attendanceDatas", day.getValue());
                    items.add(item);
                }
            }
            return StandInServer.objectOf("items", items);
        });
        server.on("GET", "hrm/attendance/overTimeList", call -> {
            call.requireUser();
            return StandInServer.objectOf("items", new JsonArray());
        });
    }

    private static long monthStart(int year, int month) {
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.clear();
        start.set(year, month, 1);
        return start.getTimeInMillis();
    }

    /**
     * The caller's punches in the month asked for (attendanceYear, attendanceMonth 1..12; month 0
     * is the current month).
     */
    private List<JsonObject> punches(StandInServer.Call call) {
        JsonObject me = call.requireUser();
        java.util.Calendar now = java.util.Calendar.getInstance();
        int year = toInt(call.query("attendanceYear"), 0);
        int month = toInt(call.query("attendanceMonth"), 0);
        if (month == 0) {
            year = now.get(java.util.Calendar.YEAR);
            month = now.get(java.util.Calendar.MONTH) + 1;
        }
        long from = monthStart(year, month - 1);
        long to = monthStart(year, month);
        List<JsonObject> punches = new ArrayList<>();
        for (JsonObject punch : server.findAll("hrmAttendance", "userId", id(me))) {
            long day = toLong(str(punch, "date"));
            if (day >= from && day < to) {
                punches.add(punch);
            }
        }
        return punches;
    }

    private JsonObject remind(String id, JsonObject me) {
        return server.findInOrg("hrmReminds", id, me, "80002", "提醒不存在");
    }

    private void finishRemind(JsonObject remind, JsonObject me, int type) {
        if ("2".equals(str(remind, "status"))) {
            throw new StandInServer.Fail("80003", "该提醒已处理");
        }
        remind.addProperty("status", 2);
        remind.addProperty("type", type);
        remind.addProperty("finishUserId", toLong(id(me)));
        remind.addProperty("updateTime", System.currentTimeMillis());
    }

    private JsonObject remindView(JsonObject remind) {
        JsonObject view = remind.deepCopy();
        view.addProperty("id", toLong(id(remind)));
        // the member reminded about, as the 转正 and 离职 forms take him
        JsonObject user = userRow(str(remind, "remindUserId"));
        view.addProperty("remindUserName", str(user, "fullname"));
        view.addProperty("remindUserJobTitle", str(user, "jobTitle"));
        view.addProperty("remindUserJoinAt", toLong(str(user, "joinedAt")));
        view.addProperty("remindUserDepartment", SocialRoutes.departmentNames(server, user));
        if (remind.has("finishUserId")) {
            view.addProperty("finishUserName", str(userRow(str(remind, "finishUserId")), "fullname"));
        }
        return view;
    }

    // ------------------------------------------------------------------ expenses

    /**
     * expenses: what the company's approved reimbursements and forms spent on its projects
     * {id, orgId, projectId, expenseTypeId, expenseName, money, singleNumber, applyUserId, applyAt,
     * approvalState}; a project's budget is its "budget" (0 when none).
     */
    private void registerExpenses() {
        server.on("GET", "project/projects/query/firstType", call -> {
            call.requireUser();
            return new JsonArray();
        });
        server.on("POST", "expense/detailed/project/expense/list", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            List<JsonObject> projects = new ArrayList<>();
            for (JsonObject project : server.findAll("projects", "orgId", str(me, "orgId"))) {
                if (!isDeleted(project) && (isMember(project, me) || isAdmin(me))) {
                    projects.add(project);
                }
            }
            double used = 0;
            double budgets = 0;
            JsonArray items = new JsonArray();
            int offset = toInt(str(body, "offset"), 0);
            int limit = toInt(str(body, "limit"), 20);
            for (int i = 0; i < projects.size(); i++) {
                JsonObject project = projects.get(i);
                java.util.Map<String, JsonObject> types = new java.util.LinkedHashMap<>();
                double spent = 0;
                for (JsonObject expense : server.findAll("expenses", "projectId", id(project))) {
                    double money = toDouble(str(expense, "money"));
                    spent += money;
                    JsonObject type = types.computeIfAbsent(str(expense, "expenseTypeId"), key -> {
                        JsonObject bean = new JsonObject();
                        bean.addProperty("expenseTypeId", toInt(key, 0));
                        bean.addProperty("expenseName", str(expense, "expenseName"));
                        bean.addProperty("money", "0");
                        return bean;
                    });
                    type.addProperty("money", String.valueOf(toDouble(str(type, "money")) + money));
                }
                double budget = toDouble(str(project, "budget"));
                used += spent;
                budgets += budget;
                if (i >= offset && i < offset + limit) {
                    JsonObject item = new JsonObject();
                    item.add("project", projectRef(project));
                    item.addProperty("projectBudgetTotalMoney", String.valueOf(budget));
                    item.addProperty("produceMoney", String.valueOf(spent));
                    JsonArray beans = new JsonArray();
                    types.values().forEach(beans::add);
                    item.add("projectExpenseBean", beans);
                    items.add(item);
                }
            }
            JsonObject page = new JsonObject();
            page.add("items", items);
            page.addProperty("totalAmountUse", String.valueOf(used));
            page.addProperty("totalBudgetMoney", String.valueOf(budgets));
            return page;
        });
        // the expense types in use: the company's, or (POST) one project's
        server.on("GET", "expense/type/list", call -> expenseTypes(call.requireUser(), null));
        server.on("POST", "api/project/budget/query/expenseType/{id}", call -> expenseTypes(call.requireUser(), call.path("id")));
        server.on("POST", "expense/detailed/list", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject expense : server.findAll("expenses", "orgId", str(me, "orgId"))) {
                if ((isEmpty(str(body, "projectId")) || str(body, "projectId").equals(str(expense, "projectId")))
                        && (!body.has("expenseTypeIds") || contains(body.get("expenseTypeIds"), str(expense, "expenseTypeId")))) {
                    rows.add(expense);
                }
            }
            double total = 0;
            JsonArray items = new JsonArray();
            int offset = toInt(str(body, "offset"), 0);
            int limit = toInt(str(body, "limit"), 20);
            for (int i = 0; i < rows.size(); i++) {
                JsonObject expense = rows.get(i);
                total += toDouble(str(expense, "money"));
                if (i >= offset && i < offset + limit) {
                    JsonObject bean = new JsonObject();
                    bean.add("applyUserInfo", userMeta(str(expense, "applyUserId")));
                    JsonObject detailed = new JsonObject();
                    detailed.addProperty("singleNumber", str(expense, "singleNumber"));
                    detailed.addProperty("money", str(expense, "money"));
                    detailed.addProperty("applyAt", toLong(str(expense, "applyAt")));
                    bean.add("expenseDetailed", detailed);
                    bean.add("project", projectRef(server.find("projects", "id", str(expense, "projectId"))));
                    bean.addProperty("approvalState", str(expense, "approvalState"));
                    JsonObject type = new JsonObject();
                    type.addProperty("id", str(expense, "expenseTypeId"));
                    type.addProperty("name", str(expense, "expenseName"));
                    bean.add("expenseTypeInfo", type);
                    items.add(bean);
                }
            }
            JsonObject page = new JsonObject();
            page.add("expenseDetailedBean", items);
            page.addProperty("total", rows.size());
            page.addProperty("totalMoney", String.valueOf(total));
            return page;
        });
    }

    private JsonObject expenseTypes(JsonObject me, String projectId) {
        java.util.Map<String, JsonObject> types = new java.util.LinkedHashMap<>();
        for (JsonObject expense : server.findAll("expenses", "orgId", str(me, "orgId"))) {
            if (projectId == null || projectId.equals(str(expense, "projectId"))) {
                types.computeIfAbsent(str(expense, "expenseTypeId"), key -> {
                    JsonObject view = new JsonObject();
                    JsonObject type = new JsonObject();
                    type.addProperty("id", key);
                    type.addProperty("name", str(expense, "expenseName"));
                    view.add("expenseType", type);
                    view.add("reimburse", new JsonArray());
                    view.add("custom", new JsonArray());
                    view.add("contract", new JsonArray());
                    return view;
                });
            }
        }
        JsonArray list = new JsonArray();
        types.values().forEach(list::add);
        return StandInServer.objectOf("expenseTypeView", list);
    }

    private static JsonObject projectRef(JsonObject project) {
        JsonObject ref = new JsonObject();
        ref.addProperty("id", toLong(id(project)));
        ref.addProperty("title", str(project, "title"));
        return ref;
    }

    // ------------------------------------------------------------------ asset stock

    /**
     * Asset stock of a company: assetSpecifics, the item classes {id, orgId, itemSpecificName,
     * specificField []}; assetItems, the items its administrator defines {id, orgId,
     * itemSpecificId, name, model, unit, needReturn (1: lent and returned, by serial), selfDefineField
     * []}; assetStores, a batch (or one serial) of an item in stock {id, orgId, itemInfoId, batch,
     * sn, price, total, available, belongTo}; assetRecords, every stock movement {id, orgId,
     * itemInfoId, storeId, type (1 in, 2 out, 3 return), quantity, price, remark, createdById,
     * createdAt}.
     */
    private void registerAssets() {
        // the item classes as a tree of one level (leaves: no children)
        server.on("POST", "asset/itemSpecific/strucGet", call -> {
            JsonObject me = call.requireUser();
            JsonArray leaves = new JsonArray();
            for (JsonObject specific : server.findAll("assetSpecifics", "orgId", str(me, "orgId"))) {
                JsonObject leaf = new JsonObject();
                leaf.addProperty("id", id(specific));
                leaf.addProperty("name", str(specific, "itemSpecificName"));
                leaves.add(leaf);
            }
            return StandInServer.objectOf("itemSpecificStruc", leaves);
        });
        // the names of a class's items, and the models of the items of a name
        server.on("POST", "asset/itemSpecific/nameBelongTo", call -> assetOptions(call, "itemSpecificId", "name"));
        server.on("POST", "asset/itemInfo/getModelOptions", call -> assetOptions(call, "itemName", "model"));
        server.on("POST", "asset/store/query/allStore", call -> {
            JsonObject me = call.requireUser();
            double amount = 0;
            double inAmount = 0;
            JsonArray materials = new JsonArray();
            JsonObject filter = call.json();
            for (JsonObject item : server.findAll("assetItems", "orgId", str(me, "orgId"))) {
                if (filter.has("itemInfoName") && !(str(filter, "itemInfoName").equals(str(item, "name"))
                        && str(filter, "itemSpecificId").equals(str(item, "itemSpecificId"))
                        && contains(filter.get("modelSet"), str(item, "model")))) {
                    continue;
                }
                double total = 0;
                double available = 0;
                double value = 0;
                double inValue = 0;
                for (JsonObject store : server.findAll("assetStores", "itemInfoId", id(item))) {
                    double price = toDouble(str(store, "price"));
                    total += toDouble(str(store, "total"));
                    available += toDouble(str(store, "available"));
                    value += toDouble(str(store, "total")) * price;
                    inValue += toDouble(str(store, "available")) * price;
                }
                amount += value;
                inAmount += inValue;
                JsonObject material = itemView(item);
                JsonObject store = new JsonObject();
                store.addProperty("total", String.valueOf(total));
                store.addProperty("available", String.valueOf(available));
                store.addProperty("amount", String.valueOf(value));
                material.add("store", store);
                materials.add(material);
            }
            JsonObject list = new JsonObject();
            list.addProperty("amount", String.valueOf(amount));
            list.addProperty("inAmount", String.valueOf(inAmount));
            list.add("materials", materials);
            return list;
        });
        server.on("POST", "asset/itemSpecific/fetch", call -> {
            JsonObject me = call.requireUser();
            JsonObject specific = server.findInOrg("assetSpecifics", str(call.json(), "itemSpecificId"), me, "90001", "物品分类不存在");
            JsonObject view = specific.deepCopy();
            view.addProperty("itemSpecificId", id(specific));
            return view;
        });
        server.on("POST", "asset/itemInfo/fetch", call -> itemView(assetItem(str(call.json(), "itemInfoId"), call.requireUser())));
        server.on("GET", "asset/store/getBatchInfo/{id}", call -> {
            JsonObject item = assetItem(call.path("id"), call.requireUser());
            JsonArray batches = new JsonArray();
            for (JsonObject store : server.findAll("assetStores", "itemInfoId", id(item))) {
                if (!isEmpty(str(store, "batch"))) {
                    JsonObject batch = new JsonObject();
                    batch.addProperty("batch", str(store, "batch"));
                    batch.addProperty("price", str(store, "price"));
                    batch.addProperty("available", str(store, "available"));
                    batches.add(batch);
                }
            }
            return batches;
        });
        // the serials of an item's units in stock
        server.on("GET", "asset/store/getSnOptions/{id}", call -> {
            JsonObject item = assetItem(call.path("id"), call.requireUser());
            JsonArray units = new JsonArray();
            for (JsonObject store : server.findAll("assetStores", "itemInfoId", id(item))) {
                if (!isEmpty(str(store, "sn")) && toDouble(str(store, "available")) > 0) {
                    JsonObject unit = new JsonObject();
                    unit.addProperty("sn", str(store, "sn"));
                    unit.addProperty("price", str(store, "price"));
                    unit.addProperty("available", str(store, "available"));
                    units.add(unit);
                }
            }
            return units;
        });
        // one item's stock: type 1 the units in stock, 2 those lent out, any other all of them
        server.on("POST", "asset/store/query/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject item = assetItem(call.path("id"), me);
            int type = toInt(str(call.json(), "type"), 3);
            double amount = 0;
            double inAmount = 0;
            JsonArray stores = new JsonArray();
            for (JsonObject store : server.findAll("assetStores", "itemInfoId", id(item))) {
                boolean lent = !isEmpty(str(store, "belongTo"));
                double price = toDouble(str(store, "price"));
                amount += toDouble(str(store, "total")) * price;
                inAmount += toDouble(str(store, "available")) * price;
                if (type == 1 && lent || type == 2 && !lent) {
                    continue;
                }
                JsonObject view = store.deepCopy();
                view.remove("orgId");
                view.addProperty("type", lent ? 2 : 1);
                String operator = isEmpty(str(store, "updatedById")) ? str(store, "createdById") : str(store, "updatedById");
                view.add("updatedByInfo", userMeta(operator));
                if (lent) {
                    view.add("belongToInfo", userMeta(str(store, "belongTo")));
                }
                stores.add(view);
            }
            JsonObject list = new JsonObject();
            list.addProperty("amount", String.valueOf(amount));
            list.addProperty("inAmount", String.valueOf(inAmount));
            list.addProperty("outAmount", String.valueOf(amount - inAmount));
            list.add("stores", stores);
            list.add("itemInfo", itemView(item));
            return list;
        });
        server.on("DELETE", "asset/store/delete/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject store = server.findInOrg("assetStores", call.path("id"), me, "90004", "库存不存在");
            if (!isEmpty(str(store, "belongTo"))) {
                throw new StandInServer.Fail("90005", "物品未归还，不能删除");
            }
            server.table("assetStores").remove(store);
            return 1;
        });
        // lent units come back into stock; the reply is how many came back
        server.on("PUT", "asset/store/returnStore", call -> {
            JsonObject me = call.requireUser();
            int returned = 0;
            for (JsonElement id : call.json().getAsJsonArray("idList")) {
                JsonObject store = server.findInOrg("assetStores", id.getAsString(), me, "90004", "库存不存在");
                if (isEmpty(str(store, "belongTo"))) {
                    throw new StandInServer.Fail("90007", "物品未领用，无需归还");
                }
                store.addProperty("available", String.valueOf(toDouble(str(store, "available")) + 1));
                assetRecord(me, store, 3, 1, null, str(store, "belongTo"));
                store.remove("belongTo");
                store.addProperty("updatedById", id(me));
                returned++;
            }
            return returned;
        });
        server.on("POST", "asset/record", this::assetRecords);
        server.on("POST", "asset/store/increase", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonObject item = assetItem(str(body, "itemInfoId"), me);
            double quantity = toDouble(str(body, "quantity"));
            if (quantity <= 0) {
                throw new StandInServer.Fail("90003", "入库数量必须大于0");
            }
            JsonObject store = null;
            if (!isEmpty(str(body, "batch"))) {
                for (JsonObject row : server.findAll("assetStores", "itemInfoId", id(item))) {
                    if (str(body, "batch").equals(str(row, "batch"))) {
                        store = row;
                    }
                }
            }
            if (store == null) {
                store = new JsonObject();
                store.addProperty("orgId", str(me, "orgId"));
                store.addProperty("itemInfoId", id(item));
                store.addProperty("batch", str(body, "batch"));
                if (body.has("snSet")) {
                    store.addProperty("sn", body.getAsJsonArray("snSet").get(0).getAsString());
                }
                store.addProperty("price", str(body, "price"));
                store.addProperty("total", "0");
                store.addProperty("available", "0");
                server.insert("assetStores", store);
            }
            store.addProperty("total", String.valueOf(toDouble(str(store, "total")) + quantity));
            store.addProperty("available", String.valueOf(toDouble(str(store, "available")) + quantity));
            store.addProperty("updatedById", id(me));
            store.addProperty("updatedAt", System.currentTimeMillis());
            assetRecord(me, store, 1, quantity, str(body, "inRemark"), null);
            return store;
        });
        server.on("POST", "asset/store/decrease", call -> decrease(call.json(), call.requireUser()));
        server.on("POST", "asset/store/decrease/batch", call -> {
            JsonObject me = call.requireUser();
            for (JsonElement item : call.json().getAsJsonArray("items")) {
                decrease(item.getAsJsonObject(), me);
            }
            return null;
        });
    }

    /**
     * The distinct values of the field among the company's items whose key field (itemSpecificId
     * or name) is the body's value.
     */
    private JsonArray assetOptions(StandInServer.Call call, String key, String field) {
        JsonObject me = call.requireUser();
        JsonArray options = new JsonArray();
        for (JsonObject item : server.findAll("assetItems", "orgId", str(me, "orgId"))) {
            String value = str(item, field);
            if (str(call.json(), key).equals(str(item, "itemName".equals(key) ? "name" : key)) && !contains(options, value)) {
                options.add(value);
            }
        }
        return options;
    }

    /**
     * Issues stock to the member belongTo: the quantity of the batch, or the units of the serials
     * (snSet); refused beyond what is available.
     */
    private JsonObject decrease(JsonObject body, JsonObject me) {
        JsonObject item = assetItem(str(body, "itemInfoId"), me);
        if (isEmpty(str(body, "belongTo"))) {
            throw new StandInServer.Fail("90004", "请选择领用人");
        }
        List<JsonObject> stores = new ArrayList<>();
        for (JsonObject row : server.findAll("assetStores", "itemInfoId", id(item))) {
            if (body.has("snSet") ? contains(body.get("snSet"), str(row, "sn")) : str(body, "batch").equals(str(row, "batch"))) {
                stores.add(row);
            }
        }
        double quantity = body.has("snSet") ? 1 : toDouble(str(body, "quantity"));
        if (stores.isEmpty() || quantity <= 0) {
            throw new StandInServer.Fail("90005", "出库数量必须大于0");
        }
        for (JsonObject store : stores) {
            if (toDouble(str(store, "available")) < quantity) {
                throw new StandInServer.Fail("90006", "库存不足");
            }
        }
        for (JsonObject store : stores) {
            store.addProperty("available", String.valueOf(toDouble(str(store, "available")) - quantity));
            if (body.has("snSet")) {
                store.addProperty("belongTo", str(body, "belongTo"));
            }
            assetRecord(me, store, 2, quantity, str(body, "outRemark"), str(body, "belongTo"));
        }
        return stores.get(0);
    }

    /**
     * Records a movement of the stock: type 1 in, 2 out to belongTo, 3 returned by belongTo.
     */
    private void assetRecord(JsonObject me, JsonObject store, int type, double quantity, String remark, String belongTo) {
        JsonObject record = new JsonObject();
        record.addProperty("orgId", str(me, "orgId"));
        record.addProperty("itemInfoId", str(store, "itemInfoId"));
        record.addProperty("storeId", id(store));
        record.addProperty("type", type);
        record.addProperty("quantity", String.valueOf(quantity));
        record.addProperty("price", str(store, "price"));
        record.addProperty("remark", remark);
        record.addProperty("belongTo", belongTo);
        record.addProperty("createdById", id(me));
        record.addProperty("createdAt", System.currentTimeMillis());
        server.insert("assetRecords", record);
    }

    /**
     * The attendance months of this year up to the current one, as HR's screens choose them.
     */
    private JsonObject attendanceMonths(StandInServer.Call call) {
        call.requireUser();
        java.util.Calendar now = java.util.Calendar.getInstance();
        JsonArray months = new JsonArray();
        for (int month = 0; month <= now.get(java.util.Calendar.MONTH); month++) {
            JsonObject range = new JsonObject();
            range.addProperty("month", String.valueOf(month + 1));
            range.addProperty("startDate", monthStart(now.get(java.util.Calendar.YEAR), month));
            range.addProperty("endDate", monthStart(now.get(java.util.Calendar.YEAR), month + 1) - 1);
            months.add(range);
        }
        JsonObject year = new JsonObject();
        year.addProperty("year", now.get(java.util.Calendar.YEAR));
        year.add("attendanceDates", months);
        JsonArray items = new JsonArray();
        items.add(year);
        return StandInServer.objectOf("items", items);
    }

    /**
     * The company's stock movements, newest first (only the item's or the unit's when the body
     * names one).
     */
    private JsonObject assetRecords(StandInServer.Call call) {
        JsonObject me = call.requireUser();
        JsonObject body = call.json();
        List<JsonObject> records = server.findAll("assetRecords", "orgId", str(me, "orgId"));
        JsonArray items = new JsonArray();
        for (int i = records.size() - 1; i >= 0; i--) {
            JsonObject record = records.get(i);
            if (!isEmpty(str(body, "itemInfoId")) && !str(body, "itemInfoId").equals(str(record, "itemInfoId"))) {
                continue;
            }
            JsonObject store = server.find("assetStores", "id", str(record, "storeId"));
            if (!isEmpty(str(body, "sn")) && (store == null || !str(body, "sn").equals(str(store, "sn")))) {
                continue;
            }
            JsonObject item = itemView(assetItem(str(record, "itemInfoId"), me));
            JsonObject view = new JsonObject();
            view.addProperty("itemInfoId", str(record, "itemInfoId"));
            view.addProperty("itemInfoName", str(item, "name"));
            view.addProperty("itemSpecificName", str(item, "itemSpecificName"));
            view.addProperty("model", str(item, "model"));
            view.addProperty("unit", str(item, "unit"));
            view.addProperty("batch", store == null ? null : str(store, "batch"));
            view.addProperty("sn", store == null ? null : str(store, "sn"));
            view.addProperty("quantity", toDouble(str(record, "quantity")));
            view.addProperty("type", toInt(str(record, "type"), 1));
            view.addProperty("remark", str(record, "remark"));
            view.addProperty("createdAt", str(record, "createdAt"));
            view.addProperty("createdById", str(record, "createdById"));
            view.add("createdByInfo", userMeta(str(record, "createdById")));
            if (!isEmpty(str(record, "belongTo"))) {
                view.addProperty("belongTo", str(record, "belongTo"));
                view.add("belongToInfo", userMeta(str(record, "belongTo")));
            }
            items.add(view);
        }
        return StandInServer.objectOf("items", items);
    }

    private JsonObject assetItem(String id, JsonObject me) {
        return server.findInOrg("assetItems", id, me, "90002", "物品不存在");
    }

    private JsonObject itemView(JsonObject item) {
        JsonObject view = item.deepCopy();
        view.remove("orgId");
        JsonObject specific = server.find("assetSpecifics", "id", str(item, "itemSpecificId"));
        view.addProperty("itemSpecificName", specific == null ? "" : str(specific, "itemSpecificName"));
        if (!view.has("selfDefineField")) {
            view.add("selfDefineField", new JsonArray());
        }
        return view;
    }

    private static JsonObject field(String name, String value, int required) {
        JsonObject field = new JsonObject();
        field.addProperty("name", name);
        field.addProperty("value", value);
        field.addProperty("required", required);
        field.addProperty("status", 0);
        return field;
    }

    /**
     * The contract types of the caller's company: a new company has a sales type (money received,
     * 2) and a purchase type (money paid, 1), kept as the company's own rows, administered by the
     * company's administrators.
     */
    private JsonArray contractTypes(JsonObject me) {
        List<JsonObject> types = server.findAll("contractTypes", "orgId", str(me, "orgId"));
        if (types.isEmpty()) {
            for (Object[] type : new Object[][]{{"销售合同", 2}, {"采购合同", 1}}) {
                JsonObject row = new JsonObject();
                row.addProperty("orgId", str(me, "orgId"));
                row.addProperty("name", (String) type[0]);
                JsonArray kinds = new JsonArray();
                kinds.add(new JsonPrimitive((Integer) type[1]));
                row.add("types", kinds);
                JsonArray admins = new JsonArray();
                for (JsonElement approver : approvers(me)) {
                    admins.add(id(approver.getAsJsonObject()));
                }
                row.add("typeAdmin", admins);
                types.add(server.insert("contractTypes", row));
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject type : types) {
            JsonObject view = type.deepCopy();
            view.remove("orgId");
            list.add(view);
        }
        return list;
    }

    private Object saveContract(StandInServer.Call call, boolean draft) {
        JsonObject me = call.requireUser();
        JsonObject body = call.json();
        if (!draft && isEmpty(str(body, "name"))) {
            throw new StandInServer.Fail("70001", "合同名称不能为空");
        }
        JsonObject contract = isEmpty(str(body, "id")) ? null : contract(str(body, "id"), me);
        if (contract == null) {
            contract = new JsonObject();
            contract.addProperty("orgId", str(me, "orgId"));
            contract.addProperty("createdById", toLong(id(me)));
            contract.addProperty("createdAt", System.currentTimeMillis());
            contract.addProperty("principalById", toLong(id(me)));
            server.insert("contracts", contract);
        }
        for (String key : new String[]{"name", "number", "amount", "signDate", "dueDate", "type", "projectId", "supplierId",
                "customFields", "remark", "contractType", "signPsn", "customSigner", "spec", "attachments", "newAttachments"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                contract.add(key, body.get(key));
            }
        }
        // the terms in their order, each an id of its own on the contract
        if (contract.has("spec")) {
            int order = 0;
            for (JsonElement spec : contract.getAsJsonArray("spec")) {
                JsonObject term = spec.getAsJsonObject();
                term.addProperty("id", server.newId());
                term.addProperty("contractId", id(contract));
                term.addProperty("contractName", str(contract, "name"));
                term.addProperty("order", ++order);
            }
        }
        if (!contract.has("type")) {
            contract.addProperty("type", 2);
        }
        contract.addProperty("status", 1);
        contract.addProperty("draft", draft);
        contract.addProperty("updatedAt", System.currentTimeMillis());
        return contractView(contract, me);
    }

    private JsonObject contract(String id, JsonObject me) {
        return server.findInOrg("contracts", id, me, "70000", "合同不存在或已被删除");
    }

    /**
     * The contract as ContractModel reads it, with the caller's rights.
     */
    JsonObject contractView(JsonObject contract, JsonObject me) {
        JsonObject view = contract.deepCopy();
        view.remove("orgId");
        int status = contract.get("status").getAsInt();
        boolean principal = id(me).equals(str(contract, "principalById"));
        view.addProperty("permission", (status == 2 && principal ? 1 << 2 : 0) | (status == 2 && isAdmin(me) ? 1 << 3 : 0));
        view.add("principalByIdInfo", userMeta(str(contract, "principalById")));
        view.add("createdByIdInfo", userMeta(str(contract, "createdById")));
        if (!isEmpty(str(contract, "signPsn"))) {
            view.add("signPsnInfo", userMeta(str(contract, "signPsn")));
        }
        if (!view.has("spec")) {
            view.add("spec", new JsonArray());
        }
        for (JsonElement spec : view.getAsJsonArray("spec")) {
            double paid = received(contract, str(spec.getAsJsonObject(), "id"));
            spec.getAsJsonObject().addProperty("received", String.format("%.2f", paid));
            spec.getAsJsonObject().addProperty("receivables", String.format("%.2f", toDouble(str(spec.getAsJsonObject(), "amount")) - paid));
        }
        if (!isEmpty(str(contract, "supplierId"))) {
            JsonObject customer = server.find("customers", "id", str(contract, "supplierId"));
            view.add("supplier", customer != null ? supplier(customer, true) : supplier(server.find("suppliers", "id", str(contract, "supplierId")), false));
        }
        JsonArray types = contractTypes(me);
        if (!view.has("contractType") || !view.get("contractType").isJsonObject()) {
            view.add("contractType", types.get(0));
        }
        // the company's row of the type the form named ({id, name}), with its administrators
        for (JsonElement type : types) {
            if (id(type.getAsJsonObject()).equals(str(view.getAsJsonObject("contractType"), "id"))) {
                view.add("contractType", type);
            }
        }
        double received = received(contract, null);
        JsonObject pay = new JsonObject();
        pay.addProperty("received", String.format("%.2f", received));
        pay.addProperty("receivables", String.format("%.2f", toDouble(str(contract, "amount")) - received));
        view.add("payReceive", pay);
        double invoiced = invoiced(contract);
        JsonObject invoice = new JsonObject();
        invoice.addProperty("received", String.format("%.2f", invoiced));
        invoice.addProperty("receivables", String.format("%.2f", toDouble(str(contract, "amount")) - invoiced));
        view.add("invoice", invoice);
        if (!isEmpty(str(contract, "projectId"))) {
            JsonObject project = server.find("projects", "id", str(contract, "projectId"));
            if (project != null) {
                view.addProperty("projectName", str(project, "title"));
            }
        }
        return view;
    }

    /**
     * The money received (or paid) on the contract, or on its term, by the approved records: the
     * payments less the refunds (type 3).
     */
    private double received(JsonObject contract, String specId) {
        double received = 0;
        for (JsonObject record : server.findAll("payRecords", "contractId", id(contract))) {
            if (record.get("status").getAsInt() == 3 && (specId == null || specId.equals(str(record, "specId")))) {
                received += (toInt(str(record, "type"), 0) == 3 ? -1 : 1) * toDouble(str(record, "amount"));
            }
        }
        return received;
    }

    private double invoiced(JsonObject contract) {
        double invoiced = 0;
        for (JsonObject invoice : server.findAll("invoices", "contractId", id(contract))) {
            if (invoice.get("status").getAsInt() == 3) {
                invoiced += toDouble(str(invoice, "amount"));
            }
        }
        return invoiced;
    }

    /**
     * The contracts of the caller's company that the list's filter (ContractRequestFilterModel)
     * finds, newest first or in the order asked: viewType 1 his own (led, made or signed by him),
     * 2 those he may see (every one for the administrator).
     */
    private List<JsonObject> searchContracts(JsonObject me, JsonObject filter) {
        boolean all = "2".equals(str(filter, "viewType")) && isAdmin(me);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject contract : server.findAll("contracts", "orgId", str(me, "orgId"))) {
            boolean mine = id(me).equals(str(contract, "principalById")) || id(me).equals(str(contract, "createdById"))
                    || id(me).equals(str(contract, "signPsn"));
            if ((all || mine)
                    && (isEmpty(str(filter, "name")) || String.valueOf(str(contract, "name")).contains(str(filter, "name")))
                    && (isEmpty(str(filter, "number")) || String.valueOf(str(contract, "number")).contains(str(filter, "number")))
                    && (isEmpty(str(filter, "type")) || "0".equals(str(filter, "type")) || str(filter, "type").equals(str(contract, "type")))
                    && (isEmpty(str(filter, "projectId")) || str(filter, "projectId").equals(str(contract, "projectId")))
                    && (!filter.has("status") || contains(filter.get("status"), str(contract, "status")))
                    && (!filter.has("principalIds") || contains(filter.get("principalIds"), str(contract, "principalById")))
                    && (!filter.has("signPsn") || contains(filter.get("signPsn"), str(contract, "signPsn")))
                    && (!filter.has("supplierIds") || contains(filter.get("supplierIds"), str(contract, "supplierId")))) {
                found.add(contract);
            }
        }
        String sort = !isEmpty(str(filter, "amountSort")) ? "amount" : !isEmpty(str(filter, "signTimeSort")) ? "signDate" : "createdAt";
        boolean ascending = "1".equals(str(filter, sort.equals("amount") ? "amountSort" : "signTimeSort"));
        found.sort((a, b) -> (ascending ? 1 : -1) * Double.compare(toDouble(str(a, sort)), toDouble(str(b, sort))));
        return found;
    }

    /**
     * The approvers of the caller's company's contracts, its administrators (ApprovalPeopleModel).
     */
    private JsonArray approvers(JsonObject me) {
        JsonArray approvers = new JsonArray();
        for (JsonObject user : server.findAll("users", "orgId", str(me, "orgId"))) {
            if (isAdmin(user)) {
                JsonObject approver = new JsonObject();
                approver.addProperty("id", id(user));
                approver.addProperty("type", 1);
                approver.add("assigneeInfo", userMeta(id(user)));
                approvers.add(approver);
            }
        }
        return approvers;
    }

    /**
     * A customer of the CRM or a supplier as a contract's party (SupplierCustomer).
     */
    private static JsonObject supplier(JsonObject row, boolean customer) {
        JsonObject party = new JsonObject();
        party.addProperty("id", id(row));
        party.addProperty("name", str(row, "name"));
        party.addProperty("supplierType", customer ? "客户" : "供应商");
        party.addProperty("type", customer ? 1 : 0);
        return party;
    }

    /**
     * A new record of the body (money received, a refund (type 3), an invoice) on a contract of the
     * caller's company, not yet submitted; the error reply (status, message) for an amount of 0 or
     * less, and for a refund over what was received.
     */
    private JsonObject contractDoc(StandInServer.Call call, String table, String status, String message) {
        JsonObject me = call.requireUser();
        JsonObject body = call.json();
        JsonObject contract = contract(str(body, "contractId"), me);
        if (toDouble(str(body, "amount")) <= 0) {
            throw new StandInServer.Fail(status, message);
        }
        if ("payRecords".equals(table) && toInt(str(body, "type"), 0) == 3 && toDouble(str(body, "amount")) > received(contract, null)) {
            throw new StandInServer.Fail("70012", "退款金额不能大于可退款金额");
        }
        JsonObject record = body.deepCopy();
        record.remove("id");
        record.addProperty("orgId", str(me, "orgId"));
        record.addProperty("contractName", str(contract, "name"));
        record.addProperty("status", 1);
        record.addProperty("createdById", toLong(id(me)));
        record.addProperty("createdAt", System.currentTimeMillis());
        server.insert(table, record);
        return recordView(record, me);
    }

    private JsonObject payRecord(String id, JsonObject me) {
        return server.findInOrg("payRecords", id, me, "70020", "记录不存在");
    }

    private JsonObject recordView(JsonObject record, JsonObject me) {
        JsonObject view = record.deepCopy();
        view.remove("orgId");
        int status = record.get("status").getAsInt();
        view.addProperty("permission", (status == 2 && isAdmin(me) ? 1 << 3 : 0)
                | (status == 2 && id(me).equals(str(record, "createdById")) ? 1 << 2 : 0));
        view.add("createdByIdInfo", userMeta(str(record, "createdById")));
        // the contract's type and principal, who may void an approved record
        JsonObject contract = contractView(contract(str(record, "contractId"), me), me);
        view.add("contractTypeInfo", contract.get("contractType"));
        view.addProperty("contractPrincipal", str(contract, "principalById"));
        view.add("contractPrincipalInfo", contract.get("principalByIdInfo"));
        return view;
    }

    /**
     * The approver passes (status 3) or rejects (5) a record in approval; a passed one counts as
     * money received on its contract term.
     */
    private Object grantRecord(StandInServer.Call call) {
        JsonObject me = call.requireUser();
        JsonObject record = payRecord(call.param("id"), me);
        if (!isAdmin(me) || record.get("status").getAsInt() != 2) {
            throw new StandInServer.Fail("70021", "没有审批权限");
        }
        record.addProperty("status", "true".equals(call.param("granted")) ? 3 : 5);
        return recordView(record, me);
    }

    private JsonObject invoice(String id, JsonObject me) {
        return server.findInOrg("invoices", id, me, "70030", "发票不存在");
    }

    static double toDouble(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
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

    static int toInt(String value, int fallback) {
        try {
            return value == null ? fallback : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static long toLong(String value) {
        try {
            return value == null ? 0 : (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonElement parse(String json) {
        return new JsonParser().parse(json);
    }
}
