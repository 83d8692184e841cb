/*
 * Reads and writes CustomerStatusModel as a JSON object with the keys status, name and count. It
 * has no nested types, so the constructor needs no delegate adapters. Unknown keys are skipped on
 * read. On write, a null name is left out.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class CustomerStatusModelTypeAdapter extends TypeAdapter<CustomerStatusModel> {

    public CustomerStatusModelTypeAdapter(Gson gson, TypeToken<CustomerStatusModel> type) {

    }

    @Override
    public CustomerStatusModel read(JsonReader reader) throws IOException {
        // A JSON null gives a null model.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        CustomerStatusModel res = new CustomerStatusModel();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "status":
                    // The long is narrowed to int, so values outside int range wrap: 4294967297
                    // becomes 1.
                    res.status = (int) reader.nextLong();
                    break;
                case "name":
                    res.name = reader.nextString();
                    break;
                case "count":
                    res.count = (int) reader.nextLong();
                    break;
                default:
                    // Skipping unknown keys keeps parsing going when the object has extra fields.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return res;
    }

    @Override
    public void write(JsonWriter writer, CustomerStatusModel value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        writer.name("status");
        // status and count are written even when they are 0, while name is written only when set.
        writer.value(value.status);
        if (value.name != null) {
            writer.name("name");
            writer.value(value.name);
        }
        writer.name("count");
        writer.value(value.count);
        writer.endObject();
    }
}
