/*
 * Reads and writes the two-field IdMeta object as JSON with Gson streaming; it needs no other
 * adapters, so the constructor ignores its arguments.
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

@WbgGsonGenerated
public class IdMetaTypeAdapter extends TypeAdapter<IdMeta> {
    public IdMetaTypeAdapter(final Gson context, final TypeToken<IdMeta> type) {
    }
    
    @Override
    public IdMeta read(final JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        final IdMeta result = new IdMeta();
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            switch (name) {
                // nextString also accepts a numeric id and returns its text.
                case "id": {
                    result.id = reader.nextString();
                    continue;
                }
                case "editable": {
                    result.editable = reader.nextBoolean();
                    continue;
                }
                // Other keys are skipped; a missing key leaves that field unset.
                default: {
                    reader.skipValue();
                    continue;
                }
            }
        }
        reader.endObject();
        return result;
    }
    
    @Override
    public void write(final JsonWriter writer, final IdMeta value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // id is left out when null, while editable is written on every call. An IdMeta with id "x"
        // and editable false writes {"id":"x","editable":false}.
        if (value.id != null) {
            writer.name("id");
            writer.value(value.id);
        }
        writer.name("editable");
        writer.value(value.editable);
        writer.endObject();
    }
}
