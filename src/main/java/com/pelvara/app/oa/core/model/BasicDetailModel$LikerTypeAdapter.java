/*
 * Converts BasicDetailModel.Liker to and from a JSON object with the keys id, createdById,
 * createdAt and createdByIdInfo. The three string fields are read and written directly on the
 * stream. The nested user record goes through a UserMeta adapter that is obtained from Gson once,
 * at construction. Keys may arrive in any order and unknown keys are skipped. On output, any null
 * field is omitted.
 */
package com.pelvara.app.oa.core.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class BasicDetailModel$LikerTypeAdapter extends TypeAdapter<BasicDetailModel.Liker> {
    private final TypeAdapter<UserMeta> userMetaAdapter;

    public BasicDetailModel$LikerTypeAdapter(Gson gson, TypeToken<BasicDetailModel.Liker> typeToken) {
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    }

    @Override
    public BasicDetailModel.Liker read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        BasicDetailModel.Liker liker = new BasicDetailModel.Liker();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            final String key = jsonReader.nextName();
            switch(key) {
                case "id":
                    // nextString also accepts a JSON number and returns its text, so "id": 42 is
                    // stored as "42".
                    liker.id = jsonReader.nextString();
                    break;
                case "createdById":
                    liker.createdById = jsonReader.nextString();
                    break;
                case "createdAt":
                    liker.createdAt = jsonReader.nextString();
                    break;
                case "createdByIdInfo":
                    // The nested adapter consumes the whole createdByIdInfo value before the loop
                    // reads the next name.
                    liker.createdByIdInfo = userMetaAdapter.read(jsonReader);
                    break;
                default:
                    // Skipping the entire value, even a nested object or array, keeps unexpected
                    // keys from breaking the loop.
                    jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return liker;
    }

    @Override
    public void write(JsonWriter jsonWriter, BasicDetailModel.Liker liker)
          throws IOException {
        if (liker == null) {
            jsonWriter.nullValue();
            return;
        }
        // Fields are written in a fixed order whatever order they were read in. A round trip may
        // reorder keys but keeps every non-null value.
        jsonWriter.beginObject();
        if (liker.id != null) {
            jsonWriter.name("id");
            jsonWriter.value(liker.id);
        }
        if (liker.createdById != null) {
            jsonWriter.name("createdById");
            jsonWriter.value(liker.createdById);
        }
        if (liker.createdAt != null) {
            jsonWriter.name("createdAt");
            jsonWriter.value(liker.createdAt);
        }
        if (liker.createdByIdInfo != null) {
            jsonWriter.name("createdByIdInfo");
            userMetaAdapter.write(jsonWriter, liker.createdByIdInfo);
        }
        jsonWriter.endObject();
    }
}
