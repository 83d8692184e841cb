/*
 * Converts a FilesEntity, which pairs a toMoveOrCopy entry with an exist entry, to and from a JSON
 * object. The constructor asks Gson once for the adapters of the two nested types, and read and
 * write hand each key's value to them. This class handles only the surrounding object, the key
 * matching and the null checks.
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
 * GSON TypeAdapter for {@linkplain BaseFileOperationResponse.FilesEntity FilesEntity}
 */
@WbgGsonGenerated
public class BaseFileOperationResponse$FilesEntityTypeAdapter extends TypeAdapter<BaseFileOperationResponse.FilesEntity> {

    private final TypeAdapter<BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity> toMoveOrCopyEntityAdapter;
    private final TypeAdapter<BaseFileOperationResponse.FilesEntity.ExistEntity> existEntityAdapter;

    public BaseFileOperationResponse$FilesEntityTypeAdapter(Gson gson,
            TypeToken<BaseFileOperationResponse.FilesEntity> type) {

        // getAdapter resolves whichever adapter Gson holds for each type, so the nested format is
        // defined there, not here.
        toMoveOrCopyEntityAdapter = gson.getAdapter(TypeToken.get(BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity.class));
        existEntityAdapter = gson.getAdapter(TypeToken.get(BaseFileOperationResponse.FilesEntity.ExistEntity.class));
    }

    @Override
    public BaseFileOperationResponse.FilesEntity read(JsonReader jsonReader) throws IOException {
        // A JSON null is consumed and returned as null rather than an empty FilesEntity.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        BaseFileOperationResponse.FilesEntity instance = new BaseFileOperationResponse.FilesEntity();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            switch (name) {
                case "toMoveOrCopy":
                    instance.toMoveOrCopy = toMoveOrCopyEntityAdapter.read(jsonReader);
                    break;
                case "exist":
                    instance.exist = existEntityAdapter.read(jsonReader);
                    break;
                default:
                    // Unknown keys are skipped, and a key absent from the JSON leaves its field
                    // null.
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return instance;
    }

    @Override
    public void write(JsonWriter jsonWriter, BaseFileOperationResponse.FilesEntity object) throws IOException {
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        // Null parts are omitted. exist is written before toMoveOrCopy, and read accepts either
        // order.
        if (object.exist != null) {
            jsonWriter.name("exist");
            existEntityAdapter.write(jsonWriter, object.exist);
        }
        if (object.toMoveOrCopy != null) {
            jsonWriter.name("toMoveOrCopy");
            toMoveOrCopyEntityAdapter.write(jsonWriter, object.toMoveOrCopy);
        }
        jsonWriter.endObject();
    }
}
