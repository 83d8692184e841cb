/*
 * Maps EditorModel to and from a flat JSON object whose keys match the Java field names. Scalars
 * are handled inline. The string lists, the UserMeta lists and creatorInfo go through three
 * adapters taken from Gson once at construction, so nested UserMeta JSON follows whatever adapter
 * Gson holds for that type. Reading skips unknown keys and leaves missing ones at their defaults,
 * and writing omits null fields.
 */
package com.pelvara.app.oa.editor.model;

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

@WbgGsonGenerated
public class EditorModelTypeAdapter extends TypeAdapter<EditorModel> {

    /**
     * This one adapter serves both collatorsInfo and readableUsersInfo.
     */
    private final TypeAdapter<List<UserMeta>> userMetaListAdapter;
    /**
     * This one adapter serves both collators and readableUsers.
     */
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;

    public EditorModelTypeAdapter(Gson gson, TypeToken<EditorModel> typeToken) {
        this.userMetaListAdapter = (TypeAdapter<List<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, UserMeta.class)));
        this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    }


    @Override
    public EditorModel read(JsonReader reader) throws IOException {
        // A JSON null is consumed and returned as a null model, so the surrounding reader stays
        // aligned.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // The model starts from Java defaults: null references and shareType 0, which is
        // SHARED_TYPE_PUBLIC. These values remain for any key the JSON lacks.
        EditorModel model = new EditorModel();
        reader.beginObject();
        while (reader.hasNext()) {
            String nextName = reader.nextName();
            switch (nextName) {
                case "name": {
                    // nextString accepts a string and gives a number in string form. A JSON null
                    // or a nested value here throws IllegalStateException rather than giving null,
                    // and the same holds for every string key.
                    model.name = reader.nextString();
                    break;
                }
                case "tenantId": {
                    model.tenantId = reader.nextString();
                    break;
                }
                case "createdAt": {
                    model.createdAt = reader.nextString();
                    break;
                }
                case "updatedAt": {
                    model.updatedAt = reader.nextString();
                    break;
                }
                case "creatorId": {
                    model.creatorId = reader.nextString();
                    break;
                }
                case "collators": {
                    model.collators = stringListAdapter.read(reader);
                    break;
                }
                case "readableUsers": {
                    model.readableUsers = stringListAdapter.read(reader);
                    break;
                }
                case "type": {
                    model.type = reader.nextString();
                    break;
                }
                case "shareType": {
                    // The value is read as a long and narrowed to int, so 1 gives
                    // SHARED_TYPE_PRIVATE. A fractional number such as 1.5 throws
                    // NumberFormatException.
                    model.shareType = (int) reader.nextLong();
                    break;
                }
                case "fileId": {
                    model.fileId = reader.nextString();
                    break;
                }
                case "creatorInfo": {
                    model.creatorInfo = userMetaAdapter.read(reader);
                    break;
                }
                case "collatorsInfo": {
                    model.collatorsInfo = userMetaListAdapter.read(reader);
                    break;
                }
                case "readableUsersInfo": {
                    model.readableUsersInfo = userMetaListAdapter.read(reader);
                    break;
                }
                default: {
                    // skipValue consumes a whole value, nested arrays and objects included. A
                    // repeated known key is simply assigned again, so its last occurrence wins.
                    reader.skipValue();
                }
            }
        }
        // This needs the closing brace and leaves the reader just past the object.
        reader.endObject();
        return model;
    }

    @Override
    public void write(JsonWriter out, EditorModel value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // Null strings are left out instead of written as JSON null. On reading they stay at null
        // anyway, so a round trip keeps them.
        if (value.name != null) {
            out.name("name");
            out.value(value.name);
        }
        if (value.tenantId != null) {
            out.name("tenantId");
            out.value(value.tenantId);
        }
        if (value.createdAt != null) {
            out.name("createdAt");
            out.value(value.createdAt);
        }
        if (value.updatedAt != null) {
            out.name("updatedAt");
            out.value(value.updatedAt);
        }
        if (value.creatorId != null) {
            out.name("creatorId");
            out.value(value.creatorId);
        }
        if (value.collators != null) {
            out.name("collators");
            stringListAdapter.write(out, value.collators);
        }
        if (value.readableUsers != null) {
            out.name("readableUsers");
            stringListAdapter.write(out, value.readableUsers);
        }
        if (value.type != null) {
            out.name("type");
            out.value(value.type);
        }
        // shareType is always written, because a primitive int has no absent state. A model built
        // without it writes 0.
        out.name("shareType");
        out.value(value.shareType);
        if (value.fileId != null) {
            out.name("fileId");
            out.value(value.fileId);
        }
        // The delegate writes creatorInfo as a nested object in whatever form Gson's UserMeta
        // adapter produces.
        if (value.creatorInfo != null) {
            out.name("creatorInfo");
            userMetaAdapter.write(out, value.creatorInfo);
        }
        if (value.collatorsInfo != null) {
            out.name("collatorsInfo");
            userMetaListAdapter.write(out, value.collatorsInfo);
        }
        if (value.readableUsersInfo != null) {
            out.name("readableUsersInfo");
            userMetaListAdapter.write(out, value.readableUsersInfo);
        }
        out.endObject();
    }
}
