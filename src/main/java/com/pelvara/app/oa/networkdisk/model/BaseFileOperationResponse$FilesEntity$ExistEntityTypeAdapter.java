/*
 * Converts an ExistEntity to and from a JSON object with the keys name, length and createdAt. The
 * JsonReader and JsonWriter handle all three fields directly, so the constructor fetches no nested
 * adapters. A JSON null is read as a null entity, and a null entity is written as JSON null.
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
 * GSON TypeAdapter for {@linkplain BaseFileOperationResponse.FilesEntity.ExistEntity ExistEntity}
 */
@WbgGsonGenerated
public class BaseFileOperationResponse$FilesEntity$ExistEntityTypeAdapter
        extends TypeAdapter<BaseFileOperationResponse.FilesEntity.ExistEntity> {

    public BaseFileOperationResponse$FilesEntity$ExistEntityTypeAdapter(Gson gson,
            TypeToken<BaseFileOperationResponse.FilesEntity.ExistEntity> type) {

    }

    @Override
    public BaseFileOperationResponse.FilesEntity.ExistEntity read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        BaseFileOperationResponse.FilesEntity.ExistEntity instance = new BaseFileOperationResponse.FilesEntity.ExistEntity();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            switch (name) {
                case "name":
                    // nextString accepts a JSON string or number but throws on a JSON null or
                    // boolean here.
                    instance.name = jsonReader.nextString();
                    break;
                case "length":
                    // The value is read as a long and narrowed to int, which keeps only the low 32
                    // bits, so 4294967297 becomes 1. A fractional number throws.
                    instance.length = (int) jsonReader.nextLong();
                    break;
                case "createdAt":
                    instance.createdAt = jsonReader.nextString();
                    break;
                default:
                    // Unknown keys are skipped together with their whole value.
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return instance;
    }

    @Override
    public void write(JsonWriter jsonWriter, BaseFileOperationResponse.FilesEntity.ExistEntity object) throws IOException {
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        if (object.name != null) {
            jsonWriter.name("name");
            jsonWriter.value(object.name);
        }
        // length is a primitive, so it is always written, including 0, while null strings are
        // omitted.
        jsonWriter.name("length");
        jsonWriter.value(object.length);
        if (object.createdAt != null) {
            jsonWriter.name("createdAt");
            jsonWriter.value(object.createdAt);
        }
        jsonWriter.endObject();
    }
}
