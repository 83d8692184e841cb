/*
 * Converts a WifiListModel to and from JSON, handling only its wifi_list field. The list itself is
 * handed to an adapter that Gson resolves for a List of AttendanceWIFIModel. That delegate is
 * looked up once in the constructor and shared by read and write, so the element format is
 * whatever Gson provides for AttendanceWIFIModel. Every other key in the input is skipped.
 */
package com.pelvara.app.oa.attendance.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class WifiListModelTypeAdapter extends TypeAdapter<WifiListModel> {
    private final TypeAdapter<java.util.List<AttendanceWIFIModel>> wifiListAdapter;

    public WifiListModelTypeAdapter(Gson gson, TypeToken<WifiListModel> type) {
        // Builds the parameterized type List<AttendanceWIFIModel> at runtime, so Gson returns an
        // adapter for the generic list rather than for a raw List. The cast to the typed adapter
        // is unchecked.
        this.wifiListAdapter = (TypeAdapter<java.util.List<AttendanceWIFIModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null ,java.util.List.class, AttendanceWIFIModel.class)));
    }

    @Override
    public WifiListModel read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        WifiListModel result = new WifiListModel();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "wifi_list":
                    // The delegate consumes the entire array value, so the loop can go straight on
                    // to the next name.
                    result.wifi_list = wifiListAdapter.read(reader);
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return result;
    }

    @Override
    public void write(JsonWriter writer, WifiListModel value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // A null list is left out of the output entirely instead of being written as a JSON null.
        if (value.wifi_list != null) {
            writer.name("wifi_list");
            wifiListAdapter.write(writer, value.wifi_list);
        }
        writer.endObject();
    }
}
