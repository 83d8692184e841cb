/*
 * Converts a BaseFileOperationResponse to and from a JSON object with the keys hasDuplicate, to
 * and files. The two scalar fields are read and written as strings. files goes through a
 * List<FilesEntity> adapter fetched from Gson once in the constructor, which in turn uses whatever
 * adapter Gson holds for FilesEntity. Null fields are omitted on write and stay null when their
 * key is missing on read.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

/**
 * GSON TypeAdapter for {@linkplain BaseFileOperationResponse}
 */
@WbgGsonGenerated
public class BaseFileOperationResponseTypeAdapter extends TypeAdapter<BaseFileOperationResponse> {

    private final TypeAdapter<List<BaseFileOperationResponse.FilesEntity>> filesEntityListAdapter;
    public BaseFileOperationResponseTypeAdapter(Gson gson, TypeToken<BaseFileOperationResponse> type) {

        // The parameterized type List<FilesEntity>, built without an owner type, lets Gson supply
        // a list adapter; the cast to the generic type is unchecked.
        filesEntityListAdapter = (TypeAdapter<List<BaseFileOperationResponse.FilesEntity>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, BaseFileOperationResponse.FilesEntity.class)));
    }

    @Override
    public BaseFileOperationResponse read(JsonReader jsonReader) throws IOException {
        // A JSON null yields null rather than an empty response.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        BaseFileOperationResponse instance = new BaseFileOperationResponse();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            switch (name) {
                case "hasDuplicate":
                    // hasDuplicate is read with nextString, which accepts a JSON string or number
                    // but throws on a JSON boolean or null.
                    instance.hasDuplicate = jsonReader.nextString();
                    break;
                case "to":
                    instance.to = jsonReader.nextString();
                    break;
                case "files":
                    instance.files = filesEntityListAdapter.read(jsonReader);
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
    public void write(JsonWriter jsonWriter, BaseFileOperationResponse object) throws IOException {
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        if (object.hasDuplicate != null) {
            jsonWriter.name("hasDuplicate");
            jsonWriter.value(object.hasDuplicate);
        }
        if (object.to != null) {
            jsonWriter.name("to");
            jsonWriter.value(object.to);
        }
        if (object.files != null) {
            jsonWriter.name("files");
            filesEntityListAdapter.write(jsonWriter, object.files);
        }
        jsonWriter.endObject();
    }
}
