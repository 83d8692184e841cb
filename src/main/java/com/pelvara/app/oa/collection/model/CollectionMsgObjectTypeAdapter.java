/*
 * Streams a CollectionMsgObject to and from JSON as a flat object of fifteen fields, every one
 * held as a string, including width, height, lati and longi. It needs no delegate adapters, so the
 * constructor ignores its arguments. Reading accepts keys in any order and drops unknown ones;
 * writing emits the non-null fields in the order listed in write.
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
public class CollectionMsgObjectTypeAdapter extends TypeAdapter<CollectionMsgObject> {

    /**
     * Both parameters are unused; the signature matches the constructor of the other adapters in
     * this package.
     */
    public CollectionMsgObjectTypeAdapter(Gson gson, TypeToken<CollectionMsgObject> type) {
    }

    @Override
    public CollectionMsgObject read(JsonReader reader) throws IOException {
        // A JSON null in place of the object yields null, which CollectionModelTypeAdapter then
        // stores in msgObject.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        CollectionMsgObject object = new CollectionMsgObject();
        reader.beginObject();
        // The loop runs until the closing brace; each case's continue returns here, and a repeated
        // key keeps its last value.
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "title": {
                    object.title = reader.nextString();
                    continue;
                }
                case "text": {
                    object.text = reader.nextString();
                    continue;
                }
                // duration, length, width and height are read with nextString, which also accepts
                // JSON numbers: a width sent as 640 is stored as the string "640".
                case "duration": {
                    object.duration = reader.nextString();
                    continue;
                }
                case "url": {
                    object.url = reader.nextString();
                    continue;
                }
                case "length": {
                    object.length = reader.nextString();
                    continue;
                }
                case "name": {
                    object.name = reader.nextString();
                    continue;
                }
                case "id": {
                    object.id = reader.nextString();
                    continue;
                }
                case "audioType": {
                    object.audioType = reader.nextString();
                    continue;
                }
                case "datetime": {
                    object.datetime = reader.nextString();
                    continue;
                }
                case "width": {
                    object.width = reader.nextString();
                    continue;
                }
                case "height": {
                    object.height = reader.nextString();
                    continue;
                }
                case "content": {
                    object.content = reader.nextString();
                    continue;
                }
                case "image": {
                    object.image = reader.nextString();
                    continue;
                }
                // lati and longi are kept as text, so a coordinate read from the number 31.2304
                // becomes "31.2304" and is written back as the quoted JSON string "31.2304" rather
                // than as a number.
                case "lati": {
                    object.lati = reader.nextString();
                    continue;
                }
                case "longi": {
                    object.longi = reader.nextString();
                    continue;
                }
                // Unknown keys, including ones holding nested objects or arrays, are skipped
                // whole; a JSON null under a known key is not skipped and makes nextString throw.
                default: {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        return object;
    }

    @Override
    public void write(JsonWriter writer, CollectionMsgObject object) throws IOException {
        // A null message writes a JSON null rather than an empty object.
        if (object == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // Only non-null fields are written, so a field set to an empty string still appears as ""
        // while an unset one is absent.
        if (object.title != null) {
            writer.name("title");
            writer.value(object.title);
        }
        if (object.text != null) {
            writer.name("text");
            writer.value(object.text);
        }
        if (object.duration != null) {
            writer.name("duration");
            writer.value(object.duration);
        }
        if (object.url != null) {
            writer.name("url");
            writer.value(object.url);
        }
        if (object.length != null) {
            writer.name("length");
            writer.value(object.length);
        }
        if (object.name != null) {
            writer.name("name");
            writer.value(object.name);
        }
        if (object.id != null) {
            writer.name("id");
            writer.value(object.id);
        }
        if (object.audioType != null) {
            writer.name("audioType");
            writer.value(object.audioType);
        }
        if (object.datetime != null) {
            writer.name("datetime");
            writer.value(object.datetime);
        }
        if (object.width != null) {
            writer.name("width");
            writer.value(object.width);
        }
        if (object.height != null) {
            writer.name("height");
            writer.value(object.height);
        }
        if (object.content != null) {
            writer.name("content");
            writer.value(object.content);
        }
        if (object.image != null) {
            writer.name("image");
            writer.value(object.image);
        }
        if (object.lati != null) {
            writer.name("lati");
            writer.value(object.lati);
        }
        if (object.longi != null) {
            writer.name("longi");
            writer.value(object.longi);
        }
        writer.endObject();
    }
}
