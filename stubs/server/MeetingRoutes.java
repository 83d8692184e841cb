// Stand-in for the back-end calls of the "meeting" part: the voice and video conferences (agora/...)
// with the pushes their server sends, and the video-meeting service (aliyuncvc/...) with the
// WebSocket endpoints of the meeting SDK; see StandInServer for how routes and state work.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import static server.StandInServer.str;

/**
 * Tables kept here besides CoreRoutes' users (rows are JSON objects):
 * <ul>
 * <li>agoraChannels {id, type (0 audio conference, 2 video broadcast), createdById, createdAt,
 * over, status (3 going on, 4 ended)}</li>
 * <li>agoraPrincipals {channelId, principalId, type (0 speaker or guest, 1 audience), status,
 * start, over, device, handUp, createdById, createdAt}. Status: 1 invited, 2 refused, 3 in the
 * call, 4 hung up, 6 left, 7 removed by the host, 8 not answered, 9 applying to join</li>
 * <li>agoraLogs {channelId, userId, logType, createAt}: the call log (LogInfo's types)</li>
 * <li>agoraPushes {userId, action, content}: what the server sends to the user's client, published
 * on the broker (MqttBroker) to u/&lt;userId&gt; as {"action": action, "content": content} and
 * kept as the record of what each member's phone got. Actions are "vchat/..." (see pushes below)</li>
 * <li>meetings, meetingMembers: the video meetings of the meeting SDK (see MeetingSocket)</li>
 * </ul>
 */
public class MeetingRoutes implements StandInServer.Routes {

    private static final Map<StandInServer, MeetingRoutes> INSTANCES = Collections.synchronizedMap(new WeakHashMap<StandInServer, MeetingRoutes>());

    private StandInServer server;
    private MeetingSocket socket;

    public static MeetingRoutes of(StandInServer server) {
        return INSTANCES.get(server);
    }

    @Override
    public void register(final StandInServer server) {
        this.server = server;
        INSTANCES.put(server, this);
        registerStatus();
        registerAudio();
        registerVideo();
        registerMeetings();
    }

    // ---------------------------------------------------------------- busy status

    private void registerStatus() {
        server.on("GET", "agora/status/{id}", call -> {
            call.requireUser();
            return status(call.path("id"));
        });
        server.on("POST", "agora/status", call -> {
            call.requireUser();
            JsonArray list = new JsonArray();
            for (JsonElement id : array(call.json(), "targetIds")) {
                list.add(status(id.getAsString()));
            }
            return list;
        });
    }

    /**
     * A user's conference status: 3 with the device and channel while in a call going on, else 0.
     */
    private JsonObject status(String userId) {
        JsonObject status = new JsonObject();
        status.addProperty("userId", Long.parseLong(userId));
        status.addProperty("status", 0);
        for (JsonObject p : server.findAll("agoraPrincipals", "principalId", userId)) {
            JsonObject channel = server.find("agoraChannels", "id", str(p, "channelId"));
            if (num(p, "status") == 3 && num(channel, "status") == 3) {
                status.addProperty("status", 3);
                status.addProperty("device", str(p, "device"));
                status.addProperty("channelId", str(p, "channelId"));
            }
        }
        return status;
    }

    // ---------------------------------------------------------------- audio conferences

    private void registerAudio() {
        // action "0" creates a conference with the caller in it and invites the targets; action "1"
        // invites the targets into the conference sessionId.
        server.on("POST", "agora/create", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonObject channel;
            if ("1".equals(str(body, "action"))) {
                channel = channel(str(body, "sessionId"));
                requireMember(channel, me);
            } else {
                channel = newChannel(me, 0, str(body, "device"));
            }
            List<String> targets = new ArrayList<>();
            for (JsonElement id : array(body, "targetIds")) {
                if (!id.getAsString().equals(str(me, "id")) && server.find("users", "id", id.getAsString()) != null) {
                    targets.add(id.getAsString());
                }
            }
            if (targets.isEmpty()) {
                throw new StandInServer.Fail("1", "请选择用户发起邀请");
            }
            for (String id : targets) {
                invite(channel, id, 0);
            }
            log(channel, targets, 9);
            JsonObject push = new JsonObject();
            push.addProperty("action", str(body, "action"));
            push.addProperty("sessionId", str(channel, "id"));
            push.addProperty("sessionType", 0);
            push.add("userIds", ids(members(channel, 3)));
            push.add("targetIds", ids(targets));
            push.addProperty("invitedById", Long.parseLong(str(me, "id")));
            pushTo(targets, "1".equals(str(body, "action")) ? "vchat/invited" : "vchat/created", push);
            pushTo(others(channel, me, targets), "vchat/invited", push);
            return new JsonPrimitive(str(channel, "id"));
        });
        server.on("GET", "agora/channel/{id}", call -> {
            call.requireUser();
            JsonObject channel = channel(call.path("id"));
            JsonObject info = new JsonObject();
            info.add("channel", channelPrincipal(channel));
            JsonArray principals = new JsonArray();
            for (JsonObject p : server.findAll("agoraPrincipals", "channelId", str(channel, "id"))) {
                principals.add(principal(p));
            }
            info.add("principals", principals);
            return info;
        });
        server.on("PUT", "agora/accept", call -> accept(call.requireUser(), channel(call.param("sessionId")), call.param("device"), "vchat/accepted"));
        server.on("PUT", "agora/refuse", call -> refuse(call.requireUser(), channel(call.param("sessionId")), "vchat/refused"));
        server.on("PUT", "agora/ack", call -> {
            JsonObject p = principalOf(channel(call.param("sessionId")), call.requireUser());
            p.addProperty("acked", true);
            return null;
        });
        server.on("PUT", "agora/mute", call -> mute(call, channel(call.param("sessionId")), "vchat/muted"));
        server.on("PUT", "agora/kick_out", call -> kickOut(call, channel(call.param("sessionId")), "vchat/kicked_out"));
        server.on("PUT", "agora/hangout", call -> hangOut(call.requireUser(), channel(call.param("sessionId")), "vchat/hangout"));
        server.on("PUT", "agora/onCallingKickOut", call -> {
            call.requireUser();
            return null;
        });
        server.on("GET", "agora/log/{id}", call -> {
            call.requireUser();
            JsonObject channel = channel(call.path("id"));
            JsonObject info = new JsonObject();
            JsonArray logs = new JsonArray();
            for (JsonObject log : server.findAll("agoraLogs", "channelId", str(channel, "id"))) {
                JsonObject entry = new JsonObject();
                entry.addProperty("userId", num(log, "userId"));
                entry.addProperty("logType", num(log, "logType"));
                entry.addProperty("createAt", num(log, "createAt"));
                logs.add(entry);
            }
            info.add("logs", logs);
            info.addProperty("channelId", str(channel, "id"));
            return info;
        });
        // The caller's audio conferences, newest first.
        server.on("GET", "agora/record", call -> {
            JsonObject me = call.requireUser();
            JsonArray records = new JsonArray();
            for (JsonObject channel : channelsOf(me, 0)) {
                JsonObject record = new JsonObject();
                record.addProperty("channelId", str(channel, "id"));
                JsonArray principals = new JsonArray();
                JsonArray detail = new JsonArray();
                for (JsonObject p : server.findAll("agoraPrincipals", "channelId", str(channel, "id"))) {
                    principals.add(num(p, "principalId"));
                    detail.add(principal(p));
                }
                record.add("principals", principals);
                record.addProperty("status", num(channel, "status"));
                record.addProperty("incoming", str(me, "id").equals(str(channel, "createdById")) ? 1 : 0);
                record.addProperty("type", 0);
                JsonObject info = new JsonObject();
                info.add("channel", channelPrincipal(channel));
                info.add("principals", detail);
                record.add("detail", info);
                record.addProperty("talkSeconds", (end(channel) - num(channel, "createdAt")) / 1000);
                record.addProperty("createdById", num(channel, "createdById"));
                record.addProperty("createdAt", num(channel, "createdAt"));
                records.add(record);
            }
            return page(records, call);
        });
    }

    // ---------------------------------------------------------------- video broadcasts

    private void registerVideo() {
        server.on("PUT", "agora/broadcast/create", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            return inviteBody(newChannel(me, 2, str(body, "device")), me, body);
        });
        server.on("PUT", "agora/broadcast/invite", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonObject channel = channel(str(body, "channelId"));
            requireMember(channel, me);
            return inviteBody(channel, me, body);
        });
        server.on("GET", "agora/broadcast/broadcast_list", call -> {
            JsonObject me = call.requireUser();
            JsonArray records = new JsonArray();
            for (JsonObject channel : channelsOf(me, 2)) {
                JsonObject info = broadcast(channel);
                info.add("currentUser", principal(principalOf(channel, me)));
                records.add(info);
            }
            return page(records, call);
        });
        server.on("GET", "agora/broadcast/hand_up/list", call -> {
            call.requireUser();
            JsonObject channel = channel(call.query("channelId"));
            JsonArray hands = new JsonArray();
            for (JsonObject p : server.findAll("agoraPrincipals", "channelId", str(channel, "id"))) {
                if (p.has("handUp") && p.get("handUp").getAsBoolean()) {
                    hands.add(num(p, "principalId"));
                }
            }
            JsonObject info = new JsonObject();
            info.addProperty("channelId", str(channel, "id"));
            info.add("handUpList", hands);
            return info;
        });
        // A member of the audience raises (handUp=true) or lowers his hand; the host and he are told.
        server.on("GET", "agora/broadcast/hand_up", call -> {
            JsonObject me = call.requireUser();
            JsonObject channel = channel(call.query("channelId"));
            JsonObject p = principalOf(channel, me);
            if (p == null || num(p, "type") != 1 || num(p, "status") != 3) {
                throw new StandInServer.Fail("1", "只有观众可以举手");
            }
            boolean up = "true".equals(call.query("handUp"));
            p.addProperty("handUp", up);
            JsonObject push = videoPush(channel, str(me, "id"));
            pushTo(Collections.singletonList(str(channel, "createdById")), up ? "vchat/broadcast/hand_up" : "vchat/broadcast/hand_down", push);
            return new JsonPrimitive(up);
        });
        server.on("GET", "agora/broadcast/apply_list/{id}", call -> {
            call.requireUser();
            JsonArray list = new JsonArray();
            for (JsonObject p : server.findAll("agoraPrincipals", "channelId", call.path("id"))) {
                if (num(p, "status") == 9) {
                    list.add(principal(p));
                }
            }
            return list;
        });
        server.on("GET", "agora/broadcast/{id}", call -> {
            call.requireUser();
            return broadcast(channel(call.path("id")));
        });
        server.on("PUT", "agora/broadcast/accept", call -> {
            JsonObject channel = channel(call.param("channelId"));
            accept(call.requireUser(), channel, call.param("device"), "vchat/broadcast/accepted");
            return done(channel);
        });
        server.on("PUT", "agora/broadcast/refuse", call -> {
            JsonObject channel = channel(call.param("channelId"));
            refuse(call.requireUser(), channel, "vchat/broadcast/refused");
            return done(channel);
        });
        server.on("PUT", "agora/broadcast/mute", call -> {
            JsonObject channel = channel(call.param("channelId"));
            mute(call, channel, "vchat/broadcast/muted");
            return done(channel);
        });
        server.on("PUT", "agora/broadcast/kick_out", call -> {
            JsonObject channel = channel(call.param("channelId"));
            kickOut(call, channel, "vchat/broadcast/kicked_out");
            return done(channel);
        });
        server.on("PUT", "agora/broadcast/hangout", call -> {
            JsonObject channel = channel(call.param("channelId"));
            hangOut(call.requireUser(), channel, "vchat/broadcast/hangout");
            return done(channel);
        });
        // The host sends the whole guest and audience lists the broadcast is to have (himself left out).
        server.on("PUT", "agora/broadcast/changeRoles", call -> {
            JsonObject me = call.requireUser();
            JsonObject channel = channel(call.param("channelId"));
            requireHost(channel, me);
            JsonObject body = call.json();
            int guests = 0;
            for (JsonElement id : array(body, "guestIds")) {
                guests += setType(channel, id.getAsString(), 0) ? 1 : 0;
            }
            if (guests > 5) {
                throw new StandInServer.Fail("1", "嘉宾最多5人");
            }
            for (JsonElement id : array(body, "audienceIds")) {
                setType(channel, id.getAsString(), 1);
            }
            List<String> everyone = others(channel, me, new ArrayList<String>());
            everyone.add(str(me, "id"));
            pushTo(everyone, "vchat/broadcast/roles_changed", videoPush(channel, str(me, "id")));
            return new JsonPrimitive(str(channel, "id"));
        });
        // Someone who is not (or no longer) in the broadcast asks the host to let him in.
        server.on("PUT", "agora/broadcast/apply", call -> {
            JsonObject me = call.requireUser();
            JsonObject channel = channel(call.param("channelId"));
            if (num(channel, "status") != 3) {
                throw new StandInServer.Fail("1", "会议已结束");
            }
            JsonObject p = principalOf(channel, me);
            if (p != null && num(p, "status") == 7) {
                throw new StandInServer.Fail("1", "你已被主持人移除，无法主动申请加入");
            }
            if (p == null) {
                p = invite(channel, str(me, "id"), 1);
            }
            p.addProperty("status", 9);
            pushTo(Collections.singletonList(str(channel, "createdById")), "vchat/broadcast/apply", videoPush(channel, str(me, "id")));
            return done(channel);
        });
        server.on("PUT", "agora/broadcast/reject_apply", call -> {
            JsonObject channel = channel(call.param("channelId"));
            JsonObject p = applicant(call, channel);
            p.addProperty("status", 6);
            pushTo(Collections.singletonList(str(p, "principalId")), "vchat/broadcast/apply_refused", videoPush(channel, str(p, "principalId")));
            return done(channel);
        });
        server.on("PUT", "agora/broadcast/dispatchToGuest", call -> dispatch(call, 0));
        server.on("PUT", "agora/broadcast/dispatchToAudience", call -> dispatch(call, 1));
        server.on("PUT", "agora/broadcast/refuse_hand_up", call -> {
            JsonObject me = call.requireUser();
            JsonObject channel = channel(call.param("channelId"));
            requireHost(channel, me);
            JsonObject p = principalOf(channel, server.find("users", "id", call.param("principalId")));
            if (p == null) {
                throw new StandInServer.Fail("1", "无此观众");
            }
            p.addProperty("handUp", false);
            log(channel, Collections.singletonList(str(p, "principalId")), 11);
            pushTo(Collections.singletonList(str(p, "principalId")), "vchat/broadcast/hand_down", videoPush(channel, str(p, "principalId")));
            return videoPush(channel, str(p, "principalId"));
        });
    }

    private Object dispatch(StandInServer.Call call, int type) {
        JsonObject channel = channel(call.param("channelId"));
        JsonObject p = applicant(call, channel);
        p.addProperty("type", type);
        p.addProperty("status", 1);
        JsonObject push = videoPush(channel, str(p, "principalId"));
        push.add(type == 0 ? "guestIds" : "audienceIds", ids(Collections.singletonList(str(p, "principalId"))));
        pushTo(Collections.singletonList(str(p, "principalId")), "vchat/broadcast/dispatch", push);
        return new JsonPrimitive(str(channel, "id"));
    }

    private JsonObject applicant(StandInServer.Call call, JsonObject channel) {
        requireHost(channel, call.requireUser());
        JsonObject p = principalOf(channel, server.find("users", "id", call.param("principalId")));
        if (p == null || num(p, "status") != 9) {
            throw new StandInServer.Fail("1", "申请已处理");
        }
        return p;
    }

    private List<String> inviteAll(JsonObject channel, JsonObject me, JsonArray ids, int type) {
        List<String> invited = new ArrayList<>();
        for (JsonElement id : ids) {
            if (!id.getAsString().equals(str(me, "id")) && server.find("users", "id", id.getAsString()) != null) {
                invite(channel, id.getAsString(), type);
                invited.add(id.getAsString());
            }
        }
        log(channel, invited, 9);
        return invited;
    }

    private void announce(JsonObject channel, JsonObject me, List<String> guests, List<String> audience) {
        JsonObject push = videoPush(channel, str(me, "id"));
        push.add("guestIds", ids(guests));
        push.add("audienceIds", ids(audience));
        List<String> invited = new ArrayList<>(guests);
        invited.addAll(audience);
        pushTo(invited, "vchat/broadcast/invited", push);
        pushTo(others(channel, me, invited), "vchat/broadcast/invited", push);
    }

    private boolean setType(JsonObject channel, String userId, int type) {
        JsonObject p = principalOf(channel, server.find("users", "id", userId));
        if (p == null || userId.equals(str(channel, "createdById"))) {
            return false;
        }
        long old = num(p, "type");
        if (old == 1 && type == 0 && p.has("handUp") && p.get("handUp").getAsBoolean()) {
            pushTo(Collections.singletonList(userId), "vchat/broadcast/hand_agreed", videoPush(channel, userId));
        }
        p.addProperty("type", type);
        p.addProperty("handUp", false);
        if (old != type && num(p, "status") == 3) {
            log(channel, Collections.singletonList(userId), type == 0 ? 8 : 7);
        }
        return true;
    }

    private JsonObject broadcast(JsonObject channel) {
        JsonObject info = new JsonObject();
        info.add("broadcastInfo", channelPrincipal(channel));
        JsonArray guest = new JsonArray();
        JsonArray audience = new JsonArray();
        for (JsonObject p : server.findAll("agoraPrincipals", "channelId", str(channel, "id"))) {
            if (str(p, "principalId").equals(str(channel, "createdById"))) {
                info.add("creator", principal(p));
            } else {
                (num(p, "type") == 0 ? guest : audience).add(principal(p));
            }
        }
        info.add("guest", guest);
        info.add("audience", audience);
        return info;
    }

    /**
     * Invites the body's guests and audience to the broadcast and tells them.
     */
    private JsonObject inviteBody(JsonObject channel, JsonObject me, JsonObject body) {
        List<String> guests = inviteAll(channel, me, array(body, "guestIds"), 0);
        List<String> audience = inviteAll(channel, me, array(body, "audienceIds"), 1);
        announce(channel, me, guests, audience);
        return done(channel);
    }

    private JsonObject done(JsonObject channel) {
        JsonObject data = new JsonObject();
        data.addProperty("channelId", str(channel, "id"));
        return answer(data);
    }

    private JsonObject videoPush(JsonObject channel, String principalId) {
        JsonObject push = new JsonObject();
        push.addProperty("channelId", str(channel, "id"));
        push.addProperty("principalId", Long.parseLong(principalId));
        push.addProperty("channelCreator", num(channel, "createdById"));
        return push;
    }

    // ---------------------------------------------------------------- shared by both kinds

    private JsonObject newChannel(JsonObject me, int type, String device) {
        requireCalls(me);
        if (num(status(str(me, "id")), "status") != 0) {
            throw new StandInServer.Fail("1", "你正在其他会议中");
        }
        long now = System.currentTimeMillis();
        JsonObject channel = new JsonObject();
        channel.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        channel.addProperty("orgId", str(me, "orgId"));
        channel.addProperty("type", type);
        channel.addProperty("createdById", Long.parseLong(str(me, "id")));
        channel.addProperty("createdAt", now);
        channel.addProperty("status", 3);
        server.insert("agoraChannels", channel);
        JsonObject creator = invite(channel, str(me, "id"), 0);
        creator.addProperty("status", 3);
        creator.addProperty("start", now);
        creator.addProperty("device", device);
        log(channel, Collections.singletonList(str(me, "id")), 0);
        return channel;
    }

    /**
     * The refusal, as for a feature not bought, unless the member's company has calls switched
     * on (agoraEnabled, which a purchase sets).
     */
    private void requireCalls(JsonObject me) {
        JsonObject org = server.find("orgs", "id", str(me, "orgId"));
        if (org == null || !org.has("agoraEnabled") || !org.get("agoraEnabled").getAsBoolean()) {
            throw new StandInServer.Fail("403", CoreRoutes.CALLS_NOT_BOUGHT);
        }
    }

    /**
     * Puts the user into the channel as invited (a re-invite of someone who left or refused
     * invites him again).
     */
    private JsonObject invite(JsonObject channel, String userId, int type) {
        JsonObject p = principalOf(channel, server.find("users", "id", userId));
        if (p == null) {
            p = new JsonObject();
            p.addProperty("channelId", str(channel, "id"));
            p.addProperty("principalId", Long.parseLong(userId));
            p.addProperty("createdById", num(channel, "createdById"));
            p.addProperty("createdAt", num(channel, "createdAt"));
            server.table("agoraPrincipals").add(p);
        }
        if (num(p, "status") != 3) {
            p.addProperty("status", 1);
        }
        p.addProperty("type", type);
        return p;
    }

    private JsonObject accept(JsonObject me, JsonObject channel, String device, String action) {
        requireCalls(me);
        JsonObject p = principalOf(channel, me);
        if (num(channel, "status") != 3) {
            throw new StandInServer.Fail("1", "会议已结束");
        }
        if (p == null || num(p, "status") == 7) {
            throw new StandInServer.Fail("1", "你已被主持人移出会议");
        }
        JsonObject busy = status(str(me, "id"));
        if (num(busy, "status") == 3 && !str(channel, "id").equals(str(busy, "channelId"))) {
            throw new StandInServer.Fail("1", "你正在其他会议中");
        }
        p.addProperty("status", 3);
        p.addProperty("start", System.currentTimeMillis());
        p.addProperty("device", device);
        log(channel, Collections.singletonList(str(me, "id")), 1);
        pushTo(others(channel, me, new ArrayList<String>()), action, videoPush(channel, str(me, "id")));
        return null;
    }

    private JsonObject refuse(JsonObject me, JsonObject channel, String action) {
        JsonObject p = principalOf(channel, me);
        if (p == null || num(p, "status") != 1) {
            throw new StandInServer.Fail("1", "邀请已失效");
        }
        p.addProperty("status", 2);
        log(channel, Collections.singletonList(str(me, "id")), 2);
        JsonObject push = videoPush(channel, str(me, "id"));
        push.addProperty("sessionId", str(channel, "id"));
        pushTo(others(channel, me, new ArrayList<String>()), action, push);
        return null;
    }

    private JsonObject mute(StandInServer.Call call, JsonObject channel, String action) {
        requireHost(channel, call.requireUser());
        List<String> targets = new ArrayList<>();
        for (JsonElement id : array(call.json(), "targetIds")) {
            targets.add(id.getAsString());
        }
        JsonObject push = targetsPush(channel, targets);
        pushTo(targets, action, push);
        return null;
    }

    private JsonObject targetsPush(JsonObject channel, List<String> targets) {
        JsonObject push = new JsonObject();
        push.addProperty("sessionId", str(channel, "id"));
        push.addProperty("channelId", str(channel, "id"));
        push.add("targetIds", ids(targets));
        return push;
    }

    private JsonObject kickOut(StandInServer.Call call, JsonObject channel, String action) {
        JsonObject me = call.requireUser();
        List<String> targets = new ArrayList<>();
        for (JsonElement id : array(call.json(), "targetIds")) {
            JsonObject p = principalOf(channel, server.find("users", "id", id.getAsString()));
            boolean unanswered = p != null && num(p, "status") == 1;
            // Anyone may end the ringing of an invitee that does not answer; only the host removes.
            if (!unanswered) {
                requireHost(channel, me);
            }
            if (p != null) {
                p.addProperty("status", unanswered ? 8 : 7);
                p.addProperty("over", System.currentTimeMillis());
                targets.add(id.getAsString());
            }
        }
        log(channel, targets, 5);
        JsonObject push = targetsPush(channel, targets);
        pushTo(targets, action, push);
        pushTo(others(channel, me, targets), action, push);
        return null;
    }

    /**
     * A member leaves; when the host leaves the conference ends for everyone.
     */
    private JsonObject hangOut(JsonObject me, JsonObject channel, String action) {
        JsonObject p = principalOf(channel, me);
        if (p == null) {
            throw new StandInServer.Fail("1", "你不在会议中");
        }
        long now = System.currentTimeMillis();
        boolean host = str(me, "id").equals(str(channel, "createdById"));
        if (num(p, "status") == 3) {
            p.addProperty("status", host ? 4 : 6);
            p.addProperty("over", now);
            log(channel, Collections.singletonList(str(me, "id")), host ? 4 : 3);
            pushTo(others(channel, me, new ArrayList<String>()), action, videoPush(channel, str(me, "id")));
        }
        if (host && num(channel, "status") == 3) {
            channel.addProperty("status", 4);
            channel.addProperty("over", now);
            for (JsonObject other : server.findAll("agoraPrincipals", "channelId", str(channel, "id"))) {
                if (num(other, "status") == 1 || num(other, "status") == 9) {
                    other.addProperty("status", 8);
                } else if (num(other, "status") == 3) {
                    other.addProperty("status", 6);
                    other.addProperty("over", now);
                }
            }
        }
        return null;
    }

    private JsonObject channel(String id) {
        return server.findById("agoraChannels", id, "1", "会议不存在");
    }

    private JsonObject principalOf(JsonObject channel, JsonObject user) {
        for (JsonObject p : server.findAll("agoraPrincipals", "channelId", str(channel, "id"))) {
            if (user != null && str(p, "principalId").equals(str(user, "id"))) {
                return p;
            }
        }
        return null;
    }

    private void requireMember(JsonObject channel, JsonObject me) {
        JsonObject p = principalOf(channel, me);
        if (p == null || num(p, "status") != 3 || num(channel, "status") != 3) {
            throw new StandInServer.Fail("1", "你不在会议中");
        }
    }

    private void requireHost(JsonObject channel, JsonObject me) {
        StandInServer.requireBy(me, channel, "createdById", "1", "只有主持人可以操作");
    }

    private List<JsonObject> members(JsonObject channel, int status) {
        List<JsonObject> members = new ArrayList<>();
        for (JsonObject p : server.findAll("agoraPrincipals", "channelId", str(channel, "id"))) {
            if (num(p, "status") == status) {
                members.add(p);
            }
        }
        return members;
    }

    /**
     * The members in the call other than the caller and the users named.
     */
    private List<String> others(JsonObject channel, JsonObject me, List<String> except) {
        List<String> others = new ArrayList<>();
        for (JsonObject p : members(channel, 3)) {
            String id = str(p, "principalId");
            if (!id.equals(str(me, "id")) && !except.contains(id)) {
                others.add(id);
            }
        }
        return others;
    }

    private List<JsonObject> channelsOf(JsonObject me, int type) {
        List<JsonObject> channels = new ArrayList<>();
        for (JsonObject p : server.findAll("agoraPrincipals", "principalId", str(me, "id"))) {
            JsonObject channel = server.find("agoraChannels", "id", str(p, "channelId"));
            if (num(channel, "type") == type) {
                channels.add(0, channel);
            }
        }
        return channels;
    }

    private void log(JsonObject channel, List<String> userIds, int type) {
        for (String id : userIds) {
            JsonObject log = new JsonObject();
            log.addProperty("channelId", str(channel, "id"));
            log.addProperty("userId", Long.parseLong(id));
            log.addProperty("logType", type);
            log.addProperty("createAt", System.currentTimeMillis());
            server.table("agoraLogs").add(log);
        }
    }

    private void pushTo(List<String> userIds, String action, JsonObject content) {
        for (String id : userIds) {
            JsonObject push = new JsonObject();
            push.addProperty("userId", id);
            push.addProperty("action", action);
            push.add("content", content.deepCopy());
            server.table("agoraPushes").add(push);
            server.mqtt().push(id, action, content);
        }
    }

    /**
     * The pushes sent to the user since the last call, as {"action", "content"} MQTT payloads.
     */
    public synchronized List<String> takePushes(String userId) {
        List<String> payloads = new ArrayList<>();
        for (JsonObject push : server.findAll("agoraPushes", "userId", userId)) {
            JsonObject payload = new JsonObject();
            payload.add("action", push.get("action"));
            payload.add("content", push.get("content"));
            payloads.add(payload.toString());
            server.table("agoraPushes").remove(push);
        }
        return payloads;
    }

    private JsonObject channelPrincipal(JsonObject channel) {
        JsonObject p = new JsonObject();
        p.addProperty("channelId", str(channel, "id"));
        p.addProperty("principalId", num(channel, "createdById"));
        p.addProperty("status", num(channel, "status"));
        p.addProperty("type", num(channel, "type"));
        p.addProperty("start", num(channel, "createdAt"));
        p.addProperty("over", end(channel));
        p.addProperty("createdById", num(channel, "createdById"));
        p.addProperty("createdAt", num(channel, "createdAt"));
        return p;
    }

    private static JsonObject principal(JsonObject row) {
        JsonObject p = new JsonObject();
        if (row == null) {
            return p;
        }
        for (String key : new String[]{"channelId", "principalId", "status", "type", "start", "over", "createdById", "createdAt"}) {
            if (row.has(key)) {
                p.add(key, row.get(key));
            }
        }
        return p;
    }

    private static long end(JsonObject channel) {
        return channel.has("over") ? channel.get("over").getAsLong() : System.currentTimeMillis();
    }

    private static JsonArray page(JsonArray all, StandInServer.Call call) {
        int offset = call.query("offset") == null ? 0 : Integer.parseInt(call.query("offset"));
        int limit = call.query("limit") == null ? 20 : Integer.parseInt(call.query("limit"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    static JsonArray ids(List<?> ids) {
        JsonArray array = new JsonArray();
        for (Object id : ids) {
            array.add(Long.parseLong(id instanceof JsonObject ? str((JsonObject) id, "principalId") : id.toString()));
        }
        return array;
    }

    static JsonArray array(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    static long num(JsonObject row, String key) {
        String value = str(row, key);
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(value);
        }
    }

    // ---------------------------------------------------------------- video meetings (meeting SDK)

    /**
     * meetings {id (the meeting's uuid), code, name, orgId, appointmentId, roomid, masterUserId,
     * masterMemberUUID, status (1 going on, 2 finished)}; meetingMembers {meetingId, memberUUID,
     * userId, displayName, token, online, mute, vmute, published, removed} (flags 0 or 1).
     */
    private void registerMeetings() {
        // The meeting page of the web app books a meeting; its booker is the host.
        server.on("POST", "aliyuncvc/meeting/create", call -> {
            JsonObject me = call.requireUser();
            JsonObject meeting = new JsonObject();
            meeting.addProperty("id", UUID.randomUUID().toString());
            meeting.addProperty("code", String.valueOf(10000000 + Math.abs(str(meeting, "id").hashCode() % 90000000)));
            meeting.addProperty("name", call.param("meetingName"));
            meeting.addProperty("orgId", str(me, "orgId"));
            meeting.addProperty("appointmentId", 500000L + server.table("meetings").size());
            meeting.addProperty("roomid", 9000 + server.table("meetings").size());
            meeting.addProperty("masterUserId", str(me, "id"));
            meeting.addProperty("status", 1);
            server.table("meetings").add(meeting);
            meeting.addProperty("masterMemberUUID", str(member(meeting, me), "memberUUID"));
            JsonObject data = new JsonObject();
            data.addProperty("meetingId", str(meeting, "id"));
            data.addProperty("meetingCode", str(meeting, "code"));
            return answer(data);
        });
        // AlMeetingManager.joinMeeting: the member's credentials for the meeting SDK.
        server.on("POST", "aliyuncvc/meeting/join", call -> {
            JsonObject me = call.requireUser();
            JsonObject meeting = server.findInOrg("meetings", call.param("meetingId"), me, "1", "会议不存在");
            if (num(meeting, "status") != 1) {
                throw new StandInServer.Fail("1", "会议已结束");
            }
            JsonObject member = member(meeting, me);
            JsonObject info = new JsonObject();
            info.addProperty("meetingCode", str(meeting, "code"));
            info.addProperty("memberUUID", str(member, "memberUUID"));
            info.addProperty("clientAppId", "oa-android");
            info.addProperty("meetingUUID", str(meeting, "id"));
            info.addProperty("meetingAppId", "oa-meeting");
            info.addProperty("meetingToken", str(member, "token"));
            info.addProperty("meetingDomain", socket().domain());
            return answer(info);
        });
    }

    private static JsonObject answer(JsonObject data) {
        JsonObject response = new JsonObject();
        response.addProperty("responseCode", 200);
        response.add("data", data);
        return response;
    }

    /**
     * The user's member entry of the meeting, made on his first join.
     */
    private JsonObject member(JsonObject meeting, JsonObject user) {
        for (JsonObject member : server.findAll("meetingMembers", "meetingId", str(meeting, "id"))) {
            if (str(user, "id").equals(str(member, "userId"))) {
                member.addProperty("removed", 0);
                return member;
            }
        }
        JsonObject member = new JsonObject();
        member.addProperty("meetingId", str(meeting, "id"));
        member.addProperty("memberUUID", UUID.randomUUID().toString());
        member.addProperty("userId", str(user, "id"));
        member.addProperty("displayName", str(user, "fullname"));
        member.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        for (String flag : new String[]{"online", "mute", "vmute", "published", "removed"}) {
            member.addProperty(flag, 0);
        }
        server.table("meetingMembers").add(member);
        return member;
    }

    /**
     * The WebSocket endpoints of the meetings, listening from the first join on.
     */
    public synchronized MeetingSocket socket() {
        if (socket == null) {
            socket = new MeetingSocket(server);
        }
        return socket;
    }

    /**
     * The two WebSocket endpoints of the meeting service on one port of 127.0.0.1 (a small
     * RFC 6455 server: text frames, ping and close):
     * <ul>
     * <li>/aliyunmeeting/websocket/channelwithauth, the meeting channel: requests {requestId,
     * memberUuid, extra, body:{topic, msgType, content}} get {requestId, responseCode, data}; a
     * frame without body is a heartbeat. Status events go out as {requestId, responseCode:200,
     * data:"{\"body\":{eventId, ...}}"} with a requestId of their own: 1 a member's device
     * online, 2 offline, 3 audio mute, 9 video mute, 10 a member hung up by the host, 20 members
     * added, 21 members removed, 22 the member list, 25 the meeting finished.</li>
     * <li>/media, the media signalling of each member's peer connection: {topic:"ws_meeting",
     * messageType:"register", body:{memberUuid, token}} gets {topic:"ws_meeting",
     * responseCode:200, body:{sid}}; {topic:"media", messageType, requestId, sid, body} frames:
     * invite (publish), subscribe and unsubscribe (streams) and modify get an answer
     * description from this end, hangup unpublishes; streams_add and streams_remove tell the
     * others. No media flows: the answer names the subscribed streams and loopback ICE.</li>
     * </ul>
     * It closes itself once the stand-in's HTTP port no longer answers.
     */
    public static class MeetingSocket {
        private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

        private final StandInServer server;
        private final java.net.ServerSocket listener;
        private final List<Peer> peers = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** Every frame a client sent, as text, for tests to look at. */
        public final List<String> received = new java.util.concurrent.CopyOnWriteArrayList<>();

        MeetingSocket(StandInServer server) {
            this.server = server;
            try {
                listener = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
                listener.setSoTimeout(1000);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            Thread accept = new Thread(this::acceptLoop, "meeting-socket");
            accept.setDaemon(true);
            accept.start();
        }

        /** host:port of the meeting service, as the join answer names it. */
        public String domain() {
            return "127.0.0.1:" + listener.getLocalPort();
        }

        private void acceptLoop() {
            int httpPort = java.net.URI.create(server.url()).getPort();
            while (!listener.isClosed()) {
                try {
                    java.net.Socket socket = listener.accept();
                    Thread thread = new Thread(() -> serve(socket), "meeting-socket-peer");
                    thread.setDaemon(true);
                    thread.start();
                } catch (java.net.SocketTimeoutException e) {
                    try (java.net.Socket probe = new java.net.Socket(java.net.InetAddress.getLoopbackAddress(), httpPort)) {
                        probe.getPort();
                    } catch (java.io.IOException gone) {
                        close();
                    }
                } catch (java.io.IOException e) {
                    close();
                }
            }
        }

        public void close() {
            try {
                listener.close();
            } catch (java.io.IOException e) {
                // closed already
            }
            for (Peer peer : peers) {
                peer.close();
            }
        }

        /** One WebSocket connection: the meeting channel or the media signalling of a member. */
        class Peer {
            final java.net.Socket socket;
            final boolean media;
            JsonObject member;
            String sid;
            final List<String> subscribed = new ArrayList<>();

            Peer(java.net.Socket socket, boolean media) {
                this.socket = socket;
                this.media = media;
            }

            synchronized void send(JsonObject frame) {
                byte[] payload = frame.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
                try {
                    java.io.OutputStream out = socket.getOutputStream();
                    out.write(0x81);
                    if (payload.length < 126) {
                        out.write(payload.length);
                    } else if (payload.length < 65536) {
                        out.write(126);
                        out.write(payload.length >> 8);
                        out.write(payload.length & 0xff);
                    } else {
                        out.write(127);
                        for (int i = 7; i >= 0; i--) {
                            out.write((int) ((long) payload.length >> (8 * i)) & 0xff);
                        }
                    }
                    out.write(payload);
                    out.flush();
                } catch (java.io.IOException e) {
                    close();
                }
            }

            synchronized void control(int opcode, byte[] payload) {
                try {
                    java.io.OutputStream out = socket.getOutputStream();
                    out.write(0x80 | opcode);
                    out.write(payload.length);
                    out.write(payload);
                    out.flush();
                } catch (java.io.IOException e) {
                    close();
                }
            }

            void close() {
                try {
                    socket.close();
                } catch (java.io.IOException e) {
                    // closed already
                }
            }
        }

        private void serve(java.net.Socket socket) {
            Peer peer = null;
            try {
                java.io.DataInputStream in = new java.io.DataInputStream(new java.io.BufferedInputStream(socket.getInputStream()));
                String requestLine = line(in);
                String key = null;
                for (String header = line(in); !header.isEmpty(); header = line(in)) {
                    int colon = header.indexOf(':');
                    if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
                        key = header.substring(colon + 1).trim();
                    }
                }
                String path = requestLine.split(" ")[1];
                boolean media = path.startsWith("/media");
                // This handshake checks only the path and the presence of Sec-WebSocket-Key. RFC
                // 6455 also has a server require a GET request, Upgrade and Connection headers and
                // Sec-WebSocket-Version 13, and none of those are checked here.
                if (key == null || !(media || path.startsWith("/aliyunmeeting/websocket/channelwithauth"))) {
                    socket.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
                    socket.close();
                    return;
                }
                String accept = java.util.Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-1")
                        .digest((key + GUID).getBytes(java.nio.charset.StandardCharsets.US_ASCII)));
                socket.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(java.nio.charset.StandardCharsets.US_ASCII));
                socket.getOutputStream().flush();
                peer = new Peer(socket, media);
                peers.add(peer);
                java.io.ByteArrayOutputStream message = new java.io.ByteArrayOutputStream();
                while (true) {
                    int first = in.readUnsignedByte();
                    int second = in.readUnsignedByte();
                    int opcode = first & 0x0f;
                    long length = second & 0x7f;
                    if (length == 126) {
                        length = in.readUnsignedShort();
                    } else if (length == 127) {
                        length = in.readLong();
                    }
                    byte[] mask = new byte[4];
                    // A frame without the mask bit is still read and treated as text. RFC 6455 has
                    // a server close the connection when a client frame is unmasked, so this stub
                    // accepts frames a conforming server would refuse.
                    if ((second & 0x80) != 0) {
                        in.readFully(mask);
                    }
                    byte[] payload = new byte[(int) length];
                    in.readFully(payload);
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] ^= mask[i % 4];
                    }
                    // Text frames and continuation frames (opcodes 1 and 0) are collected into
                    // messages. A binary frame (opcode 2) is read and then dropped without any
                    // reply. A standard WebSocket endpoint delivers binary frames as messages.
                    if (opcode == 8) {
                        peer.control(8, payload.length >= 2 ? java.util.Arrays.copyOf(payload, 2) : new byte[0]);
                        break;
                    } else if (opcode == 9) {
                        peer.control(10, payload);
                    } else if (opcode == 0 || opcode == 1) {
                        message.write(payload);
                        if ((first & 0x80) != 0) {
                            String text = new String(message.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
                            message.reset();
                            received.add(text);
                            JsonObject frame = new JsonParser().parse(text).getAsJsonObject();
                            synchronized (server) {
                                if (media) {
                                    onMedia(peer, frame);
                                } else {
                                    onChannel(peer, frame);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // the client went away
            } finally {
                if (peer != null) {
                    peers.remove(peer);
                    peer.close();
                    synchronized (server) {
                        left(peer);
                    }
                }
            }
        }

        private static String line(java.io.DataInputStream in) throws java.io.IOException {
            StringBuilder line = new StringBuilder();
            for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
                if (c != '\r') {
                    line.append((char) c);
                }
            }
            return line.toString();
        }

        // ------------------------------------------------------------ the meeting channel

        private void onChannel(Peer peer, JsonObject frame) {
            JsonObject body = frame.has("body") && frame.get("body").isJsonObject() ? frame.getAsJsonObject("body") : null;
            if (body == null) {
                return;
            }
            String requestId = str(frame, "requestId");
            String type = str(body, "msgType");
            JsonObject content = body.has("content") && body.get("content").isJsonObject() ? body.getAsJsonObject("content") : new JsonObject();
            if ("register".equals(type)) {
                JsonObject member = byToken(str(content, "token") != null ? str(content, "token") : str(content, "key"));
                if (member == null || num(member, "removed") == 1) {
                    reply(peer, requestId, 401, "invalid token", null);
                    return;
                }
                boolean first = peer.member == null;
                peer.member = member;
                reply(peer, requestId, 200, null, null);
                if (first && num(member, "online") == 0) {
                    member.addProperty("online", 1);
                    JsonObject added = event(20, member);
                    added.add("memberList", memberList(Collections.singletonList(member)));
                    toOthers(peer, added);
                    toOthers(peer, event(1, member));
                }
                return;
            }
            if (peer.member == null) {
                reply(peer, requestId, 401, "not registered", null);
                return;
            }
            JsonObject meeting = server.find("meetings", "id", str(peer.member, "meetingId"));
            JsonObject target = content.has("memberUuid") ? server.find("meetingMembers", "memberUUID", str(content, "memberUuid")) : null;
            boolean host = str(peer.member, "userId").equals(str(meeting, "masterUserId"));
            switch (type) {
                case "memberlist":
                    JsonObject list = event(22, null);
                    list.add("memberList", memberList(present(meeting)));
                    push(peer, list);
                    return;
                case "geticeserverlist":
                    reply(peer, requestId, 200, null, "[]");
                    return;
                case "getclientconfig":
                    JsonObject config = new JsonObject();
                    config.addProperty("mediaSDKConfig", "{\"videoWidth\":640,\"videoHeight\":480,\"videoFps\":15,\"audioSource\":7,\"audioSampleRate\":48000}");
                    reply(peer, requestId, 200, null, config.toString());
                    return;
                case "meetinginfo":
                    reply(peer, requestId, 200, null, meetingInfo(meeting, peer.member).toString());
                    return;
                case "mute":
                case "vmute":
                    if (target == null || !(host || target == peer.member)) {
                        reply(peer, requestId, 403, "only the host mutes others", null);
                        return;
                    }
                    target.addProperty(type, "true".equals(str(content, "status")) ? 1 : 0);
                    reply(peer, requestId, 200, null, null);
                    toAll(meeting, event("mute".equals(type) ? 3 : 9, target));
                    return;
                case "hangup":
                    if (target == null || !host) {
                        reply(peer, requestId, 403, "only the host hangs up others", null);
                        return;
                    }
                    reply(peer, requestId, 200, null, null);
                    toAll(meeting, event(10, target));
                    target.addProperty("removed", 1);
                    return;
                case "hangupall":
                    if (!host) {
                        reply(peer, requestId, 403, "only the host finishes the meeting", null);
                        return;
                    }
                    meeting.addProperty("status", 2);
                    reply(peer, requestId, 200, null, null);
                    toOthers(peer, event(25, peer.member));
                    return;
                default:
                    reply(peer, requestId, 400, "unknown request " + type, null);
            }
        }

        private void reply(Peer peer, String requestId, int code, String message, String data) {
            JsonObject frame = new JsonObject();
            frame.addProperty("requestId", requestId);
            frame.addProperty("responseCode", code);
            if (message != null) {
                frame.addProperty("responseMsg", message);
            }
            if (data != null) {
                frame.addProperty("data", data);
            }
            peer.send(frame);
        }

        private void push(Peer peer, JsonObject event) {
            JsonObject body = new JsonObject();
            body.add("body", event);
            reply(peer, UUID.randomUUID().toString(), 200, null, body.toString());
        }

        private void toOthers(Peer from, JsonObject event) {
            for (Peer peer : peers) {
                if (!peer.media && peer != from && peer.member != null && str(peer.member, "meetingId").equals(str(from.member, "meetingId"))) {
                    push(peer, event);
                }
            }
        }

        private void toAll(JsonObject meeting, JsonObject event) {
            for (Peer peer : peers) {
                if (!peer.media && peer.member != null && str(peer.member, "meetingId").equals(str(meeting, "id"))) {
                    push(peer, event);
                }
            }
        }

        private JsonObject event(int eventId, JsonObject member) {
            JsonObject event = new JsonObject();
            event.addProperty("eventId", eventId);
            if (member != null) {
                event.addProperty("memberUUID", str(member, "memberUUID"));
                event.addProperty("memberSource", "Saturn");
                event.add("callState", callState(member));
            }
            return event;
        }

        private JsonObject callState(JsonObject member) {
            JsonObject state = new JsonObject();
            state.addProperty("online", num(member, "online"));
            state.addProperty("hasVideo", num(member, "vmute") == 1 ? 0 : 1);
            state.addProperty("mute", num(member, "mute"));
            state.addProperty("vmute", num(member, "vmute"));
            state.addProperty("talking", 0);
            state.addProperty("ringing", 0);
            return state;
        }

        private List<JsonObject> present(JsonObject meeting) {
            List<JsonObject> present = new ArrayList<>();
            for (JsonObject member : server.findAll("meetingMembers", "meetingId", str(meeting, "id"))) {
                if (num(member, "online") == 1 && num(member, "removed") == 0) {
                    present.add(member);
                }
            }
            return present;
        }

        private JsonArray memberList(List<JsonObject> members) {
            JsonArray list = new JsonArray();
            for (JsonObject member : members) {
                JsonObject state = new JsonObject();
                state.addProperty("memberUUID", str(member, "memberUUID"));
                state.addProperty("displayName", str(member, "displayName"));
                state.addProperty("memberType", 1);
                state.addProperty("empId", str(member, "userId"));
                state.add("callState", callState(member));
                list.add(state.toString());
            }
            return list;
        }

        private JsonObject meetingInfo(JsonObject meeting, JsonObject member) {
            JsonObject info = new JsonObject();
            info.addProperty("roomid", num(meeting, "roomid"));
            info.addProperty("rtcserverWsUrl", "ws://" + domain() + "/media");
            info.addProperty("masterUserId", str(meeting, "masterUserId"));
            info.addProperty("appointmentId", num(meeting, "appointmentId"));
            info.addProperty("masterMemberUUID", str(meeting, "masterMemberUUID"));
            JsonObject user = new JsonObject();
            user.addProperty("memberUUID", str(member, "memberUUID"));
            user.addProperty("displayName", str(member, "displayName"));
            user.addProperty("userId", Long.parseLong(str(member, "userId")));
            user.addProperty("empId", str(member, "userId"));
            info.add("memberInfo", user);
            info.add("iceServers", new JsonArray());
            info.addProperty("token", str(member, "token"));
            info.addProperty("mcuAppointmentId", 0);
            return info;
        }

        private JsonObject byToken(String token) {
            return token == null ? null : server.find("meetingMembers", "token", token);
        }

        private void left(Peer peer) {
            if (peer.member == null) {
                return;
            }
            if (peer.media) {
                unpublish(peer);
                return;
            }
            for (Peer other : peers) {
                if (!other.media && other.member == peer.member) {
                    return;
                }
            }
            peer.member.addProperty("online", 0);
            JsonObject removed = event(21, peer.member);
            removed.add("memberList", memberList(Collections.singletonList(peer.member)));
            toOthers(peer, event(2, peer.member));
            toOthers(peer, removed);
        }

        // ------------------------------------------------------------ the media signalling

        private void onMedia(Peer peer, JsonObject frame) {
            String type = str(frame, "messageType");
            JsonObject body = frame.has("body") && frame.get("body").isJsonObject() ? frame.getAsJsonObject("body") : new JsonObject();
            if ("ws_meeting".equals(str(frame, "topic")) && "register".equals(type)) {
                JsonObject member = byToken(str(body, "token"));
                JsonObject answer = new JsonObject();
                answer.addProperty("topic", "ws_meeting");
                answer.addProperty("requestId", str(frame, "requestId"));
                if (member == null || !str(member, "memberUUID").equals(str(body, "memberUuid"))) {
                    answer.addProperty("responseCode", 401);
                    answer.addProperty("responseMsg", "invalid token");
                } else {
                    peer.member = member;
                    peer.sid = body.has("sid") ? str(body, "sid") : UUID.randomUUID().toString();
                    answer.addProperty("responseCode", 200);
                    JsonObject sid = new JsonObject();
                    sid.addProperty("sid", peer.sid);
                    answer.add("body", sid);
                }
                peer.send(answer);
                return;
            }
            if (peer.member == null || !"media".equals(str(frame, "topic"))) {
                return;
            }
            JsonObject meeting = server.find("meetings", "id", str(peer.member, "meetingId"));
            switch (type) {
                case "invite":
                case "modify":
                case "subscribe":
                case "unsubscribe":
                    for (JsonElement id : array(body, "streams")) {
                        if ("subscribe".equals(type) && !peer.subscribed.contains(id.getAsString())) {
                            peer.subscribed.add(id.getAsString());
                        } else if ("unsubscribe".equals(type)) {
                            peer.subscribed.remove(id.getAsString());
                        }
                    }
                    JsonObject answer = mediaFrame(type, str(frame, "requestId"));
                    answer.addProperty("responseCode", 200);
                    JsonObject content = new JsonObject();
                    if (str(body, "sdp") != null) {
                        content.addProperty("sdp", answerFor(str(body, "sdp"), peer.subscribed));
                        content.addProperty("type", "answer");
                    }
                    answer.add("body", content);
                    peer.send(answer);
                    if ("invite".equals(type) && num(peer.member, "published") == 0) {
                        peer.member.addProperty("published", 1);
                        JsonArray streams = new JsonArray();
                        for (Peer other : peers) {
                            if (other.media && other != peer && other.member != null && num(other.member, "published") == 1
                                    && str(other.member, "meetingId").equals(str(meeting, "id"))) {
                                streams.add(stream(other.member));
                                JsonObject added = mediaFrame("streams_add", UUID.randomUUID().toString());
                                JsonObject mine = new JsonObject();
                                JsonArray one = new JsonArray();
                                one.add(stream(peer.member));
                                mine.add("streams", one);
                                added.add("body", mine);
                                other.send(added);
                            }
                        }
                        if (streams.size() > 0) {
                            JsonObject added = mediaFrame("streams_add", UUID.randomUUID().toString());
                            JsonObject all = new JsonObject();
                            all.add("streams", streams);
                            added.add("body", all);
                            peer.send(added);
                        }
                    }
                    return;
                case "hangup":
                    unpublish(peer);
                    return;
                default:
                    // info (candidates) needs no answer
            }
        }

        private void unpublish(Peer peer) {
            if (num(peer.member, "published") == 0) {
                return;
            }
            peer.member.addProperty("published", 0);
            for (Peer other : peers) {
                if (other.media && other != peer && other.member != null && str(other.member, "meetingId").equals(str(peer.member, "meetingId"))) {
                    other.subscribed.remove(str(peer.member, "memberUUID"));
                    JsonObject removed = mediaFrame("streams_remove", UUID.randomUUID().toString());
                    JsonObject body = new JsonObject();
                    body.addProperty("stream", str(peer.member, "memberUUID"));
                    removed.add("body", body);
                    other.send(removed);
                }
            }
        }

        private static JsonObject mediaFrame(String type, String requestId) {
            JsonObject frame = new JsonObject();
            frame.addProperty("topic", "media");
            frame.addProperty("messageType", type);
            frame.addProperty("requestId", requestId);
            return frame;
        }

        private static JsonObject stream(JsonObject member) {
            JsonObject stream = new JsonObject();
            stream.addProperty("id", str(member, "memberUUID"));
            stream.addProperty("mtype", "main");
            stream.addProperty("display", str(member, "displayName"));
            return stream;
        }

        /**
         * The media server's answer to an offer: the offer's media sections, each receiving what
         * the client sends and sending the subscribed streams (named by ssrc msid lines).
         */
        static String answerFor(String offer, List<String> streams) {
            StringBuilder sdp = new StringBuilder("v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
            int ssrc = 10000;
            String kind = null;
            for (String line : offer.split("\r?\n")) {
                if (line.startsWith("a=group:")) {
                    sdp.append(line).append("\r\n");
                } else if (line.startsWith("m=")) {
                    kind = line.substring(2).split(" ")[0];
                    sdp.append(line).append("\r\nc=IN IP4 127.0.0.1\r\na=ice-ufrag:srv0\r\na=ice-pwd:standinmediaserverpasswd\r\na=setup:passive\r\n");
                } else if (kind != null && (line.startsWith("a=mid:") || line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:")
                        || line.startsWith("a=rtcp-fb:") || line.startsWith("a=rtcp-mux") || line.startsWith("a=sctpmap:"))) {
                    sdp.append(line).append("\r\n");
                    if (line.startsWith("a=mid:") && ("audio".equals(kind) || "video".equals(kind))) {
                        sdp.append(streams.isEmpty() ? "a=recvonly\r\n" : "a=sendrecv\r\n");
                        for (String stream : streams) {
                            int id = ssrc++;
                            sdp.append("a=ssrc:").append(id).append(" cname:").append(stream).append("\r\n");
                            sdp.append("a=ssrc:").append(id).append(" msid:").append(stream).append(' ').append(stream).append('_').append(kind).append("\r\n");
                        }
                    }
                }
            }
            return sdp.toString();
        }
    }
}
