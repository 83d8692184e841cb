/*
 * Streams a CollectionWorkObject to and from JSON, reading its string fields directly and its two
 * string arrays and its attachment list through adapters looked up from Gson once in the
 * constructor. The same String[] adapter serves both attachments and principalIds. Writing puts
 * the array and list fields after the scalar ones and omits any that are null.
 */
package com.pelvara.app.oa.collection.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class CollectionWorkObjectTypeAdapter extends TypeAdapter<CollectionWorkObject> {
    /**
     * Typed as List<CommonFileModel> so each attachment element is converted as a CommonFileModel
     * and not as a generic map.
     */
    private final TypeAdapter<List<CommonFileModel>> newAttachmentsAdapter;
    private final TypeAdapter<String[]> stringArrayAdapter;

    public CollectionWorkObjectTypeAdapter(Gson gson, TypeToken<CollectionWorkObject> type) {
        // $Gson$Types builds the List<CommonFileModel> type at runtime, since List.class alone
        // carries no element type; the null owner marks List as a top-level type, and the
        // unchecked cast matches the requested type.
        this.newAttachmentsAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        // One String[] adapter is shared because attachments and principalIds have the same JSON
        // shape, an array of strings.
        this.stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
    }

    @Override
    public CollectionWorkObject read(JsonReader reader) throws IOException {
        // JSON null gives null, which CollectionModelTypeAdapter stores in favoriteWorkObject and
        // which attachmentSize then counts as 0.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        CollectionWorkObject object = new CollectionWorkObject();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "title": {
                    object.title = reader.nextString();
                    continue;
                }
                case "content": {
                    object.content = reader.nextString();
                    continue;
                }
                case "place": {
                    object.place = reader.nextString();
                    continue;
                }
                case "attachments": {
                    // attachments and newAttachments are separate keys and fields; a payload
                    // carrying both fills both, and CollectionModel counts them separately.
                    object.attachments = stringArrayAdapter.read(reader);
                    continue;
                }
                case "newAttachments": {
                    // The list delegate reads the whole array, so a value holding two objects
                    // yields a two-element list.
                    object.newAttachments = newAttachmentsAdapter.read(reader);
                    continue;
                }
                case "poi": {
                    object.poi = reader.nextString();
                    continue;
                }
                case "dueDate": {
                    object.dueDate = reader.nextString();
                    continue;
                }
                case "principalIds": {
                    object.principalIds = stringArrayAdapter.read(reader);
                    continue;
                }
                case "endAt": {
                    object.endAt = reader.nextString();
                    continue;
                }
                case "outdoorType": {
                    object.outdoorType = reader.nextString();
                    continue;
                }
                // Unknown keys skip their whole value, keeping the reader aligned on the next
                // name.
                default: {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        return object;
    }

    @Override
    public void write(JsonWriter writer, CollectionWorkObject object) throws IOException {
        if (object == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        if (object.title != null) {
            writer.name("title");
            writer.value(object.title);
        }
        if (object.content != null) {
            writer.name("content");
            writer.value(object.content);
        }
        if (object.place != null) {
            writer.name("place");
            writer.value(object.place);
        }
        if (object.poi != null) {
            writer.name("poi");
            writer.value(object.poi);
        }
        if (object.dueDate != null) {
            writer.name("dueDate");
            writer.value(object.dueDate);
        }
        // principalIds goes through the array adapter, so an empty array is written as [] and only
        // a null one is left out.
        if (object.principalIds != null) {
            writer.name("principalIds");
            stringArrayAdapter.write(writer, object.principalIds);
        }
        if (object.endAt != null) {
            writer.name("endAt");
            writer.value(object.endAt);
        }
        if (object.outdoorType != null) {
            writer.name("outdoorType");
            writer.value(object.outdoorType);
        }
        // The array and list fields come after the scalar fields here, unlike their position in
        // the read switch; JSON objects give key order no meaning, so this order affects only the
        // output text.
        if (object.attachments != null) {
            writer.name("attachments");
            stringArrayAdapter.write(writer, object.attachments);
        }
        if (object.newAttachments != null) {
            writer.name("newAttachments");
            newAttachmentsAdapter.write(writer, object.newAttachments);
        }
        writer.endObject();
    }
}
