// Stand-in for the back-end calls of the "files" part (network disk, cloud storage uploads and
// downloads, mail host, collaborative documents, h5 pages); see StandInServer for how routes and
// state work.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static server.StandInServer.isAdmin;

/**
 * Tables kept here (rows are JSON objects, ids are strings):
 * <ul>
 * <li>stored: what the cloud storage holds {id, key, name, length, content (its bytes, see
 * StandInServer.chars), url, createdAt, uploaderId}, written by the upload host (POST upload)
 * under a key that files/qiniu/token gave out (tokens); files/ serves it under that key and under
 * its id (with or without a style suffix, e.g. <id>-mid)</li>
 * <li>diskFolders: {id, orgId, name, type ("1" shared, "2" personal, "3" projects), level,
 * parentId, authorityGroups, creatorId, ownerId, topMarked, createdOrUpdatedAt}; the root of a
 * company's disk (level 0) is not a row, its id is "0"</li>
 * <li>diskFiles: {id, orgId, folderId, storedId, name, url, length, createdAt, creatorId,
 * downloadTimes, previewTimes, editable}</li>
 * <li>editorDocs, shimoDocs: the collaborative documents of the two editors {id, orgId, name,
 * type, shareType, collators [ids], readableUsers [ids], creatorId, createdAt, updatedAt}</li>
 * <li>mailboxes: the mail host's accounts, an external mailbox that a member bound {id, userId,
 * username, password, remind ("0" when the new-mail reminder is off)}; mailSessions {sid, userId, username (none before one is chosen)};
 * mails {id, username (the mailbox that holds it), dirid (1 inbox, 2 sent, 3 deleted, 4
 * drafts), from, fromName, to, subject, content, status (0 unread, 1 read), flag (star), attachments
 * [mailAttachments ids], createdAt}; mailAttachments {id, username, fileName, fileUrl (a disk file)
 * or content (a local file's bytes)}: the files attached to a mail being written</li>
 * <li>featureApplies: a company's applications to open a feature (its mail domain) {id, orgId,
 * userId, feature, domain, status "pending"}</li>
 * </ul>
 */
public class FilesRoutes implements StandInServer.Routes {

    /**
     * Every access of a folder (Access: preview 0 ... setting 7), as its owner has it.
     */
    private static final int[] ALL = {0, 1, 2, 3, 4, 5, 6, 7};

    private StandInServer server;

    @Override
    public void register(final StandInServer server) {
        this.server = server;
        registerStorage();
        registerDisk();
        registerEditor("editor/", "editorDocs");
        registerEditor("api/v2/editor/", "shimoDocs");
        // the address of a document's editing page (NDFileEditActivity shows it); opening it counts
        // as a recent opening by the user
        server.on("GET", "yiqixie/document/{id}", call -> openDoc(call, "editorDocs", "yiqixie/docs/"));
        server.on("GET", "shiMo/getUrl/{id}", call -> openDoc(call, "shimoDocs", "shimo/docs/"));
        server.on("GET", "yiqixie/docs/{id}", call -> docPage(call, "editorDocs"));
        server.on("GET", "shimo/docs/{id}", call -> docPage(call, "shimoDocs"));
        registerMail();
        registerHybrid();
    }

    // ---------------------------------------------------------------- cloud storage

    private void registerStorage() {
        server.on("POST", "files/qiniu/token", call -> {
            JsonObject me = call.requireUser();
            String key = call.param("key");
            if (key == null || key.isEmpty()) {
                key = "u" + StandInServer.str(me, "id") + "/" + server.newId() + "/" + call.param("fileName");
            }
            JsonObject token = new JsonObject();
            token.addProperty("key", key);
            // the storage's upload token: access key, signature and the URL-safe base64 of its
            // policy (the scope and deadline the SDK reads before it sends anything)
            JsonObject policy = new JsonObject();
            policy.addProperty("scope", "standin:" + key);
            policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
            // The uptoken keeps the colon-separated three-part form of a Qiniu upload token, but
            // its middle part is a fresh id rather than an HMAC-SHA1 signature of the encoded
            // policy, so in this stub nothing ties it to a secret key; store only looks the whole
            // string up in the tokens table.
            token.addProperty("uptoken", "standin:t" + server.newId() + ":" + java.util.Base64.getUrlEncoder()
                    .encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8)));
            token.addProperty("userId", StandInServer.str(me, "id"));
            token.addProperty("createdAt", System.currentTimeMillis());
            server.insert("tokens", token);
            JsonObject data = new JsonObject();
            data.addProperty("key", key);
            data.addProperty("uptoken", StandInServer.str(token, "uptoken"));
            data.addProperty("createdAt", token.get("createdAt").getAsLong());
            return data;
        });
        // the upload host: a multipart form with token, key and file, answered as the storage does
        server.on("POST", "upload", this::store);
        server.on("POST", "upload/*", this::store);
        server.on("GET", "files/*", call -> {
            String key = java.net.URLDecoder.decode(call.path.substring("files/".length()).replace("+", "%2B"), "UTF-8");
            JsonObject stored = server.find("stored", "key", key);
            if (stored == null) {
                // by the id the upload reply names, as the app builds a picture's address: <id>, or <id>-<style> (e.g. -mid)
                stored = server.find("stored", "id", key.replaceFirst("-[a-z]+$", ""));
            }
            if (stored == null) {
                return StandInServer.raw(404, "text/plain", "no such file");
            }
            return StandInServer.raw(200, "application/octet-stream", StandInServer.bytes(stored, "content"));
        });
    }

    private Object store(StandInServer.Call call) {
        JsonObject fields = multipart(call);
        if (fields == null) {
            return StandInServer.raw(400, "application/json", "{\"error\":\"not a form\"}");
        }
        String fileName = StandInServer.str(fields, "filename");
        String content = StandInServer.str(fields, "file");
        // Qiniu rejects an upload whose token has a policy deadline in the past, but this stub
        // never reads the deadline, so a token from files/qiniu/token is accepted as long as its
        // row stays in tokens.
        JsonObject token = server.find("tokens", "uptoken", StandInServer.str(fields, "token"));
        if (token == null || content == null) {
            return StandInServer.raw(401, "application/json", "{\"error\":\"bad token\"}").header("X-Reqid", server.newId());
        }
        // Qiniu refuses an upload whose key differs from the key named in a key-bound scope, but
        // here a key field in the form replaces the token's key with no comparison, and the
        // token's key is used only when the form has none.
        String key = fields.has("key") ? StandInServer.str(fields, "key") : StandInServer.str(token, "key");
        JsonObject stored = server.findOrAdd("stored", "key", key);
        String name = key.contains("/") ? key.substring(key.lastIndexOf('/') + 1) : fileName;
        stored.addProperty("name", name);
        stored.addProperty("content", content);
        stored.addProperty("length", String.valueOf(content.length()));
        stored.addProperty("url", server.url() + "files/" + key);
        stored.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
        stored.addProperty("uploaderId", StandInServer.str(token, "userId"));
        JsonObject reply = new JsonObject();
        for (String field : new String[]{"id", "key", "name", "length", "url"}) {
            reply.addProperty(field, StandInServer.str(stored, field));
        }
        reply.addProperty("createAt", StandInServer.str(stored, "createdAt"));
        int[] size = imageSize(content);
        if (size != null) {
            reply.addProperty("width", String.valueOf(size[0]));
            reply.addProperty("height", String.valueOf(size[1]));
        }
        return StandInServer.raw(200, "application/json", reply.toString()).header("X-Reqid", server.newId());
    }

    /**
     * The fields of a multipart form; its file part gives its content as "file" (its bytes, see
     * StandInServer.chars) and its file name as "filename". Null when the body is no form.
     */
    private static JsonObject multipart(StandInServer.Call call) {
        String body = StandInServer.chars(call.bytes);
        String type = call.header("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        JsonObject fields = new JsonObject();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = utf8(part.substring(0, split));
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                fields.addProperty("filename", file.group(1));
                fields.addProperty("file", value);
            } else {
                fields.addProperty(name.group(1), utf8(value));
            }
        }
        return fields;
    }

    /**
     * The text whose UTF-8 bytes the chars hold.
     */
    private static String utf8(String chars) {
        return new String(chars.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /**
     * The width and height of a PNG picture (its IHDR chunk) or a JPEG one (its start-of-frame
     * segment), as the storage's image info gives them; null for another file. Each char of the
     * picture is one byte.
     */
    private static int[] imageSize(String picture) {
        if (picture == null) {
            return null;
        }
        if (picture.startsWith("\u0089PNG") && picture.length() >= 24) {
            return new int[]{number(picture, 16, 4), number(picture, 20, 4)};
        }
        for (int at = 2; picture.startsWith("\u00ff\u00d8") && at + 9 <= picture.length() && picture.charAt(at) == 0xff; ) {
            int marker = picture.charAt(at + 1);
            if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                return new int[]{number(picture, at + 7, 2), number(picture, at + 5, 2)};
            }
            at += 2 + number(picture, at + 2, 2);
        }
        return null;
    }

    private static int number(String bytes, int at, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = value << 8 | bytes.charAt(at + i);
        }
        return value;
    }

    // ---------------------------------------------------------------- network disk

    private void registerDisk() {
        server.on("GET", "onlinedisk/show/tenant", call -> root(call, false));
        server.on("GET", "onlinedisk/show/tenantEx", call -> root(call, false));
        server.on("GET", "onlinedisk/show", call -> root(call, true));
        server.on("GET", "onlinedisk/show/{id}", call -> {
            JsonObject me = call.requireUser();
            if ("0".equals(call.path("id"))) {
                return root(call, true);
            }
            JsonObject folder = readableFolder(me, call.path("id"));
            return folderJson(me, folder, true, sortType(call));
        });
        server.on("GET", "onlinedisk/getFolderPath", call -> {
            JsonObject me = call.requireUser();
            JsonArray path = new JsonArray();
            for (JsonObject folder = readableFolder(me, call.query("sourceFolder")); folder != null;
                 folder = server.find("diskFolders", "id", StandInServer.str(folder, "parentId"))) {
                JsonArray tail = path;
                path = new JsonArray();
                path.add(folderJson(me, folder, false, 0));
                path.addAll(tail);
            }
            return path;
        });
        server.on("POST", "onlinedisk/create", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            String name = StandInServer.str(body, "name");
            String parentId = StandInServer.str(body, "parentId");
            if (name == null || name.trim().isEmpty()) {
                throw new StandInServer.Fail("1", "请输入文件夹名称");
            }
            JsonObject folder = new JsonObject();
            folder.addProperty("orgId", StandInServer.str(me, "orgId"));
            folder.addProperty("name", name.trim());
            if (parentId == null || "0".equals(parentId)) {
                if (!isAdmin(me)) {
                    throw new StandInServer.Fail("1", "只有管理员可以新建共享文件夹");
                }
                if (!body.has("authorityGroups") || !body.get("authorityGroups").isJsonArray()) {
                    throw new StandInServer.Fail("1", "请选择文件夹的可见范围");
                }
                folder.addProperty("parentId", "0");
                folder.addProperty("level", 1);
                folder.addProperty("type", "1");
                folder.add("authorityGroups", body.get("authorityGroups"));
            } else {
                JsonObject parent = readableFolder(me, parentId);
                if (!access(me, parent).contains(1)) {
                    throw new StandInServer.Fail("1", "你没有写入该文件夹的权限");
                }
                folder.addProperty("parentId", parentId);
                folder.addProperty("level", parent.get("level").getAsInt() + 1);
                folder.addProperty("type", "0");
            }
            for (JsonObject sibling : children(StandInServer.str(me, "orgId"), StandInServer.str(folder, "parentId"))) {
                if (StandInServer.str(sibling, "name").equals(StandInServer.str(folder, "name"))) {
                    throw new StandInServer.Fail("1", "已存在同名文件夹");
                }
            }
            folder.addProperty("creatorId", StandInServer.str(me, "id"));
            folder.addProperty("topMarked", false);
            folder.addProperty("createdOrUpdatedAt", String.valueOf(System.currentTimeMillis()));
            server.insert("diskFolders", folder);
            return folderJson(me, folder, true, 0);
        });
        server.on("PUT", "onlinedisk/{id}/update", call -> {
            JsonObject me = call.requireUser();
            JsonObject folder = writableFolder(me, call.path("id"), 7);
            JsonObject body = call.json();
            if (body.has("name")) {
                folder.addProperty("name", StandInServer.str(body, "name"));
            }
            if (body.has("authorityGroups")) {
                folder.add("authorityGroups", body.get("authorityGroups"));
            }
            return folderJson(me, folder, false, 0);
        });
        server.on("PUT", "onlinedisk/{id}/folder/rename", call -> {
            JsonObject me = call.requireUser();
            JsonObject folder = writableFolder(me, call.path("id"), 5);
            String name = call.param("name");
            for (JsonObject sibling : children(StandInServer.str(me, "orgId"), StandInServer.str(folder, "parentId"))) {
                if (sibling != folder && name.equals(StandInServer.str(sibling, "name"))) {
                    throw new StandInServer.Fail("1", "已存在同名文件夹");
                }
            }
            folder.addProperty("name", name);
            return folderJson(me, folder, false, 0);
        });
        server.on("PUT", "onlinedisk/file/rename", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonObject file = server.findById("diskFiles", StandInServer.str(body.getAsJsonObject("fileId"), "id"), "1", "文件不存在");
            writableFolder(me, StandInServer.str(file, "folderId"), 5);
            String name = StandInServer.str(body, "newFileName");
            for (JsonObject other : server.findAll("diskFiles", "folderId", StandInServer.str(file, "folderId"))) {
                if (other != file && name.equals(StandInServer.str(other, "name"))) {
                    throw new StandInServer.Fail("1", "已存在同名文件");
                }
            }
            file.addProperty("name", name);
            return fileJson(me, file);
        });
        server.on("PUT", "onlinedisk/topMark/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject folder = readableFolder(me, call.path("id"));
            folder.addProperty("topMarked", Boolean.parseBoolean(call.query("onTop")));
            return folder.get("topMarked").getAsBoolean();
        });
        server.on("DELETE", "onlinedisk/delete", call -> delete(call));
        server.on("DELETE", "project/onlinedisk/deleteFolder", call -> delete(call));
        server.on("POST", "onlinedisk/copy", call -> copyOrMove(call, true, 0));
        server.on("POST", "onlinedisk/copy/optional", call -> copyOrMove(call, true, Integer.parseInt(call.query("option"))));
        server.on("POST", "onlinedisk/move", call -> copyOrMove(call, false, 0));
        server.on("POST", "onlinedisk/move/optional", call -> copyOrMove(call, false, Integer.parseInt(call.query("option"))));
        server.on("POST", "onlinedisk/upload/checkDuplicate", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            String folderId = StandInServer.str(body, "folderId");
            JsonObject folder = writableFolder(me, folderId, 1);
            JsonObject reply = new JsonObject();
            JsonArray duplicates = new JsonArray();
            for (JsonElement id : body.getAsJsonArray("fileList")) {
                JsonObject stored = storedById(id.getAsString());
                JsonObject exist = fileNamed(folderId, StandInServer.str(stored, "name"));
                if (exist != null) {
                    JsonObject entry = new JsonObject();
                    entry.add("toMoveOrCopy", brief(stored.get("id").getAsString(), stored));
                    entry.add("exist", brief(null, exist));
                    duplicates.add(entry);
                }
            }
            reply.addProperty("to", folderId);
            if (duplicates.size() > 0) {
                reply.addProperty("hasDuplicate", "1");
                reply.add("files", duplicates);
                return reply;
            }
            for (JsonElement id : body.getAsJsonArray("fileList")) {
                addFile(me, folderId, storedById(id.getAsString()), 0);
            }
            reply.addProperty("hasDuplicate", "0");
            reply.add("files", new JsonArray());
            reply.add("newFolder", folderJson(me, folder, true, 0));
            return reply;
        });
        server.on("POST", "onlinedisk/upload", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            String folderId = StandInServer.str(body, "folderId");
            JsonObject folder = writableFolder(me, folderId, 1);
            int option = call.query("option") == null ? 0 : Integer.parseInt(call.query("option"));
            for (JsonElement id : body.getAsJsonArray("fileList")) {
                addFile(me, folderId, storedById(id.getAsString()), option);
            }
            return folderJson(me, folder, true, 0);
        });
        server.on("GET", "onlinedisk/queryKeyword", call -> {
            JsonObject me = call.requireUser();
            String keyword = call.query("keyword");
            JsonArray folders = new JsonArray();
            JsonArray files = new JsonArray();
            for (JsonObject folder : server.findAll("diskFolders", "orgId", StandInServer.str(me, "orgId"))) {
                if (StandInServer.str(folder, "name").contains(keyword) && !access(me, folder).isEmpty()) {
                    folders.add(folderJson(me, folder, false, 0));
                }
            }
            for (JsonObject file : server.findAll("diskFiles", "orgId", StandInServer.str(me, "orgId"))) {
                JsonObject folder = server.find("diskFolders", "id", StandInServer.str(file, "folderId"));
                if (StandInServer.str(file, "name").contains(keyword) && folder != null && access(me, folder).contains(0)) {
                    files.add(fileJson(me, file));
                }
            }
            JsonObject result = new JsonObject();
            result.add("folders", folders);
            result.add("fileMetaDataDTOs", files);
            return result;
        });
        // the folders a member created under a folder (a project's disk), a page at a time
        server.on("GET", "onlinedisk/querySharedByRange/v2", call -> {
            JsonObject me = call.requireUser();
            String keyword = call.query("keyword");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject folder : server.findAll("diskFolders", "orgId", StandInServer.str(me, "orgId"))) {
                if ((StandInServer.isEmpty(call.query("parentId")) || call.query("parentId").equals(StandInServer.str(folder, "parentId")))
                        && (StandInServer.isEmpty(call.query("userId")) || call.query("userId").equals(StandInServer.str(folder, "creatorId")))
                        && (StandInServer.isEmpty(keyword) || StandInServer.str(folder, "name").contains(keyword)) && !access(me, folder).isEmpty()) {
                    found.add(folder);
                }
            }
            int offset = call.query("offset") == null ? 0 : Integer.parseInt(call.query("offset"));
            int limit = call.query("limit") == null ? found.size() : Integer.parseInt(call.query("limit"));
            JsonArray items = new JsonArray();
            for (JsonObject folder : found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()))) {
                JsonObject item = folderJson(me, folder, false, 0);
                item.addProperty("creatorId", StandInServer.str(folder, "creatorId"));
                items.add(item);
            }
            return StandInServer.pageReply(items, found.size());
        });
        // hands a folder over to another member of the company (who then is its creator)
        server.on("PUT", "onlinedisk/replaceCreator", call -> {
            JsonObject me = call.requireUser();
            JsonObject folder = writableFolder(me, call.form("folderId"), 7);
            JsonObject user = server.findInOrg("users", call.form("newCreator"), me, "1", "该成员不在本公司");
            folder.addProperty("creatorId", StandInServer.str(user, "id"));
            return folderJson(me, folder, false, 0);
        });
        server.on("PUT", "onlinedisk/putDownloadUser", call -> count(call, "downloadTimes"));
        server.on("PUT", "onlinedisk/putPreviewUser", call -> count(call, "previewTimes"));
        // the user's recent files: those sent in the chats the user is in (carried by a message),
        // each with the chat's other end as its scope
        server.on("GET", "documents/list", call -> {
            String me = StandInServer.str(call.requireUser(), "id");
            return fileMessages(me, message -> SocialRoutes.of(server).recipients(message).contains(me), message ->
                    StandInServer.str(message, me.equals(StandInServer.str(message, "targetId")) ? "sourceId" : "targetId"));
        });
        // the files sent in a chat, with their senders as the scope
        server.on("GET", "documents/list/chat", call -> {
            String me = StandInServer.str(call.requireUser(), "id");
            String single = call.query("singleChat"), group = call.query("groupChat");
            return fileMessages(me, message -> {
                String source = StandInServer.str(message, "sourceId"), target = StandInServer.str(message, "targetId");
                return group != null ? group.equals(target) : single != null
                        && (me.equals(source) && single.equals(target) || single.equals(source) && me.equals(target));
            }, message -> StandInServer.str(message, "sourceId"));
        });
    }

    /**
     * The file messages (content type 4) of the social part's "messages" that the filter takes,
     * newest first, as files carried by a message (carrier type "0"), each with the scope the
     * function names; createdByMe is "0" for the user's own (NetDiskFileUtils reads it so: "发给"
     * the scope), "1" for another's ("来自" the scope).
     */
    private JsonObject fileMessages(String me, java.util.function.Predicate<JsonObject> filter,
                                    java.util.function.Function<JsonObject, String> scopeOf) {
        JsonArray items = new JsonArray();
        List<JsonObject> messages = new ArrayList<>(server.table("messages"));
        java.util.Collections.reverse(messages);
        for (JsonObject message : messages) {
            String source = StandInServer.str(message, "sourceId");
            if (!"4".equals(StandInServer.str(message, "contentType")) || !filter.test(message)) {
                continue;
            }
            JsonObject content = new com.google.gson.JsonParser().parse(StandInServer.str(message, "content")).getAsJsonObject();
            JsonObject file = new JsonObject();
            for (String key : new String[]{"id", "name", "url", "length"}) {
                file.addProperty(key, StandInServer.str(content, key));
            }
            file.addProperty("createdAt", StandInServer.str(message, "createdAt"));
            file.add("creatorIdInfo", userMeta(source));
            JsonObject scope = new JsonObject();
            scope.addProperty("scopeId", scopeOf.apply(message));
            scope.addProperty("scopeType", "2");
            JsonObject item = new JsonObject();
            item.addProperty("id", StandInServer.str(message, "id"));
            item.add("fileMetaDataDTO", file);
            item.addProperty("carrierId", StandInServer.str(message, "id"));
            item.addProperty("carrierType", "0");
            item.add("scopeList", new JsonArray());
            item.getAsJsonArray("scopeList").add(scope);
            item.addProperty("createdAt", StandInServer.str(message, "createdAt"));
            item.addProperty("createdByMe", me.equals(source) ? "0" : "1");
            item.add("createdByIdInfo", userMeta(source));
            items.add(item);
        }
        return StandInServer.pageReply(items, items.size());
    }

    private Object root(StandInServer.Call call, boolean withFiles) {
        JsonObject me = call.requireUser();
        personalFolder(me);
        JsonObject root = new JsonObject();
        root.addProperty("id", "0");
        root.addProperty("name", "网盘");
        root.addProperty("type", "0");
        root.addProperty("level", 0);
        root.addProperty("topMarked", false);
        JsonArray authorities = new JsonArray();
        if (isAdmin(me)) {
            authorities.add(1);
        }
        root.add("currentUserAuthorities", authorities);
        JsonArray children = new JsonArray();
        for (JsonObject folder : sorted(children(StandInServer.str(me, "orgId"), "0"), sortType(call))) {
            if (!access(me, folder).isEmpty()) {
                children.add(folderJson(me, folder, false, 0));
            }
        }
        root.add("children", children);
        root.add("fileMetaDataDTOs", new JsonArray());
        return root;
    }

    /**
     * The caller's personal folder, made on first use as the disk has one for every member.
     */
    private JsonObject personalFolder(JsonObject me) {
        for (JsonObject folder : server.findAll("diskFolders", "ownerId", StandInServer.str(me, "id"))) {
            return folder;
        }
        JsonObject folder = new JsonObject();
        folder.addProperty("orgId", StandInServer.str(me, "orgId"));
        folder.addProperty("name", "我的文件");
        folder.addProperty("type", "2");
        folder.addProperty("level", 1);
        folder.addProperty("parentId", "0");
        folder.addProperty("ownerId", StandInServer.str(me, "id"));
        folder.addProperty("creatorId", StandInServer.str(me, "id"));
        folder.addProperty("topMarked", false);
        folder.addProperty("createdOrUpdatedAt", String.valueOf(System.currentTimeMillis()));
        return server.insert("diskFolders", folder);
    }

    private List<JsonObject> children(String orgId, String parentId) {
        return matching(server.findAll("diskFolders", "parentId", parentId), "orgId", orgId);
    }

    /**
     * The rows whose field has the value.
     */
    private static List<JsonObject> matching(List<JsonObject> rows, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows) {
            if (value.equals(StandInServer.str(row, key))) {
                found.add(row);
            }
        }
        return found;
    }

    /**
     * Personal folders first, then pinned ones, then by name (sortType 0) or newest first (2).
     */
    private static List<JsonObject> sorted(List<JsonObject> rows, int sortType) {
        List<JsonObject> list = new ArrayList<>(rows);
        Comparator<JsonObject> order = Comparator.comparing((JsonObject f) -> !"2".equals(StandInServer.str(f, "type")))
                .thenComparing(f -> !(f.has("topMarked") && f.get("topMarked").getAsBoolean()));
        if (sortType == 2) {
            order = order.thenComparing(f -> -Long.parseLong(time(f)));
        } else {
            order = order.thenComparing(f -> StandInServer.str(f, "name"));
        }
        list.sort(order);
        return list;
    }

    private static String time(JsonObject row) {
        return row.has("createdAt") ? StandInServer.str(row, "createdAt") : StandInServer.str(row, "createdOrUpdatedAt");
    }

    private static int sortType(StandInServer.Call call) {
        return call.query("sortType") == null ? 0 : Integer.parseInt(call.query("sortType"));
    }

    /**
     * What the member may do in the folder: the owner of a personal folder and the creator of a
     * shared one all, an administrator all in shared folders, others what their authority groups
     * give (a group names members, departments or the whole company); a subfolder has the access
     * of its first-level folder.
     */
    private Set<Integer> access(JsonObject me, JsonObject folder) {
        Set<Integer> access = new LinkedHashSet<>();
        JsonObject top = folder;
        while (top != null && top.get("level").getAsInt() > 1) {
            top = server.find("diskFolders", "id", StandInServer.str(top, "parentId"));
        }
        if (top == null || !StandInServer.str(me, "orgId").equals(StandInServer.str(top, "orgId"))) {
            return access;
        }
        String myId = StandInServer.str(me, "id");
        if ("2".equals(StandInServer.str(top, "type"))) {
            if (myId.equals(StandInServer.str(top, "ownerId"))) {
                for (int a : ALL) {
                    access.add(a);
                }
            }
            return access;
        }
        if (myId.equals(StandInServer.str(top, "creatorId")) || isAdmin(me)) {
            for (int a : ALL) {
                access.add(a);
            }
            return access;
        }
        Set<String> mine = new LinkedHashSet<>();
        mine.add(myId);
        mine.add(StandInServer.str(me, "orgId"));
        if (me.has("deptIds") && me.get("deptIds").isJsonArray()) {
            for (JsonElement dept : me.getAsJsonArray("deptIds")) {
                mine.add(dept.getAsString());
            }
        }
        if (top.has("authorityGroups") && top.get("authorityGroups").isJsonArray()) {
            for (JsonElement element : top.getAsJsonArray("authorityGroups")) {
                JsonObject group = element.getAsJsonObject();
                boolean member = false;
                if (group.has("groups") && group.get("groups").isJsonArray()) {
                    for (JsonElement id : group.getAsJsonArray("groups")) {
                        member |= mine.contains(id.getAsString());
                    }
                }
                if (member && group.has("authorities")) {
                    for (JsonElement a : group.getAsJsonArray("authorities")) {
                        access.add(a.getAsInt());
                    }
                }
            }
        }
        return access;
    }

    private JsonObject readableFolder(JsonObject me, String id) {
        JsonObject folder = server.find("diskFolders", "id", id);
        if (folder == null || access(me, folder).isEmpty()) {
            throw new StandInServer.Fail("1", "文件夹不存在或没有权限");
        }
        return folder;
    }

    private JsonObject writableFolder(JsonObject me, String id, int needed) {
        JsonObject folder = readableFolder(me, id);
        if (!access(me, folder).contains(needed)) {
            throw new StandInServer.Fail("1", "你没有该文件夹的权限");
        }
        return folder;
    }

    private JsonObject folderJson(JsonObject me, JsonObject folder, boolean withContent, int sortType) {
        JsonObject json = new JsonObject();
        for (String key : new String[]{"id", "name", "type", "parentId", "createdOrUpdatedAt"}) {
            json.addProperty(key, StandInServer.str(folder, key));
        }
        json.addProperty("level", folder.get("level").getAsInt());
        json.addProperty("topMarked", folder.has("topMarked") && folder.get("topMarked").getAsBoolean());
        JsonArray access = new JsonArray();
        for (int a : access(me, folder)) {
            access.add(a);
        }
        json.add("currentUserAuthorities", access);
        json.add("access", access);
        json.add("authorityGroups", folder.has("authorityGroups") ? folder.get("authorityGroups") : new JsonArray());
        json.add("creatorIdInfo", userMeta(StandInServer.str(folder, "creatorId")));
        JsonObject parent = server.find("diskFolders", "id", StandInServer.str(folder, "parentId"));
        json.addProperty("parentName", parent == null ? "" : StandInServer.str(parent, "name"));
        if (withContent) {
            JsonArray children = new JsonArray();
            for (JsonObject child : sorted(children(StandInServer.str(folder, "orgId"), StandInServer.str(folder, "id")), sortType)) {
                children.add(folderJson(me, child, false, 0));
            }
            json.add("children", children);
            JsonArray files = new JsonArray();
            for (JsonObject file : sorted(server.findAll("diskFiles", "folderId", StandInServer.str(folder, "id")), sortType)) {
                files.add(fileJson(me, file));
            }
            json.add("fileMetaDataDTOs", files);
        }
        return json;
    }

    private JsonObject fileJson(JsonObject me, JsonObject file) {
        JsonObject json = new JsonObject();
        for (String key : new String[]{"id", "name", "url", "length", "createdAt", "folderId"}) {
            json.addProperty(key, StandInServer.str(file, key));
        }
        json.addProperty("type", "1");
        json.addProperty("editable", file.has("editable") && file.get("editable").getAsBoolean());
        json.addProperty("downloadTimes", file.get("downloadTimes").getAsInt());
        json.addProperty("previewTimes", file.get("previewTimes").getAsInt());
        JsonObject folder = server.find("diskFolders", "id", StandInServer.str(file, "folderId"));
        JsonArray access = new JsonArray();
        if (folder != null) {
            for (int a : access(me, folder)) {
                access.add(a);
            }
        }
        json.add("currentUserAuthorities", access);
        json.add("access", access);
        json.add("creatorIdInfo", userMeta(StandInServer.str(file, "creatorId")));
        return json;
    }

    private JsonObject userMeta(String userId) {
        JsonObject user = server.find("users", "id", userId);
        if (user == null) {
            return null;
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("id", userId);
        meta.addProperty("fullname", StandInServer.str(user, "fullname"));
        meta.addProperty("tenantId", StandInServer.str(user, "orgId"));
        meta.addProperty("status", "1");
        return meta;
    }

    private JsonObject storedById(String id) {
        return server.findById("stored", id, "1", "文件不存在");
    }

    private JsonObject fileNamed(String folderId, String name) {
        for (JsonObject file : server.findAll("diskFiles", "folderId", folderId)) {
            if (name.equals(StandInServer.str(file, "name"))) {
                return file;
            }
        }
        return null;
    }

    /**
     * Puts a stored file into the folder; where a file of that name is there, option 2 replaces
     * it, any other keeps both under a numbered name.
     */
    private JsonObject addFile(JsonObject me, String folderId, JsonObject stored, int option) {
        String name = StandInServer.str(stored, "name");
        JsonObject exist = fileNamed(folderId, name);
        if (exist != null && option == 2) {
            server.table("diskFiles").remove(exist);
        } else if (exist != null) {
            name = freeName(folderId, name);
        }
        JsonObject file = new JsonObject();
        file.addProperty("orgId", StandInServer.str(me, "orgId"));
        file.addProperty("folderId", folderId);
        file.addProperty("storedId", StandInServer.str(stored, "id"));
        file.addProperty("name", name);
        file.addProperty("url", StandInServer.str(stored, "url"));
        file.addProperty("length", StandInServer.str(stored, "length"));
        file.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
        file.addProperty("creatorId", StandInServer.str(me, "id"));
        file.addProperty("downloadTimes", 0);
        file.addProperty("previewTimes", 0);
        file.addProperty("editable", stored.has("editable") && stored.get("editable").getAsBoolean());
        return server.insert("diskFiles", file);
    }

    private String freeName(String folderId, String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String candidate = base + "(" + i + ")" + ext;
            if (fileNamed(folderId, candidate) == null) {
                return candidate;
            }
        }
    }

    private static JsonObject brief(String id, JsonObject row) {
        JsonObject json = new JsonObject();
        if (id != null) {
            json.addProperty("id", id);
        }
        json.addProperty("name", StandInServer.str(row, "name"));
        json.addProperty("length", Integer.parseInt(StandInServer.str(row, "length")));
        json.addProperty("createdAt", StandInServer.str(row, "createdAt"));
        return json;
    }

    private Object delete(StandInServer.Call call) {
        JsonObject me = call.requireUser();
        JsonObject body = call.json();
        String parentId = StandInServer.str(body, "parentId");
        if (body.has("folderIds") && body.get("folderIds").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("folderIds")) {
                JsonObject folder = readableFolder(me, id.getAsString());
                if ("2".equals(StandInServer.str(folder, "type"))) {
                    throw new StandInServer.Fail("1", "不能删除个人文件夹");
                }
                if (!access(me, folder).contains(6)) {
                    throw new StandInServer.Fail("1", "你没有删除该文件夹的权限");
                }
                removeFolder(folder);
            }
        }
        if (body.has("files") && body.get("files").isJsonArray()) {
            for (JsonElement element : body.getAsJsonArray("files")) {
                JsonObject file = server.find("diskFiles", "id", StandInServer.str(element.getAsJsonObject(), "id"));
                if (file == null) {
                    continue;
                }
                writableFolder(me, StandInServer.str(file, "folderId"), 6);
                server.table("diskFiles").remove(file);
            }
        }
        if (parentId == null || "0".equals(parentId) || parentId.isEmpty()) {
            return root(call, true);
        }
        return folderJson(me, readableFolder(me, parentId), true, 0);
    }

    private void removeFolder(JsonObject folder) {
        for (JsonObject child : server.findAll("diskFolders", "parentId", StandInServer.str(folder, "id"))) {
            removeFolder(child);
        }
        server.table("diskFiles").removeAll(server.findAll("diskFiles", "folderId", StandInServer.str(folder, "id")));
        server.table("diskFolders").remove(folder);
    }

    /**
     * Copies or moves the folders and files of the body into its "to" folder. Without an option a
     * name already in the target is reported as a duplicate and nothing is done; option 2
     * replaces what is there, 1 keeps both.
     */
    private Object copyOrMove(StandInServer.Call call, boolean copy, int option) {
        JsonObject me = call.requireUser();
        JsonObject body = call.json();
        String to = StandInServer.str(body, "to");
        JsonObject target = readableFolder(me, to);
        Set<Integer> targetAccess = access(me, target);
        if (!targetAccess.contains(1) && !targetAccess.contains(copy ? 3 : 4)) {
            throw new StandInServer.Fail("1", "你没有写入该文件夹的权限");
        }
        List<JsonObject> folders = new ArrayList<>();
        if (body.has("folderIds") && body.get("folderIds").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("folderIds")) {
                folders.add(readableFolder(me, id.getAsString()));
            }
        }
        List<JsonObject> files = new ArrayList<>();
        if (body.has("files") && body.get("files").isJsonArray()) {
            for (JsonElement element : body.getAsJsonArray("files")) {
                JsonObject file = server.findById("diskFiles", StandInServer.str(element.getAsJsonObject(), "id"), "1", "文件不存在");
                files.add(file);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("to", to);
        if (option == 0) {
            JsonArray duplicateFiles = new JsonArray();
            for (JsonObject file : files) {
                JsonObject exist = fileNamed(to, StandInServer.str(file, "name"));
                if (exist != null && exist != file) {
                    JsonObject entry = new JsonObject();
                    entry.add("toMoveOrCopy", brief(StandInServer.str(file, "id"), file));
                    entry.add("exist", brief(null, exist));
                    duplicateFiles.add(entry);
                }
            }
            JsonArray duplicateFolders = new JsonArray();
            for (JsonObject folder : folders) {
                for (JsonObject sibling : children(StandInServer.str(me, "orgId"), to)) {
                    if (sibling != folder && StandInServer.str(sibling, "name").equals(StandInServer.str(folder, "name"))) {
                        JsonObject entry = new JsonObject();
                        JsonObject moving = new JsonObject();
                        moving.addProperty("id", StandInServer.str(folder, "id"));
                        moving.addProperty("name", StandInServer.str(folder, "name"));
                        moving.addProperty("createdOrUpdatedAt", StandInServer.str(folder, "createdOrUpdatedAt"));
                        JsonObject exist = new JsonObject();
                        exist.addProperty("id", StandInServer.str(sibling, "id"));
                        exist.addProperty("name", StandInServer.str(sibling, "name"));
                        exist.addProperty("createdOrUpdatedAt", StandInServer.str(sibling, "createdOrUpdatedAt"));
                        entry.add("toMoveOrCopy", moving);
                        entry.add("exist", exist);
                        duplicateFolders.add(entry);
                    }
                }
            }
            if (duplicateFiles.size() > 0 || duplicateFolders.size() > 0) {
                reply.addProperty("hasDuplicate", "1");
                reply.add("files", duplicateFiles);
                reply.add("folders", duplicateFolders);
                return reply;
            }
        }
        for (JsonObject folder : folders) {
            if (copy) {
                copyFolder(me, folder, to, target.get("level").getAsInt() + 1);
            } else {
                writableFolder(me, StandInServer.str(folder, "id"), 4);
                folder.addProperty("parentId", to);
                relevel(folder, target.get("level").getAsInt() + 1);
            }
        }
        for (JsonObject file : files) {
            if (!copy) {
                writableFolder(me, StandInServer.str(file, "folderId"), 4);
            }
            JsonObject exist = fileNamed(to, StandInServer.str(file, "name"));
            String name = StandInServer.str(file, "name");
            if (exist != null && exist != file) {
                if (option == 2) {
                    server.table("diskFiles").remove(exist);
                } else {
                    name = freeName(to, name);
                }
            }
            JsonObject placed = file;
            if (copy) {
                placed = file.deepCopy();
                placed.remove("id");
                placed.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
                placed.addProperty("creatorId", StandInServer.str(me, "id"));
                server.insert("diskFiles", placed);
            }
            placed.addProperty("folderId", to);
            placed.addProperty("name", name);
        }
        reply.addProperty("hasDuplicate", "0");
        reply.add("files", new JsonArray());
        reply.add("folders", new JsonArray());
        return reply;
    }

    private void copyFolder(JsonObject me, JsonObject folder, String parentId, int level) {
        JsonObject copy = folder.deepCopy();
        copy.remove("id");
        copy.addProperty("parentId", parentId);
        copy.addProperty("level", level);
        copy.addProperty("creatorId", StandInServer.str(me, "id"));
        copy.addProperty("createdOrUpdatedAt", String.valueOf(System.currentTimeMillis()));
        server.insert("diskFolders", copy);
        for (JsonObject file : server.findAll("diskFiles", "folderId", StandInServer.str(folder, "id"))) {
            JsonObject placed = file.deepCopy();
            placed.remove("id");
            placed.addProperty("folderId", StandInServer.str(copy, "id"));
            server.insert("diskFiles", placed);
        }
        for (JsonObject child : server.findAll("diskFolders", "parentId", StandInServer.str(folder, "id"))) {
            copyFolder(me, child, StandInServer.str(copy, "id"), level + 1);
        }
    }

    private void relevel(JsonObject folder, int level) {
        folder.addProperty("level", level);
        for (JsonObject child : server.findAll("diskFolders", "parentId", StandInServer.str(folder, "id"))) {
            relevel(child, level + 1);
        }
    }

    private Object count(StandInServer.Call call, String counter) {
        call.requireUser();
        JsonObject file = server.findById("diskFiles", call.param("id"), "1", "文件不存在");
        file.addProperty(counter, file.get(counter).getAsInt() + 1);
        return null;
    }

    // ---------------------------------------------------------------- collaborative documents

    private void registerEditor(String prefix, String table) {
        server.on("PUT", prefix + "create", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            if (StandInServer.str(body, "name") == null || StandInServer.str(body, "name").trim().isEmpty()) {
                throw new StandInServer.Fail("1", "文件名不能为空");
            }
            JsonObject doc = new JsonObject();
            doc.addProperty("orgId", StandInServer.str(me, "orgId"));
            doc.addProperty("creatorId", StandInServer.str(me, "id"));
            doc.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
            writeDoc(doc, body);
            server.insert(table, doc);
            return docJson(doc);
        });
        server.on("POST", prefix + "update/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject doc = ownDoc(table, me, call.path("id"));
            writeDoc(doc, call.json());
            return docJson(doc);
        });
        server.on("DELETE", prefix + "delete/{id}", call -> {
            JsonObject me = call.requireUser();
            server.table(table).remove(ownDoc(table, me, call.path("id")));
            return null;
        });
        server.on("GET", prefix + "recent", call -> {
            JsonObject me = call.requireUser();
            String opened = "openedBy" + StandInServer.str(me, "id");
            List<JsonObject> recent = new ArrayList<>();
            for (JsonObject doc : docs(table, me, true, true)) {
                if (doc.has(opened)) {
                    recent.add(doc);
                }
            }
            recent.sort(Comparator.comparing((JsonObject doc) -> -doc.get(opened).getAsLong()));
            JsonArray items = new JsonArray();
            for (JsonObject doc : recent) {
                items.add(docJson(doc));
            }
            return items;
        });
        server.on("GET", prefix + "created", call -> docPage(call, docs(table, call.requireUser(), true, false)));
        server.on("GET", prefix + "shared", call -> docPage(call, docs(table, call.requireUser(), false, true)));
        server.on("GET", prefix + "createdAndShared", call -> docPage(call, docs(table, call.requireUser(), true, true)));
    }

    private Object openDoc(StandInServer.Call call, String table, String page) {
        JsonObject me = call.requireUser();
        JsonObject doc = server.find(table, "id", call.path("id"));
        if (doc == null || !docs(table, me, true, true).contains(doc)) {
            throw new StandInServer.Fail("403", "没有权限查看该文档");
        }
        doc.addProperty("openedBy" + StandInServer.str(me, "id"), System.currentTimeMillis());
        return server.url() + page + StandInServer.str(doc, "id");
    }

    private Object docPage(StandInServer.Call call, String table) {
        JsonObject doc = server.find(table, "id", call.path("id"));
        if (doc == null) {
            return StandInServer.raw(404, "text/html", "<html><body>文档不存在</body></html>");
        }
        return StandInServer.raw(200, "text/html; charset=utf-8", "<html><head><title>" + StandInServer.str(doc, "name")
                + "</title></head><body contenteditable=\"true\"></body></html>");
    }

    private static void writeDoc(JsonObject doc, JsonObject body) {
        for (String field : new String[]{"name", "type", "collators", "readableUsers", "shareType"}) {
            if (body.has(field) && !body.get(field).isJsonNull()) {
                doc.add(field, body.get(field));
            }
        }
        doc.addProperty("updatedAt", String.valueOf(System.currentTimeMillis()));
    }

    private JsonObject ownDoc(String table, JsonObject me, String id) {
        JsonObject doc = server.findInOrg(table, id, me, "1", "文件不存在");
        StandInServer.requireBy(me, doc, "creatorId", "403", "只有创建者可以修改");
        return doc;
    }

    /**
     * The documents of the user's company that the user created and/or that are shared with the
     * user (a collator or reader, or a public link), the newest change first.
     */
    private List<JsonObject> docs(String table, JsonObject me, boolean created, boolean shared) {
        String myId = StandInServer.str(me, "id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject doc : server.findAll(table, "orgId", StandInServer.str(me, "orgId"))) {
            boolean mine = myId.equals(StandInServer.str(doc, "creatorId"));
            boolean sharedWithMe = !mine && ("0".equals(StandInServer.str(doc, "shareType"))
                    || String.valueOf(doc.get("collators")).contains("\"" + myId + "\"")
                    || String.valueOf(doc.get("readableUsers")).contains("\"" + myId + "\""));
            if (created && mine || shared && sharedWithMe) {
                found.add(doc);
            }
        }
        found.sort(Comparator.comparing((JsonObject doc) -> Long.parseLong(StandInServer.str(doc, "updatedAt"))).reversed());
        return found;
    }

    private JsonObject docPage(StandInServer.Call call, List<JsonObject> docs) {
        int offset = call.query("offset") == null ? 0 : Integer.parseInt(call.query("offset"));
        int limit = call.query("limit") == null ? 20 : Integer.parseInt(call.query("limit"));
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(docs.size(), offset + limit); i++) {
            items.add(docJson(docs.get(i)));
        }
        return StandInServer.pageReply(items, docs.size());
    }

    private JsonObject docJson(JsonObject doc) {
        JsonObject json = new JsonObject();
        json.addProperty("fileId", StandInServer.str(doc, "id"));
        json.addProperty("tenantId", StandInServer.str(doc, "orgId"));
        for (String field : new String[]{"name", "type", "creatorId", "createdAt", "updatedAt"}) {
            json.addProperty(field, StandInServer.str(doc, field));
        }
        json.addProperty("shareType", doc.has("shareType") ? doc.get("shareType").getAsInt() : 1);
        json.add("creatorInfo", userMeta(StandInServer.str(doc, "creatorId")));
        for (String field : new String[]{"collators", "readableUsers"}) {
            JsonArray ids = doc.has(field) && doc.get(field).isJsonArray() ? doc.getAsJsonArray(field) : new JsonArray();
            JsonArray infos = new JsonArray();
            for (JsonElement id : ids) {
                infos.add(userMeta(id.getAsString()));
            }
            json.add(field, ids);
            json.add(field + "Info", infos);
        }
        return json;
    }

    // ---------------------------------------------------------------- hybrid pages (Account.getMobileUrl())

    /**
     * The hybrid pages that the app opens (app/<folder>/index.html), plain pages with their titles.
     */
    private static final String[][] HYBRID_PAGES = {{"Meeting", "会议室"}, {"Questionnaire", "问卷"}, {"Brief", "简报"},
            {"Vchat", "视频会议"}, {"ApplicationCenter", "应用中心"}};

    /**
     * The pages and the version files of the app's page cache (CacheLoader, {"v", "resource":
     * [{"url", "v"}]}): rev.json lists the folders' resource.json, each of which lists its page.
     */
    private void registerHybrid() {
        server.on("GET", "rev.json", call -> {
            JsonArray resource = new JsonArray();
            for (String[] page : HYBRID_PAGES) {
                resource.add(cacheEntry("app/" + page[0] + "/resource.json"));
            }
            return cacheConfig(resource);
        });
        server.on("GET", "app/{folder}/resource.json", call -> {
            hybridTitle(call);
            JsonArray resource = new JsonArray();
            resource.add(cacheEntry("index.html"));
            return cacheConfig(resource);
        });
        server.on("GET", "app/{folder}/index.html", call -> StandInServer.raw(200, "text/html; charset=utf-8",
                "<html><head><meta charset=\"utf-8\"><title>" + hybridTitle(call) + "</title></head><body></body></html>"));
    }

    private static String hybridTitle(StandInServer.Call call) {
        for (String[] page : HYBRID_PAGES) {
            if (page[0].equals(call.path("folder"))) {
                return page[1];
            }
        }
        throw new StandInServer.Fail("404", "no such page");
    }

    private static JsonObject cacheEntry(String url) {
        JsonObject entry = StandInServer.objectOf("url", url);
        entry.addProperty("v", "1");
        return entry;
    }

    private static StandInServer.Raw cacheConfig(JsonArray resource) {
        JsonObject config = StandInServer.objectOf("v", "1");
        config.add("resource", resource);
        return StandInServer.raw(200, "application/json; charset=utf-8", config.toString());
    }

    // ---------------------------------------------------------------- mail host (Account.getMailHost())

    private static final String[][] MAIL_FOLDERS = {{"1", "收件箱"}, {"2", "已发送"}, {"3", "已删除"}, {"4", "草稿箱"}};

    private void registerMail() {
        String mail = "mail/action/";
        // trades the app's session (token) for a mail session: the bound mailbox, a choice of
        // several, or none yet ("setCollect": bind an external mailbox)
        // the company's application to open its own mail domain; it waits for the provider's review
        server.on("POST", "feature/openapply/v1", call -> {
            JsonObject me = call.requireUser();
            String feature = call.param("feature");
            for (JsonObject apply : server.findAll("featureApplies", "orgId", StandInServer.str(me, "orgId"))) {
                if (StandInServer.str(apply, "feature").equals(feature)) {
                    return false;
                }
            }
            JsonObject apply = new JsonObject();
            apply.addProperty("orgId", StandInServer.str(me, "orgId"));
            apply.addProperty("userId", StandInServer.str(me, "id"));
            apply.addProperty("feature", feature);
            apply.addProperty("domain", call.param("domain"));
            apply.addProperty("status", "pending");
            server.insert("featureApplies", apply);
            return true;
        });
        server.on("GET", mail + "login/wbgLogin.do", call -> {
            String userId = tokenUser(call);
            List<JsonObject> boxes = server.findAll("mailboxes", "userId", userId);
            JsonObject reply = new JsonObject();
            reply.addProperty("userIdentity", userId);
            if (boxes.isEmpty()) {
                reply.addProperty("sid", mailSession(userId, null));
                reply.addProperty("results", "setCollect");
            } else if (boxes.size() == 1) {
                String username = StandInServer.str(boxes.get(0), "username");
                reply.addProperty("sid", mailSession(userId, username));
                reply.addProperty("user", username);
                reply.addProperty("groupId", userId);
                reply.addProperty("results", "SUCCESS");
            } else {
                reply.addProperty("sid", mailSession(userId, null));
                reply.add("userInfos", userInfos(userId));
                reply.addProperty("results", "selectLogin");
            }
            return reply;
        });
        // the workbench's count: the unread mails in the inboxes of the member's mailboxes
        server.on("POST", "mail/mail/api/mailunread.do", call -> {
            long unread = 0;
            for (JsonElement box : userInfos(tokenUser(call))) {
                unread += box.getAsJsonObject().get("inboxNewCnt").getAsLong();
            }
            return StandInServer.objectOf("inboxNewCnt", unread);
        });
        server.on("GET", mail + "login/alternativeLogin.do", call -> {
            JsonObject session = mailSession(call);
            return switchTo(StandInServer.str(session, "userId"), call.param("email"));
        });
        server.on("POST", mail + "setting/switchUser.do", call -> {
            JsonObject session = mailSession(call);
            return switchTo(StandInServer.str(session, "userId"), call.param("email"));
        });
        server.on("POST", mail + "login/setCollectLogin.do", call -> bind(call, true));
        server.on("POST", mail + "setting/setCollect.do", call -> bind(call, false));
        server.on("*", mail + "setting/getMailAccountByUserIdentity.do", call -> {
            return StandInServer.objectOf("userInfos", userInfos(StandInServer.str(mailSession(call), "userId")));
        });
        // the new-mail reminder of the signed-in mailbox (on until it is switched off)
        server.on("GET", mail + "setting/getRemind.do", call -> {
            JsonObject box = server.find("mailboxes", "username", mailbox(call));
            JsonObject remind = new JsonObject();
            remind.addProperty("mailSwitchTap", !"0".equals(StandInServer.str(box, "remind")));
            return StandInServer.objectOf("remind", remind);
        });
        server.on("POST", mail + "setting/setRemind.do", call -> {
            JsonObject box = server.find("mailboxes", "username", mailbox(call));
            JsonObject remind = call.json().getAsJsonObject("remind");
            if (remind == null || !remind.has("mailSwitchTap")) {
                throw new StandInServer.Fail("mberr-PARAM", "参数错误");
            }
            box.addProperty("remind", StandInServer.str(remind, "mailSwitchTap"));
            return StandInServer.objectOf("results", "SUCCESS");
        });
        server.on("POST", mail + "setting/getReplyForward.do", call -> {
            mailSession(call);
            return new JsonObject();
        });
        server.on("GET", mail + "personalcontact/getAllPersonalContacts.do", call -> {
            mailSession(call);
            return StandInServer.objectOf("results", new JsonArray());
        });
        server.on("GET", mail + "folder/getFolders.do", call -> {
            String username = mailbox(call);
            JsonArray folders = new JsonArray();
            for (String[] folder : MAIL_FOLDERS) {
                List<JsonObject> mails = mails(username, folder[0]);
                JsonObject json = new JsonObject();
                json.addProperty("dir_id", Integer.parseInt(folder[0]));
                json.addProperty("name", folder[1]);
                json.addProperty("mail_num", mails.size());
                json.addProperty("unread_num", mails.stream().filter(m -> "0".equals(StandInServer.str(m, "status"))).count());
                json.addProperty("flag_num", mails.stream().filter(m -> "1".equals(StandInServer.str(m, "flag"))).count());
                json.addProperty("subscribe", 1);
                folders.add(json);
            }
            return StandInServer.objectOf("results", folders);
        });
        server.on("POST", mail + "index/indexs.do", call -> {
            String username = mailbox(call);
            JsonObject body = call.json();
            String folderId = StandInServer.str(body, "folderId");
            String key = StandInServer.str(body, "searchKey");
            boolean unreadOnly = body.has("searchObj");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : server.findAll("mails", "username", username)) {
                if (("0".equals(folderId) || StandInServer.str(m, "dirid").equals(folderId))
                        && (key == null || StandInServer.str(m, "subject").contains(key))
                        && (!unreadOnly || "0".equals(StandInServer.str(m, "status")))) {
                    found.add(m);
                }
            }
            found.sort(Comparator.comparing((JsonObject m) -> Long.parseLong(StandInServer.str(m, "createdAt"))).reversed());
            int begin = body.has("beginPos") ? body.get("beginPos").getAsInt() : 0;
            int limit = body.has("limit") ? body.get("limit").getAsInt() : 20;
            JsonArray results = new JsonArray();
            for (int i = begin; i < Math.min(found.size(), begin + limit); i++) {
                results.add(mailJson(found.get(i)));
            }
            JsonObject reply = new JsonObject();
            reply.add("results", results);
            reply.addProperty("total", found.size());
            return reply;
        });
        for (String[] change : new String[][]{{"setReadedMulF", "status", "1"}, {"setUnreadMulF", "status", "0"},
                {"setStaredMulF", "flag", "1"}, {"setUnstaredMulF", "flag", "0"}, {"delMailMulF", null, null},
                {"moveMailMulF", "dirid", null}}) {
            server.on("POST", mail + "index/" + change[0] + ".do", call -> {
                String username = mailbox(call);
                JsonObject body = call.json();
                for (String eid : selectedMails(body)) {
                    JsonObject m = server.find("mails", "id", eid);
                    if (m == null || !username.equals(StandInServer.str(m, "username"))) {
                        continue;
                    }
                    if (change[1] == null) {
                        server.table("mails").remove(m);
                    } else {
                        m.addProperty(change[1], change[2] != null ? change[2]
                                : body.getAsJsonArray("destFolderIds").get(0).getAsString());
                    }
                }
                return StandInServer.objectOf("results", "SUCCESS");
            });
        }
        server.on("POST", mail + "mail/mailInfo.do", call -> {
            String username = mailbox(call);
            JsonObject m = server.find("mails", "id", call.param("emailIdentity"));
            if (m == null || !username.equals(StandInServer.str(m, "username"))) {
                throw new StandInServer.Fail("mberr-NOMAIL", "邮件不存在");
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("emailIdentity", StandInServer.str(m, "id"));
            detail.addProperty("folderId", Integer.parseInt(StandInServer.str(m, "dirid")));
            detail.addProperty("subject", StandInServer.str(m, "subject"));
            detail.addProperty("mailContent", StandInServer.str(m, "content"));
            detail.addProperty("from", StandInServer.str(m, "from"));
            detail.addProperty("fromName", StandInServer.str(m, "fromName"));
            JsonArray to = asArray(StandInServer.str(m, "to").split(","));
            detail.add("to", to);
            detail.add("toName", to);
            detail.addProperty("sendDateLong", Long.parseLong(StandInServer.str(m, "createdAt")));
            JsonArray ids = new JsonArray(), names = new JsonArray(), urls = new JsonArray(), sizes = new JsonArray();
            for (JsonElement id : attachments(m)) {
                JsonObject attach = server.find("mailAttachments", "id", id.getAsString());
                ids.add(id);
                names.add(StandInServer.str(attach, "fileName"));
                urls.add("action/attach/download.do?attachFileId=" + id.getAsString());
                sizes.add(attachContent(attach).length);
            }
            detail.addProperty("attachCount", ids.size());
            detail.add("attachFileIds", ids);
            detail.add("attachNames", names);
            detail.add("urls", urls);
            detail.add("attachByteSizes", sizes);
            return StandInServer.objectOf("results", detail);
        });
        // a mail sent from the mailbox: kept under "sent" and delivered to the inboxes of the
        // stand-in's mailboxes among its recipients
        // disk files attached to a mail being written: the mail host keeps a copy of each
        server.on("POST", mail + "attach/onlineDiskAttach.do", call -> {
            String username = mailbox(call);
            JsonArray files = new JsonArray();
            for (JsonElement element : call.json().getAsJsonArray("files")) {
                JsonObject attach = new JsonObject();
                attach.addProperty("username", username);
                attach.addProperty("fileName", StandInServer.str(element.getAsJsonObject(), "fileName"));
                attach.addProperty("fileUrl", StandInServer.str(element.getAsJsonObject(), "fileUrl"));
                attach = server.insert("mailAttachments", attach);
                JsonObject item = new JsonObject();
                item.addProperty("attachFileName", StandInServer.str(attach, "fileName"));
                item.addProperty("attachFileId", StandInServer.str(attach, "id"));
                files.add(item);
            }
            return StandInServer.objectOf("files", files);
        });
        // a local file attached to a mail being written, sent as a form with the mail session
        server.on("POST", mail + "attach/attachments.do", call -> {
            JsonObject form = multipart(call);
            JsonObject attach = new JsonObject();
            attach.addProperty("username", mailbox(call));
            attach.addProperty("fileName", StandInServer.str(form, "filename"));
            attach.addProperty("content", StandInServer.str(form, "file"));
            attach = server.insert("mailAttachments", attach);
            JsonObject item = new JsonObject();
            item.addProperty("attachFileName", StandInServer.str(attach, "fileName"));
            item.addProperty("attachFileId", StandInServer.str(attach, "id"));
            return item;
        });
        // an attachment of a mail (the local file, or the disk file it copies)
        server.on("GET", mail + "attach/download.do", call -> {
            JsonObject attach = server.find("mailAttachments", "id", call.query("attachFileId"));
            return attach == null ? StandInServer.raw(404, "text/plain", "no such file")
                    : StandInServer.raw(200, "application/octet-stream", attachContent(attach));
        });
        // an uploaded attachment removed from the mail being written (AttachLayout): dropped
        // unless a mail outside the drafts holds it
        server.on("GET", mail + "attach/delAttachment.do", call -> {
            String username = mailbox(call);
            JsonObject attach = server.find("mailAttachments", "id", call.query("attachFileId"));
            boolean held = false;
            for (JsonObject m : server.table("mails")) {
                held |= !"4".equals(StandInServer.str(m, "dirid")) && ProjectsRoutes.contains(attachments(m), call.query("attachFileId"));
            }
            if (attach != null && username.equals(StandInServer.str(attach, "username")) && !held) {
                server.table("mailAttachments").remove(attach);
            }
            return StandInServer.objectOf("results", "SUCCESS");
        });
        // a draft (保存到草稿箱, and the compose screen's autosave) kept under "drafts"; saved
        // again (its emailIdentity), the same draft takes the new content
        server.on("POST", mail + "mail/saveMail.do", call -> {
            String username = mailbox(call);
            JsonObject body = call.json();
            JsonObject draft = mail(username, "4", username, String.join(",", addresses(body.get("to"))), body, "1");
            JsonObject old = server.find("mails", "id", StandInServer.str(body, "emailIdentity"));
            if (old != null && username.equals(StandInServer.str(old, "username")) && "4".equals(StandInServer.str(old, "dirid"))) {
                StandInServer.merge(old, draft);
                draft = old;
            } else {
                server.insert("mails", draft);
            }
            return StandInServer.objectOf("results", StandInServer.str(draft, "id"));
        });
        server.on("POST", mail + "mail/sendMail.do", call -> {
            String username = mailbox(call);
            JsonObject body = call.json();
            List<String> to = addresses(body.get("to"));
            if (to.isEmpty()) {
                throw new StandInServer.Fail("mberr-NOTO", "请填写收件人");
            }
            JsonObject sent = storeMail(username, "2", username, String.join(",", to), body, "1");
            for (String address : to) {
                if (server.find("mailboxes", "username", address) != null) {
                    storeMail(address, "1", username, String.join(",", to), body, "0");
                }
            }
            return StandInServer.objectOf("results", StandInServer.str(sent, "id"));
        });
    }

    /**
     * The addresses of the receivers (an array or a text separated by , or ;), each
     * "name<address>" or the address alone.
     */
    private static List<String> addresses(JsonElement receivers) {
        List<String> to = new ArrayList<>();
        for (JsonElement receiver : receivers == null ? new JsonArray() : receivers.isJsonArray()
                ? receivers.getAsJsonArray() : asArray(receivers.getAsString().split("[,;]"))) {
            String address = receiver.getAsString().replaceAll(".*<|>.*", "").trim();
            if (!address.isEmpty()) {
                to.add(address);
            }
        }
        return to;
    }

    private static JsonArray asArray(String[] values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    private String mailSession(String userId, String username) {
        JsonObject session = new JsonObject();
        session.addProperty("sid", "s" + server.newId());
        session.addProperty("userId", userId);
        if (username != null) {
            session.addProperty("username", username);
        }
        server.insert("mailSessions", session);
        return StandInServer.str(session, "sid");
    }

    /**
     * The member whose app session the call's token query names.
     */
    private String tokenUser(StandInServer.Call call) {
        JsonObject session = server.find("sessions", "token", call.query("token"));
        if (session == null) {
            throw new StandInServer.Fail("UNAUTH", "登录已失效");
        }
        return StandInServer.str(session, "userId");
    }

    private JsonObject mailSession(StandInServer.Call call) {
        JsonObject form = multipart(call);
        JsonObject session = server.find("mailSessions", "sid", form != null ? StandInServer.str(form, "sid") : call.param("sid"));
        if (session == null) {
            throw new StandInServer.Fail("UNAUTH", "邮箱登录已失效");
        }
        return session;
    }

    /**
     * The mailbox that the call's mail session is signed in to.
     */
    private String mailbox(StandInServer.Call call) {
        String username = StandInServer.str(mailSession(call), "username");
        if (username == null) {
            throw new StandInServer.Fail("UNAUTH", "请选择邮箱");
        }
        return username;
    }

    private JsonArray userInfos(String userId) {
        JsonArray infos = new JsonArray();
        for (JsonObject box : server.findAll("mailboxes", "userId", userId)) {
            JsonObject info = new JsonObject();
            info.addProperty("username", StandInServer.str(box, "username"));
            info.addProperty("userIdentity", userId);
            info.addProperty("inboxNewCnt", mails(StandInServer.str(box, "username"), "1").stream()
                    .filter(m -> "0".equals(StandInServer.str(m, "status"))).count());
            infos.add(info);
        }
        return infos;
    }

    private JsonObject switchTo(String userId, String username) {
        JsonObject box = server.find("mailboxes", "username", username);
        if (box == null || !userId.equals(StandInServer.str(box, "userId"))) {
            throw new StandInServer.Fail("logerr-NOUSER", "邮箱不存在");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("results", "SUCCESS");
        reply.addProperty("sid", mailSession(userId, username));
        reply.addProperty("user", username);
        reply.addProperty("groupId", userId);
        reply.addProperty("userIdentity", userId);
        return reply;
    }

    /**
     * Binds an external mailbox ("collect") to the member of the mail session; from the login
     * (no mailbox yet) it signs the session in to it.
     */
    private JsonObject bind(StandInServer.Call call, boolean login) {
        JsonObject session = mailSession(call);
        String userId = StandInServer.str(session, "userId");
        JsonObject collect = call.json().has("collectVO") ? call.json().getAsJsonObject("collectVO") : new JsonObject();
        String username = StandInServer.str(collect, "username");
        String password = StandInServer.str(collect, "password");
        if (username == null || !username.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password == null || password.isEmpty()) {
            throw new StandInServer.Fail("logerr-AUTH", "邮箱或密码错误");
        }
        if (server.find("mailboxes", "username", username) != null) {
            throw new StandInServer.Fail("logerr-EXISTS", "邮箱已添加");
        }
        JsonObject box = new JsonObject();
        box.addProperty("userId", userId);
        box.addProperty("username", username);
        box.addProperty("password", password);
        server.insert("mailboxes", box);
        JsonObject reply = login ? switchTo(userId, username) : new JsonObject();
        reply.add("userInfos", userInfos(userId));
        return reply;
    }

    private List<JsonObject> mails(String username, String folderId) {
        return matching(server.findAll("mails", "username", username), "dirid", folderId);
    }

    /**
     * The mail ids of a batch operation ("emailIdentitys").
     */
    private static List<String> selectedMails(JsonObject body) {
        List<String> ids = new ArrayList<>();
        for (JsonElement eid : body.has("emailIdentitys") ? body.getAsJsonArray("emailIdentitys") : new JsonArray()) {
            ids.add(eid.getAsString());
        }
        return ids;
    }

    private JsonObject storeMail(String username, String folderId, String from, String to, JsonObject body, String status) {
        return server.insert("mails", mail(username, folderId, from, to, body, status));
    }

    /**
     * A mail of the mailbox (username) in the folder, from the body the app sends.
     */
    private static JsonObject mail(String username, String folderId, String from, String to, JsonObject body, String status) {
        JsonObject m = new JsonObject();
        m.addProperty("username", username);
        m.addProperty("dirid", folderId);
        m.addProperty("from", from);
        m.addProperty("fromName", from.substring(0, from.indexOf('@')));
        m.addProperty("to", to);
        m.addProperty("subject", StandInServer.str(body, "subject"));
        m.addProperty("content", StandInServer.str(body, body.has("text") ? "text" : "content"));
        m.addProperty("status", status);
        m.addProperty("flag", "0");
        m.add("attachments", body.has("attachFileId") ? body.get("attachFileId") : new JsonArray());
        m.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
        return m;
    }

    private static JsonArray attachments(JsonObject m) {
        return m.has("attachments") ? m.getAsJsonArray("attachments") : new JsonArray();
    }

    /**
     * What an attachment holds: the local file sent, or the stored disk file that it copies.
     */
    private byte[] attachContent(JsonObject attach) {
        return attach.has("content") ? StandInServer.bytes(attach, "content")
                : StandInServer.bytes(server.find("stored", "url", StandInServer.str(attach, "fileUrl")), "content");
    }

    private JsonObject mailJson(JsonObject m) {
        JsonObject json = new JsonObject();
        json.addProperty("eid", StandInServer.str(m, "id"));
        for (String field : new String[]{"from", "fromName", "to", "subject"}) {
            json.addProperty(field, StandInServer.str(m, field));
        }
        json.addProperty("dirid", Integer.parseInt(StandInServer.str(m, "dirid")));
        json.addProperty("status", Integer.parseInt(StandInServer.str(m, "status")));
        json.addProperty("flag", Integer.parseInt(StandInServer.str(m, "flag")));
        json.addProperty("att_number", attachments(m).size());
        long time = Long.parseLong(StandInServer.str(m, "createdAt"));
        json.addProperty("create_time", time / 1000);
        json.addProperty("mail_date", time / 1000);
        return json;
    }
}
