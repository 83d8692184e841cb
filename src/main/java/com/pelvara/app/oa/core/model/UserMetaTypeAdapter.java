/*
 * Converts UserMeta to and from JSON by hand with Gson's streaming API. write emits each non-null
 * string field under its field name and always emits type as a number. read fills a new UserMeta
 * from the seven known keys and skips the rest. The constructor ignores its arguments. A JSON null
 * maps to a null UserMeta in both directions.
 */
package com.pelvara.app.oa.core.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class UserMetaTypeAdapter extends TypeAdapter<UserMeta> {

    public UserMetaTypeAdapter(Gson gson, TypeToken<UserMeta> token) {

    }

    @Override
    public void write(JsonWriter out, UserMeta value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.beginObject();
            // Null strings are omitted. After reading, a missing key leaves the field null, and
            // for status that makes the status predicates throw.
            if (value.id != null) {
                out.name("id");
                out.value(value.id);
            }
            if (value.fullname != null) {
                out.name("fullname");
                out.value(value.fullname);
            }

            if (value.avatar != null) {
                out.name("avatar");
                out.value(value.avatar);
            }
            if (value.status != null) {
                out.name("status");
                out.value(value.status);
            }

            if (value.tenantId != null) {
                out.name("tenantId");
                out.value(value.tenantId);
            }

            if (value.access != null) {
                out.name("access");
                out.value(value.access);
            }
            // type is a primitive int, so it is always written, even when it is 0 (TYPE_SYSTEM).
            out.name("type");
            out.value(value.type);

            out.endObject();
        }
    }

    @Override
    public UserMeta read(JsonReader in) throws IOException {
        UserMeta userMeta = null;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
        } else {
            // A missing type key leaves type at 0, which is TYPE_SYSTEM.
            userMeta = new UserMeta();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                switch (name) {
                    case "id":
                        // A JSON null under any known string key makes nextString throw. A numeric
                        // value is accepted and stored in its string form, for example status 1
                        // becomes "1".
                        userMeta.id = in.nextString();
                        break;
                    case "fullname":
                        userMeta.fullname = in.nextString();
                        break;
                    case "avatar":
                        userMeta.avatar = in.nextString();
                        break;
                    case "status":
                        userMeta.status = in.nextString();
                        break;
                    case "tenantId":
                        userMeta.tenantId = in.nextString();
                        break;
                    case "access":
                        userMeta.access = in.nextString();
                        break;
                    case "type":
                        // The value is read as a long and narrowed to int; a fractional value
                        // throws.
                        userMeta.type = (int) in.nextLong();
                        break;
                    default:
                        // Unknown keys are skipped together with their nested values. If a key
                        // repeats, the last value wins.
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
        }
        return userMeta;
    }
}
