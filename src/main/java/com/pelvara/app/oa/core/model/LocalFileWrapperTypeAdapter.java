/*
 * Converts LocalFileWrapper to and from JSON with the same six optional string keys as the
 * CommonFileModel adapter, plus mFileFrom. The File itself is never written. read builds the
 * object through the no-arg constructor, so get() returns null afterwards and getPath falls back
 * to the url. The constructor ignores its arguments. As in the other adapter, unknown keys are
 * skipped and a JSON null maps to a null object.
 */
package com.pelvara.app.oa.core.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LocalFileWrapperTypeAdapter extends TypeAdapter<LocalFileWrapper> {
    public LocalFileWrapperTypeAdapter(Gson gson, TypeToken<LocalFileWrapper> token) {
    }

    @Override
    public void write(JsonWriter out, LocalFileWrapper value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.beginObject();
            // Null string fields are omitted, so they stay null after reading.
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
            // mFileFrom is an int and is always written, as a JSON number.
            out.name("mFileFrom");
            out.value(value.mFileFrom);
            out.endObject();
        }
    }

    @Override
    public LocalFileWrapper read(JsonReader in) throws IOException {
        LocalFileWrapper localFileWrapper = null;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
        } else {
            // If the mFileFrom key is missing, the field keeps its default, FILE_FROM_NORMAL.
            localFileWrapper = new LocalFileWrapper();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                switch (name) {
                    case "id":
                        localFileWrapper.id = in.nextString();
                        break;
                    case "name":
                        localFileWrapper.name = in.nextString();
                        break;
                    case "type":
                        localFileWrapper.type = in.nextString();
                        break;
                    case "length":
                        localFileWrapper.length = in.nextString();
                        break;
                    case "createdAt":
                        localFileWrapper.createdAt = in.nextString();
                        break;
                    case "url":
                        localFileWrapper.url = in.nextString();
                        break;
                    case "mFileFrom":
                        // The value is read as a long and narrowed to int, so values outside the
                        // int range wrap around. A fractional number such as 1.5 makes nextLong
                        // throw.
                        localFileWrapper.mFileFrom = (int) in.nextLong();
                        break;
                    default:
                        // Extra keys, including nested objects, are consumed and ignored.
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
        }
        return localFileWrapper;
    }
}
