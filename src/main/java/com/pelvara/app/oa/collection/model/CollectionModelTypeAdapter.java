/*
 * Streams a CollectionModel to and from JSON, reading scalar fields as strings and handing each
 * nested object to an adapter obtained from Gson once in the constructor. Both creator fields
 * share one UserMeta adapter, and the three payload objects go through their own adapters, so
 * changes to their JSON shape belong in those adapters. Reading tolerates any key order and skips
 * unknown keys; writing emits only non-null fields in a fixed order.
 */
package com.pelvara.app.oa.collection.model;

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
public class CollectionModelTypeAdapter extends TypeAdapter<CollectionModel> {
    /**
     * Held for the adapter's lifetime so each read or write reuses the same delegates instead of
     * looking them up on every call.
     */
    private final TypeAdapter<CollectionLinksObject> linksObjectAdapter;
    private final TypeAdapter<CollectionMsgObject> msgObjectAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<CollectionWorkObject> workObjectAdapter;

    /**
     * The type token is unused; the Gson instance serves only to resolve delegates, and the
     * adapters it returns here are the ones used for every later read and write.
     */
    public CollectionModelTypeAdapter(Gson gson, TypeToken<CollectionModel> type) {
        this.linksObjectAdapter = gson.getAdapter(TypeToken.get(CollectionLinksObject.class));
        this.msgObjectAdapter = gson.getAdapter(TypeToken.get(CollectionMsgObject.class));
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        this.workObjectAdapter = gson.getAdapter(TypeToken.get(CollectionWorkObject.class));
    }

    @Override
    public CollectionModel read(JsonReader reader) throws IOException {
        // A top-level JSON null gives a null model, consuming the token so the enclosing reader
        // can continue.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        CollectionModel object = new CollectionModel();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                // Each case ends with continue, which restarts the while loop; if a key repeats,
                // the later value overwrites the earlier one.
                case "msgObject": {
                    // The delegate consumes the whole nested value; a JSON null here gives a null
                    // msgObject, because the message adapter returns null for it.
                    object.msgObject = msgObjectAdapter.read(reader);
                    continue;
                }
                case "objectCreatedById": {
                    // nextString also accepts a JSON number and returns its text, so an id sent as
                    // 42 becomes "42"; a JSON null instead makes it throw.
                    object.objectCreatedById = reader.nextString();
                    continue;
                }
                case "favoriteWorkObject": {
                    object.favoriteWorkObject = workObjectAdapter.read(reader);
                    continue;
                }
                case "id": {
                    object.id = reader.nextString();
                    continue;
                }
                case "createdAt": {
                    object.createdAt = reader.nextString();
                    continue;
                }
                case "favoriteObjectType": {
                    object.favoriteObjectType = reader.nextString();
                    continue;
                }
                case "favoriteObjectId": {
                    object.favoriteObjectId = reader.nextString();
                    continue;
                }
                case "createdByIdInfo": {
                    // The same UserMeta adapter is used for both creator fields, so both expect
                    // the same JSON shape.
                    object.createdByIdInfo = userMetaAdapter.read(reader);
                    continue;
                }
                case "objectCreatedByIdInfo": {
                    object.objectCreatedByIdInfo = userMetaAdapter.read(reader);
                    continue;
                }
                case "linksObject": {
                    object.linksObject = linksObjectAdapter.read(reader);
                    continue;
                }
                // Skipping unknown values keeps the reader aligned on the next name even when the
                // value is a nested object or array.
                default: {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        return object;
    }

    @Override
    public void write(JsonWriter writer, CollectionModel object) throws IOException {
        // A null model writes a JSON null, matching how read returns null for it.
        if (object == null) {
            writer.nullValue();
            return;
        }
        // Fields are written in this fixed order whatever order they were read in; null fields are
        // left out entirely, so an empty model is written as {}.
        writer.beginObject();
        if (object.id != null) {
            writer.name("id");
            writer.value(object.id);
        }
        if (object.favoriteObjectId != null) {
            writer.name("favoriteObjectId");
            writer.value(object.favoriteObjectId);
        }
        if (object.createdByIdInfo != null) {
            writer.name("createdByIdInfo");
            userMetaAdapter.write(writer, object.createdByIdInfo);
        }
        if (object.createdAt != null) {
            writer.name("createdAt");
            writer.value(object.createdAt);
        }
        if (object.objectCreatedById != null) {
            writer.name("objectCreatedById");
            writer.value(object.objectCreatedById);
        }
        if (object.objectCreatedByIdInfo != null) {
            writer.name("objectCreatedByIdInfo");
            userMetaAdapter.write(writer, object.objectCreatedByIdInfo);
        }
        if (object.favoriteObjectType != null) {
            writer.name("favoriteObjectType");
            writer.value(object.favoriteObjectType);
        }
        if (object.favoriteWorkObject != null) {
            writer.name("favoriteWorkObject");
            workObjectAdapter.write(writer, object.favoriteWorkObject);
        }
        if (object.msgObject != null) {
            writer.name("msgObject");
            msgObjectAdapter.write(writer, object.msgObject);
        }
        if (object.linksObject != null) {
            writer.name("linksObject");
            linksObjectAdapter.write(writer, object.linksObject);
        }
        writer.endObject();
    }
}
