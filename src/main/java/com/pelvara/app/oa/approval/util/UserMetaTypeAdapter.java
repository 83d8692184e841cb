/*
 * Gson adapter that maps UserMeta to and from JSON through four members: id, fullname, avatar and
 * status. When reading, a JSON null gives an empty UserMeta rather than null. Members whose value
 * is null, and any other members, are skipped. When writing, a null UserMeta gives a JSON null;
 * anything else gives an object with the four members.
 */
package com.pelvara.app.oa.approval.util;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;

import java.io.IOException;

/**
 * UserMeta JSON格式转换
 */

public class UserMetaTypeAdapter extends TypeAdapter<UserMeta> {
    @Override
    public UserMeta read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            // Callers always get a non-null UserMeta, even for a JSON null.
            return new UserMeta();
        }
        UserMeta meta = new UserMeta();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                continue;
            }
            if (TextUtils.equals("id", name)) {
                // nextString also accepts numeric tokens, so {"id": 12} gives id "12".
                meta.id = reader.nextString();
            } else if (TextUtils.equals("fullname", name)) {
                meta.fullname = reader.nextString();
            } else if (TextUtils.equals("avatar", name)) {
                meta.avatar = reader.nextString();
            } else if (TextUtils.equals("status", name)) {
                meta.status = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return meta;
    }

    @Override
    public void write(JsonWriter out, UserMeta value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // Each null field goes through JsonWriter.nullValue, which writes null or drops the member
        // depending on the writer's serializeNulls setting.
        out.name("id").value(value.id)
                .name("fullname").value(value.fullname)
                .name("avatar").value(value.avatar)
                .name("status").value(value.status);
        out.endObject();
    }
}
