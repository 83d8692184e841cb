/*
 * Converts CommonFileModel to and from JSON by hand, using Gson's streaming reader and writer.
 * write emits only the non-null fields, each under its field name. read fills a fresh model from
 * the six known keys and skips every other key, so a write followed by a read restores the same
 * fields. The constructor ignores its Gson and type-token arguments. read always produces a plain
 * CommonFileModel, never a LocalFileWrapper.
 */
package com.pelvara.app.oa.core.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class CommonFileModelTypeAdapter extends TypeAdapter<CommonFileModel> {
    public CommonFileModelTypeAdapter(Gson gson, TypeToken<CommonFileModel> type) {
    }

    @Override
    public void write(JsonWriter out, CommonFileModel value) throws IOException {
        // A null model is written as JSON null, and a JSON null is read back as a null model.
        if (value == null) {
            out.nullValue();
        } else {
            out.beginObject();
            // A null field is left out entirely. On read, a missing key leaves the field null, so
            // null values survive a round trip.
            if (value.id != null) {
                out.name("id");
                out.value(value.id);
            }
            if (value.name != null) {
                out.name("name");
                out.value(value.name);
            }
            if (value.type != null) {
                out.name("type");
                out.value(value.type);
            }
            if (value.length != null) {
                out.name("length");
                out.value(value.length);
            }
            if (value.createdAt != null) {
                out.name("createdAt");
                out.value(value.createdAt);
            }
            if (value.url != null) {
                out.name("url");
                out.value(value.url);
            }
            out.endObject();
        }
    }

    @Override
    public CommonFileModel read(JsonReader in) throws IOException {
        CommonFileModel commonFileModel = null;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
        } else {
            // Each known key must hold a string or a number; nextString returns a number in its
            // string form. A JSON null under a known key makes nextString throw.
            commonFileModel = new CommonFileModel();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                switch (name) {
                    case "id":
                        commonFileModel.id = in.nextString();
                        break;
                    case "name":
                        commonFileModel.name = in.nextString();
                        break;
                    case "type":
                        commonFileModel.type = in.nextString();
                        break;
                    case "length":
                        commonFileModel.length = in.nextString();
                        break;
                    case "createdAt":
                        commonFileModel.createdAt = in.nextString();
                        break;
                    case "url":
                        commonFileModel.url = in.nextString();
                        break;
                    default:
                        // Unknown keys are skipped together with any nested value. If a known key
                        // repeats, the last value wins.
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
        }
        return commonFileModel;
    }
}
