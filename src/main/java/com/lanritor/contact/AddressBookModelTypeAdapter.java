/*
 * Converts AddressBookModel to and from a JSON object using Gson streaming calls, one field at a
 * time, with no reflection. The constructor fetches Gson adapters for long arrays, int arrays and
 * long values once, and read and write reuse them. read fills a fresh model from whichever known
 * keys appear, in any order, and skips the rest. write always emits the primitive fields, and
 * emits String and array fields only when they are non-null.
 */
package com.lanritor.contact;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class AddressBookModelTypeAdapter extends TypeAdapter<AddressBookModel> {

    /**
     * Resolved once in the constructor; Gson's adapter for long[] handles the JSON array form of
     * userIds in both directions.
     */
    private final TypeAdapter<long[]> longArrayAdapter;
    private final TypeAdapter<int[]> intArrayAdapter;
    /**
     * Boxed Long adapter used only by write, for id, managerId, joinedAt, parentId and weight;
     * read takes those fields with nextLong instead.
     */
    private final TypeAdapter<Long> longAdapter;

    public AddressBookModelTypeAdapter(Gson gson, TypeToken<AddressBookModel> type) {
        // Looked up here rather than on each call, so every read and write reuses the same
        // delegate instances.
        longArrayAdapter = gson.getAdapter(TypeToken.get(long[].class));
        intArrayAdapter = gson.getAdapter(TypeToken.get(int[].class));
        longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public AddressBookModel read(JsonReader reader) throws IOException {
        // A JSON null at this position yields a null model; nextNull consumes the token so the
        // reader stays aligned for the caller.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // Fields whose keys are absent from the input keep whatever the no-argument constructor
        // gave them.
        AddressBookModel result = new AddressBookModel();
        reader.beginObject();
        // Keys are matched by exact, case-sensitive name; if a key repeats, the later value
        // overwrites the earlier one.
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "id":
                    // Under Gson's reader rules, nextLong also accepts a JSON string that holds an
                    // integer, such as "42".
                    result.id = reader.nextLong();
                    break;
                case "fullname":
                    result.fullname = reader.nextString();
                    break;
                case "avatar":
                    result.avatar = reader.nextString();
                    break;
                case "type":
                    result.type = reader.nextString();
                    break;
                case "status":
                    result.status = reader.nextString();
                    break;
                case "managerId":
                    result.managerId = reader.nextLong();
                    break;
                case "userIds":
                    // Delegated so that the whole JSON array, brackets included, is consumed
                    // before the next key is read.
                    result.userIds = longArrayAdapter.read(reader);
                    break;
                case "roles":
                    result.roles = intArrayAdapter.read(reader);
                    break;
                case "root":
                    // nextBoolean needs a literal true or false; a string such as "true" makes it
                    // throw IllegalStateException.
                    result.root = reader.nextBoolean();
                    break;
                case "mobile":
                    result.mobile = reader.nextString();
                    break;
                case "email":
                    result.email = reader.nextString();
                    break;
                case "jobTitle":
                    result.jobTitle = reader.nextString();
                    break;
                case "qq":
                    result.qq = reader.nextString();
                    break;
                case "sn":
                    result.sn = reader.nextString();
                    break;
                case "birthday":
                    result.birthday = reader.nextString();
                    break;
                case "joinedAt":
                    result.joinedAt = reader.nextLong();
                    break;
                case "introduction":
                    result.introduction = reader.nextString();
                    break;
                case "phone":
                    result.phone = reader.nextString();
                    break;
                case "sex":
                    result.sex = reader.nextString();
                    break;
                case "parentId":
                    result.parentId = reader.nextLong();
                    break;
                case "weight":
                    result.weight = reader.nextLong();
                    break;
                case "hide":
                    result.hide = reader.nextBoolean();
                    break;
                default:
                    // Unknown keys are skipped along with their whole value, nested objects or
                    // arrays included, so extra fields do not break parsing.
                    reader.skipValue();
                    break;
            }
        }
        // Consumes the closing brace so that an enclosing adapter carries on at the right token.
        reader.endObject();
        return result;
    }

    @Override
    public void write(JsonWriter writer, AddressBookModel value) throws IOException {
        // A null model is written as JSON null, the same case read accepts.
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        writer.name("id");
        // Primitive long fields always get a key, so 0 is written as 0 rather than dropped; the
        // boxed adapter receives the autoboxed value.
        longAdapter.write(writer, value.id);
        // Each String or array field is written only when non-null, so a null field produces no
        // key at all rather than a JSON null.
        if (value.fullname != null) {
            writer.name("fullname");
            writer.value(value.fullname);
        }
        if (value.avatar != null) {
            writer.name("avatar");
            writer.value(value.avatar);
        }
        if (value.type != null) {
            writer.name("type");
            writer.value(value.type);
        }
        if (value.status != null) {
            writer.name("status");
            writer.value(value.status);
        }
        writer.name("managerId");
        longAdapter.write(writer, value.managerId);
        if (value.userIds != null) {
            writer.name("userIds");
            longArrayAdapter.write(writer, value.userIds);
        }
        if (value.roles != null) {
            writer.name("roles");
            intArrayAdapter.write(writer, value.roles);
        }
        writer.name("root");
        // Booleans go straight to JsonWriter.value and are always present, false included.
        writer.value(value.root);
        if (value.mobile != null) {
            writer.name("mobile");
            writer.value(value.mobile);
        }
        if (value.email != null) {
            writer.name("email");
            writer.value(value.email);
        }
        if (value.jobTitle != null) {
            writer.name("jobTitle");
            writer.value(value.jobTitle);
        }
        if (value.qq != null) {
            writer.name("qq");
            writer.value(value.qq);
        }
        if (value.sn != null) {
            writer.name("sn");
            writer.value(value.sn);
        }
        if (value.birthday != null) {
            writer.name("birthday");
            writer.value(value.birthday);
        }
        writer.name("joinedAt");
        longAdapter.write(writer, value.joinedAt);
        if (value.introduction != null) {
            writer.name("introduction");
            writer.value(value.introduction);
        }
        if (value.phone != null) {
            writer.name("phone");
            writer.value(value.phone);
        }
        if (value.sex != null) {
            writer.name("sex");
            writer.value(value.sex);
        }
        writer.name("parentId");
        longAdapter.write(writer, value.parentId);
        writer.name("weight");
        longAdapter.write(writer, value.weight);
        writer.name("hide");
        writer.value(value.hide);
        // Keys come out in this fixed order, whatever order read met them in.
        writer.endObject();
    }
}
