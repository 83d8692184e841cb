/*
 * Converts a ToMoveOrCopyEntity to and from a JSON object with the keys id, name, length and
 * createdAt. Each field is read and written directly with the JsonReader and JsonWriter. No nested
 * adapters are needed, so the constructor is empty. Fields missing from the JSON keep their
 * defaults: null for the strings and 0 for length.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

/**
 * GSON TypeAdapter for {@linkplain BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity ToMoveOrCopyEntity}
 */
@WbgGsonGenerated
public class BaseFileOperationResponse$FilesEntity$ToMoveOrCopyEntityTypeAdapter
        extends TypeAdapter<BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity> {

    public BaseFileOperationResponse$FilesEntity$ToMoveOrCopyEntityTypeAdapter(Gson gson,
            TypeToken<BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity> type) {

    }

    @Override
    public BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity instance = new BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            switch (name) {
                case "id":
                    // id is read with nextString, which also returns the text of a JSON number, so
                    // a numeric id becomes a string and is written back quoted.
                    instance.id = jsonReader.nextString();
                    break;
                case "name":
                    instance.name = jsonReader.nextString();
                    break;
                case "length":
                    // Narrowing the long to int keeps only its low 32 bits, so a length of
                    // 2147483648 reads as -2147483648.
                    instance.length = (int) jsonReader.nextLong();
                    break;
                case "createdAt":
                    instance.createdAt = jsonReader.nextString();
                    break;
                default:
                    // Skipping consumes the whole value, including any nested objects or arrays.
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return instance;
    }

    @Override
    public void write(JsonWriter jsonWriter, BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity object)
            throws IOException {
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        if (object.id != null) {
            jsonWriter.name("id");
            jsonWriter.value(object.id);
        }
        if (object.name != null) {
            jsonWriter.name("name");
            jsonWriter.value(object.name);
        }
        // Written unconditionally because length is a primitive, while the other three keys appear
        // only when non-null.
        jsonWriter.name("length");
        jsonWriter.value(object.length);
        if (object.createdAt != null) {
            jsonWriter.name("createdAt");
            jsonWriter.value(object.createdAt);
        }
        jsonWriter.endObject();
    }
}
