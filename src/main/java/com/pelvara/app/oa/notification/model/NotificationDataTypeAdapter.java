/*
 * Converts NotificationData to and from JSON one key at a time. Writing emits only the fields that
 * are non-null, so null values are left out rather than written as JSON null; reading fills fields
 * by key name and ignores the rest. Nested sender info and the latest subject message are
 * delegated to the adapters Gson supplies for UserMeta and NotificationData.LastSubject, both
 * resolved once in the constructor and reused on every call.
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
public class NotificationDataTypeAdapter extends TypeAdapter<NotificationData> {
   private final TypeAdapter<UserMeta> userMetaAdapter;
   private final TypeAdapter<NotificationData.LastSubject> lastSubjectAdapter;

   /**
    * Resolving the nested adapters here keeps per-call lookups out of read and write.
    */
   public NotificationDataTypeAdapter(Gson gson, TypeToken<NotificationData> typeToken) {
     this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
     this.lastSubjectAdapter = gson.getAdapter(TypeToken.get(NotificationData.LastSubject.class));
   }

   public void write(JsonWriter jsonWriter, NotificationData data) throws IOException {
     if (data == null) {
       jsonWriter.nullValue();
       return;
     }
     // The key order written here differs from the field order of the class; read matches keys by
     // name, so order has no effect.
     jsonWriter.beginObject();
     if (data.id != null) {
       jsonWriter.name("id");
       jsonWriter.value(data.id);
     }
     if (data.objectId != null) {
       jsonWriter.name("objectId");
       jsonWriter.value(data.objectId);
     }
     if (data.objectType != null) {
       jsonWriter.name("objectType");
       jsonWriter.value(data.objectType);
     }
     if (data.subType != null) {
       jsonWriter.name("subType");
       jsonWriter.value(data.subType);
     }
     if (data.createdById != null) {
       jsonWriter.name("createdById");
       jsonWriter.value(data.createdById);
     }
     if (data.createdByIdInfo != null) {
       jsonWriter.name("createdByIdInfo");
       userMetaAdapter.write(jsonWriter, data.createdByIdInfo);
     }
     if (data.lastSubjectMessage != null) {
       jsonWriter.name("lastSubjectMessage");
       lastSubjectAdapter.write(jsonWriter, data.lastSubjectMessage);
     }
     if (data.title != null) {
       jsonWriter.name("title");
       jsonWriter.value(data.title);
     }
     if (data.unread != null) {
       jsonWriter.name("unread");
       jsonWriter.value(data.unread);
     }
     if (data.atFlag != null) {
       jsonWriter.name("atFlag");
       jsonWriter.value(data.atFlag);
     }
     if (data.meFlag != null) {
       jsonWriter.name("meFlag");
       jsonWriter.value(data.meFlag);
     }
     if (data.atGroupFlag != null) {
       jsonWriter.name("atGroupFlag");
       jsonWriter.value(data.atGroupFlag);
     }
     jsonWriter.endObject();
   }

   /**
    * A missing key leaves its field null, so callers must expect null for any of these strings.
    */
   public NotificationData read(JsonReader jsonReader) throws IOException {
     // A JSON null at this position returns null after consuming the token, keeping the reader
     // aligned for the enclosing list.
     if (jsonReader.peek() == JsonToken.NULL) {
       jsonReader.nextNull();
       return null;
     }
     NotificationData data = new NotificationData();
     jsonReader.beginObject();
     while (jsonReader.hasNext()) {
          String _name = jsonReader.nextName();
          switch (_name) {
            case "id":
              // nextString reads both JSON strings and numbers, so an id sent as 123 is kept as
              // "123".
              data.id = jsonReader.nextString();
              break;
            case "objectId":
              data.objectId = jsonReader.nextString();
              break;
            case "objectType":
              data.objectType = jsonReader.nextString();
              break;
            case "subType":
              data.subType = jsonReader.nextString();
              break;
            case "createdById":
              data.createdById = jsonReader.nextString();
              break;
            case "createdByIdInfo":
              // Nested objects are consumed whole by their delegate adapter before the loop reads
              // the next key.
              data.createdByIdInfo = userMetaAdapter.read(jsonReader);
              break;
            case "lastSubjectMessage":
              data.lastSubjectMessage = lastSubjectAdapter.read(jsonReader);
              break;
            case "title":
              data.title = jsonReader.nextString();
              break;
            case "unread":
              data.unread = jsonReader.nextString();
              break;
            case "atFlag":
              data.atFlag = jsonReader.nextString();
              break;
            case "meFlag":
              data.meFlag = jsonReader.nextString();
              break;
            case "atGroupFlag":
              data.atGroupFlag = jsonReader.nextString();
              break;
            default:
              // Unrecognised keys are skipped value and all, so the loop can continue with the
              // next name.
              jsonReader.skipValue();
          }
     }
     jsonReader.endObject();
     return data;
   }
}
