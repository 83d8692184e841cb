/*
 * Converts NotificationData.LastSubject to and from JSON with the keys createdByIdInfo, createdAt
 * and operation. The nested sender info goes through Gson's adapter for UserMeta, resolved once in
 * the constructor. createdAt is written through Gson's long adapter but read directly as a long.
 */
package com.pelvara.app.oa.notification.model;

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
public class NotificationData$LastSubjectTypeAdapter extends TypeAdapter<NotificationData.LastSubject> {
   private final TypeAdapter<UserMeta> userMetaAdapter;
   private final TypeAdapter<Long> longAdapter;

   public NotificationData$LastSubjectTypeAdapter(Gson gson, TypeToken<NotificationData.LastSubject> typeToken) {
     this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
     // long.class gives Gson's adapter for the primitive type, used here only for writing.
     this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
   }

   public void write(JsonWriter jsonWriter, NotificationData.LastSubject data) throws IOException {
     if (data == null) {
       jsonWriter.nullValue();
       return;
     }
     jsonWriter.beginObject();
     // createdByIdInfo and operation are omitted when null, while createdAt is always written, as
     // 0 when unset.
     if (data.createdByIdInfo != null) {
       jsonWriter.name("createdByIdInfo");
       userMetaAdapter.write(jsonWriter, data.createdByIdInfo);
     }
     jsonWriter.name("createdAt");
     longAdapter.write(jsonWriter, data.createdAt);
     if (data.operation != null) {
       jsonWriter.name("operation");
       jsonWriter.value(data.operation);
     }
     jsonWriter.endObject();
   }

   public NotificationData.LastSubject read(JsonReader jsonReader) throws IOException {
     if (jsonReader.peek() == JsonToken.NULL) {
       jsonReader.nextNull();
       return null;
     }
     NotificationData.LastSubject data = new NotificationData.LastSubject();
     jsonReader.beginObject();
     while (jsonReader.hasNext()) {
          String _name = jsonReader.nextName();
          switch (_name) {
            case "createdByIdInfo":
              data.createdByIdInfo = userMetaAdapter.read(jsonReader);
              break;
            case "createdAt":
              // nextLong also accepts a numeric string such as "42" and parses it.
              data.createdAt = jsonReader.nextLong();
              break;
            case "operation":
              // nextString returns a JSON number as text, so an operation of 5 is stored as "5".
              data.operation = jsonReader.nextString();
              break;
            default:
              // Unrecognised keys are skipped, so extra server fields do not break parsing.
              jsonReader.skipValue();
          }
     }
     jsonReader.endObject();
     return data;
   }
}
