/*
 * Converts AuthorityGroup to and from a JSON object whose keys groups, roles, authorities and
 * groupsInfo each hold a list. The constructor asks Gson once for a list adapter per element type,
 * and read and write hand each field's value to the matching adapter. Fields are set directly
 * rather than through the setters, so reading does not rebuild groupsInfo from groups; both lists
 * are taken as they appear in the JSON.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

/**
 * GSON TypeAdapter for {@linkplain AuthorityGroup}
 */
@WbgGsonGenerated
public class AuthorityGroupTypeAdapter extends TypeAdapter<AuthorityGroup> {
    private final TypeAdapter<List<Integer>> integerListAdapter;
    private final TypeAdapter<List<Long>> longListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<List<UserMeta>> userMetaListAdapter;

    public AuthorityGroupTypeAdapter(Gson gson, TypeToken<AuthorityGroup> type) {

        // Builds the parameterized type List<UserMeta> with no owner type so Gson returns an
        // adapter for that generic list. The cast is unchecked and relies on getAdapter returning
        // an adapter of the requested type.
        userMetaListAdapter = (TypeAdapter<List<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, UserMeta.class)));
        longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        integerListAdapter = (TypeAdapter<List<Integer>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Integer.class)));
        stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
    }

    @Override
    public AuthorityGroup read(JsonReader jsonReader) throws IOException {
        // A JSON null is consumed and yields null rather than an empty AuthorityGroup.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        AuthorityGroup instance = new AuthorityGroup();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            // Keys may come in any order, unknown keys are skipped, and an absent key leaves its
            // field null.
            switch (name) {
                case "groups":
                    instance.groups = longListAdapter.read(jsonReader);
                    break;
                case "roles":
                    instance.roles = stringListAdapter.read(jsonReader);
                    break;
                case "authorities":
                    instance.authorities = integerListAdapter.read(jsonReader);
                    break;
                case "groupsInfo":
                    instance.groupsInfo = userMetaListAdapter.read(jsonReader);
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return instance;
    }

    @Override
    public void write(JsonWriter jsonWriter, AuthorityGroup object) throws IOException {
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        // Null fields are omitted rather than written as null, so reading the output back leaves
        // them null again. Keys are written in the order groups, authorities, groupsInfo, roles.
        if (object.groups != null) {
            jsonWriter.name("groups");
            longListAdapter.write(jsonWriter, object.groups);
        }
        if (object.authorities != null) {
            jsonWriter.name("authorities");
            integerListAdapter.write(jsonWriter, object.authorities);
        }
        if (object.groupsInfo != null) {
            jsonWriter.name("groupsInfo");
            userMetaListAdapter.write(jsonWriter, object.groupsInfo);
        }
        if (object.roles != null) {
            jsonWriter.name("roles");
            stringListAdapter.write(jsonWriter, object.roles);
        }
        jsonWriter.endObject();
    }
}
