/*
 * Converts a HistoryNotification to and from JSON by streaming its total and items keys. The list
 * adapter for the items is looked up from Gson once in the constructor and reused for every read
 * and write, with each element handled by the adapter Gson supplies for NotificationData.
 */
package com.pelvara.app.oa.notification.model;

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

/**
 * 在线聊天通知消息
 */

@WbgGsonGenerated
public class HistoryNotificationTypeAdapter extends TypeAdapter<HistoryNotification> {
    private final TypeAdapter<List<NotificationData>> itemsAdapter;

    public HistoryNotificationTypeAdapter(Gson gson, TypeToken<HistoryNotification> typeToken) {
        // Builds the List<NotificationData> type by hand so Gson returns a list adapter; the cast
        // only restates that generic type.
        this.itemsAdapter = (TypeAdapter<List<NotificationData>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, NotificationData.class)));
    }

    public void write(JsonWriter jsonWriter, HistoryNotification data) throws IOException {
        if (data == null) {
            jsonWriter.nullValue();
        } else {
            jsonWriter.beginObject();
            jsonWriter.name("total");
            // total is always written, even when zero; items is left out entirely when null.
            jsonWriter.value((long) data.total);
            if (data.items != null) {
                jsonWriter.name("items");
                this.itemsAdapter.write(jsonWriter, data.items);
            }

            jsonWriter.endObject();
        }
    }

    public HistoryNotification read(JsonReader jsonReader) throws IOException {
        // A JSON null yields a null object and consumes the token so the reader stays in step.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        } else {
            HistoryNotification data = new HistoryNotification();
            jsonReader.beginObject();

            while (jsonReader.hasNext()) {
                String _name = jsonReader.nextName();
                switch (_name) {
                    case "total":
                        // The long is narrowed to int, so a value past the int range wraps, e.g.
                        // 4294967297 becomes 1.
                        data.total = (int) jsonReader.nextLong();
                        break;
                    case "items":
                        data.items = this.itemsAdapter.read(jsonReader);
                        break;
                    default:
                        // Unknown keys are skipped, and a missing key leaves its field at the
                        // default (0 or null).
                        jsonReader.skipValue();
                }
            }

            jsonReader.endObject();
            return data;
        }
    }
}
