/*
 * Converts one page of editor files between JSON and EditorCreatedOrSharedListModel, as an object
 * holding an items array and a total count. The items go through a List<EditorModel> adapter that
 * the constructor fetches from Gson once, and total is read and written inline.
 */
package com.pelvara.app.oa.editor.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class EditorCreatedOrSharedListModelTypeAdapter extends TypeAdapter<EditorCreatedOrSharedListModel> {

    private final TypeAdapter<List<EditorModel>> itemsAdapter;

    public EditorCreatedOrSharedListModelTypeAdapter(Gson gson, TypeToken<EditorCreatedOrSharedListModel> typeToken) {
        // The parameterized List<EditorModel> type makes Gson supply an adapter that builds
        // EditorModel elements.
        this.itemsAdapter = (TypeAdapter<List<EditorModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, EditorModel.class)));
    }


    @Override
    public EditorCreatedOrSharedListModel read(JsonReader reader) throws IOException {
        // A JSON null is consumed and read as a null model, so the caller's reader still moves
        // past it.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        EditorCreatedOrSharedListModel model = new EditorCreatedOrSharedListModel();
        reader.beginObject();
        while (reader.hasNext()) {
            String nextName = reader.nextName();
            switch (nextName) {

                case "items": {
                    model.items = itemsAdapter.read(reader);
                    break;
                }
                case "total": {
                    // The value is read as a long and narrowed to its low 32 bits, so 4294967297
                    // would become 1.
                    model.total = (int) reader.nextLong();
                    break;
                }

                default: {
                    // Unknown keys are skipped whole, nested values included, so the loop stays on
                    // key boundaries. A missing key leaves that field as the new model holds it.
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        return model;
    }

    @Override
    public void write(JsonWriter out, EditorCreatedOrSharedListModel value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // A null items list is omitted, but total is always written.
        if (value.items != null) {
            out.name("items");
            itemsAdapter.write(out, value.items);
        }
        out.name("total");
        out.value(value.total);

        out.endObject();
    }
}
