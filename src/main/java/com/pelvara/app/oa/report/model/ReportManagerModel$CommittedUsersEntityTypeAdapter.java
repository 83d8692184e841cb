/*
 * Converts ReportManagerModel.CommittedUsersEntity to and from JSON. The entity holds a nested
 * user metadata object, handled by Gson's UserMeta adapter, and a delayed flag. read skips unknown
 * keys; write leaves out a null userIdInfo but always writes delayed.
 */
package com.pelvara.app.oa.report.model;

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
public class ReportManagerModel$CommittedUsersEntityTypeAdapter extends TypeAdapter<ReportManagerModel.CommittedUsersEntity> {
    private final TypeAdapter<UserMeta> userMetaAdapter;
    public ReportManagerModel$CommittedUsersEntityTypeAdapter(Gson gson,
            TypeToken<ReportManagerModel.CommittedUsersEntity> typeToken) {
        // Looked up once here and reused on every read and write.
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    }
    @Override
    public ReportManagerModel.CommittedUsersEntity read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
          return null;
        }
        ReportManagerModel.CommittedUsersEntity target = new ReportManagerModel.CommittedUsersEntity();
        reader.beginObject();
        // Keys are matched by name in any order, and a repeated key overwrites the earlier value.
        while (reader.hasNext()) {
          String propName = reader.nextName();
          switch (propName) {
          case "userIdInfo":
            target.userIdInfo = userMetaAdapter.read(reader);
            break;
          case "delayed":
            // nextBoolean needs a JSON true or false literal; a string such as "true", or a null,
            // makes it throw.
            target.delayed = reader.nextBoolean();
            break;
          default:
            reader.skipValue();
          }
        }
        reader.endObject();
        return target;
    }
    @Override
    public void write(JsonWriter writer,ReportManagerModel.CommittedUsersEntity value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        if (value.userIdInfo != null) {
            writer.name("userIdInfo");
            userMetaAdapter.write(writer,value.userIdInfo);
        }
        // The primitive flag has no null state, so it is always written, false included.
        writer.name("delayed");
        writer.value(value.delayed);
        writer.endObject();
    }
}
