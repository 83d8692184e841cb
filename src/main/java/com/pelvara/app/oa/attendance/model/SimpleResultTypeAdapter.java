/*
 * Converts a SimpleResult to and from JSON by hand, using Gson's streaming reader and writer and
 * mapping only the code field. Any other key in the input is skipped. The constructor receives the
 * Gson instance and the type token but uses neither.
 */
package com.pelvara.app.oa.attendance.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class SimpleResultTypeAdapter extends TypeAdapter<SimpleResult> {
    public SimpleResultTypeAdapter(Gson gson, TypeToken<SimpleResult> type) {

    }

    @Override
    public SimpleResult read(JsonReader reader) throws IOException {
        // A JSON null in place of the object gives a null result. The null token must still be
        // consumed so the reader stays correctly positioned for the caller.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        SimpleResult result = new SimpleResult();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "code":
                    // nextString also accepts a JSON number and returns its text, but it throws if
                    // the value of code is a JSON null.
                    result.code = reader.nextString();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return result;
    }

    @Override
    public void write(JsonWriter writer, SimpleResult value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // A null code is left out of the output instead of being written as a JSON null.
        if (value.code != null) {
            writer.name("code");
            writer.value(value.code);
        }
        writer.endObject();
    }
}
