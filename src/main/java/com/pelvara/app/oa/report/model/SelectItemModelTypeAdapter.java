/*
 * Reads and writes a SelectItemModel as a JSON object with the properties selectedItem and
 * addContent, using Gson's streaming API; JSON null maps to a Java null, and read skips unknown
 * properties.
 */
package com.pelvara.app.oa.report.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class SelectItemModelTypeAdapter extends TypeAdapter<SelectItemModel> {

    public SelectItemModelTypeAdapter(Gson gson, TypeToken<SelectItemModel> type) {
    }

    @Override
    public SelectItemModel read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        SelectItemModel result = new SelectItemModel();
        reader.beginObject();
        while (reader.hasNext()) {
            String _name = reader.nextName();
            switch (_name) {
                case "selectedItem":
                    // Narrowed from long to int; when selectedItem is absent, the value set by the
                    // SelectItemModel constructor stays in place.
                    result.selectedItem = (int) reader.nextLong();
                    break;
                case "addContent":
                    result.addContent = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return result;
    }

    @Override
    public void write(JsonWriter writer, SelectItemModel value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // selectedItem is a primitive and is always written. addContent is left out when null, so
        // a null value round-trips as an absent property.
        writer.name("selectedItem");
        writer.value(value.selectedItem);
        if (value.addContent != null) {
            writer.name("addContent");
            writer.value(value.addContent);
        }
        writer.endObject();
    }
}
