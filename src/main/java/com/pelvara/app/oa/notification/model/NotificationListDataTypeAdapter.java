/*
 * Converts NotificationListData to and from JSON with the keys total, unreadTotal and items. The
 * items list goes through Gson's adapter for List<NotificationData>, built once in the
 * constructor, so each element is handled by whatever adapter Gson supplies for NotificationData.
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

@WbgGsonGenerated
public class NotificationListDataTypeAdapter extends TypeAdapter<NotificationListData> {
   private final TypeAdapter<List<NotificationData>> itemsAdapter;

   public NotificationListDataTypeAdapter(Gson gson, TypeToken<NotificationListData> typeToken) {
     this.itemsAdapter = (TypeAdapter<List<NotificationData>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, NotificationData.class)));
   }

   public void write(JsonWriter jsonWriter, NotificationListData data) throws IOException {
     if (data == null) {
       jsonWriter.nullValue();
       return;
     }
     jsonWriter.beginObject();
     // total and items are left out when null; unreadTotal is always written, as 0 when unset.
     if (data.total != null) {
       jsonWriter.name("total");
       jsonWriter.value(data.total);
     }
     jsonWriter.name("unreadTotal");
     jsonWriter.value(data.unreadTotal);
     if (data.items != null) {
       jsonWriter.name("items");
       itemsAdapter.write(jsonWriter, data.items);
     }
     jsonWriter.endObject();
   }

   public NotificationListData read(JsonReader jsonReader) throws IOException {
     if (jsonReader.peek() == JsonToken.NULL) {
       jsonReader.nextNull();
       return null;
     }
     NotificationListData data = new NotificationListData();
     jsonReader.beginObject();
     while (jsonReader.hasNext()) {
          String _name = jsonReader.nextName();
          switch (_name) {
            case "total":
              // nextString accepts a JSON number too, so a total of 42 arrives as "42".
              data.total = jsonReader.nextString();
              break;
            case "unreadTotal":
              // Read as a long and narrowed to int; a value above the int range wraps, e.g.
              // 2147483648 becomes -2147483648.
              data.unreadTotal = (int) jsonReader.nextLong();
              break;
            case "items":
              data.items = itemsAdapter.read(jsonReader);
              break;
            default:
              // Other keys are skipped.
              jsonReader.skipValue();
          }
     }
     jsonReader.endObject();
     return data;
   }
}
