/*
 * Converts a links entry between JSON and CollectionLinksObject by streaming, reading only the
 * title and url keys and writing back only those that are non-null. Gson is not consulted, since
 * both fields are plain strings.
 */
package com.pelvara.app.oa.collection.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class CollectionLinksObjectTypeAdapter extends TypeAdapter<CollectionLinksObject> {

    public CollectionLinksObjectTypeAdapter(Gson gson, TypeToken<CollectionLinksObject> type) {
    }

    @Override
    public CollectionLinksObject read(JsonReader reader) throws IOException {
        // A JSON null for the whole object yields null rather than an empty instance, and the null
        // token is consumed so the reader stays positioned for what follows.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        CollectionLinksObject object = new CollectionLinksObject();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "title": {
                    object.title = reader.nextString();
                    continue;
                }
                case "url": {
                    object.url = reader.nextString();
                    continue;
                }
                // Unknown keys are skipped so extra keys do not break parsing; a JSON null under
                // title or url is not skipped and makes nextString throw.
                default: {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        return object;
    }

    @Override
    public void write(JsonWriter writer, CollectionLinksObject object) throws IOException {
        if (object == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // Null fields are left out rather than written as null, so reading the output back leaves
        // them null again.
        if (object.url != null) {
            writer.name("url");
            writer.value(object.url);
        }
        if (object.title != null) {
            writer.name("title");
            writer.value(object.title);
        }
        writer.endObject();
    }
}
