/*
 * Converts one invitee entry to and from JSON with Gson's streaming API, so no reflection is used
 * for this type. The constructor fetches the nested UserMeta adapter from the Gson instance once,
 * and both read and write reuse it for the userIdInfo field. Reading accepts the keys in any order
 * and fills a fresh item. Writing emits only the non-null fields, so a round trip keeps absent
 * values absent.
 */
package com.pelvara.app.oa.calendar.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;
import com.pelvara.lib.sdk.convert.Convert;

import java.io.IOException;

@WbgGsonGenerated
public class ScheduleInvited$InvitedItemTypeAdapter extends TypeAdapter<ScheduleInvited.InvitedItem> {
    private final TypeAdapter<UserMeta> userMetaAdapter;

    public ScheduleInvited$InvitedItemTypeAdapter(Gson gson, TypeToken<ScheduleInvited.InvitedItem> typeToken) {
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    }

    @Override
    public ScheduleInvited.InvitedItem read(JsonReader reader) throws IOException {
        // A JSON null yields a null item rather than an empty one, and the null token must be
        // consumed so the reader stays positioned for the caller.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        ScheduleInvited.InvitedItem bean = new ScheduleInvited.InvitedItem();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "userId":
                    bean.userId = Convert.nextStringOrNull(reader);
                    break;
                case "inviteStatus":
                    bean.inviteStatus = Convert.nextStringOrNull(reader);
                    break;
                case "userIdInfo":
                    bean.userIdInfo = this.userMetaAdapter.read(reader);
                    break;
                // Unknown keys are skipped whole, including nested objects or arrays, so extra
                // server fields don't break parsing.
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return bean;
    }

    @Override
    public void write(JsonWriter writer, ScheduleInvited.InvitedItem bean) throws IOException {
        if (bean == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        if (bean.userId != null) {
            writer.name("userId");
            writer.value(bean.userId);
        }
        if (bean.userIdInfo != null) {
            writer.name("userIdInfo");
            this.userMetaAdapter.write(writer, bean.userIdInfo);
        }
        if (bean.inviteStatus != null) {
            writer.name("inviteStatus");
            writer.value(bean.inviteStatus);
        }
        writer.endObject();
    }
}
