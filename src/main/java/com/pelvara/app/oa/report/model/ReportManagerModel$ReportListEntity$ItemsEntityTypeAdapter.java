/*
 * Converts ReportManagerModel.ReportListEntity.ItemsEntity, one entry of a report list, to and
 * from JSON. read fills a fresh entity from six known keys and skips any others. write emits id,
 * createdByIdInfo, title and content only when they are non-null, and always emits createdAt and
 * type.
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
public class ReportManagerModel$ReportListEntity$ItemsEntityTypeAdapter extends TypeAdapter<ReportManagerModel.ReportListEntity.ItemsEntity> {
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<Long> longAdapter;
    public ReportManagerModel$ReportListEntity$ItemsEntityTypeAdapter(Gson gson,
            TypeToken<ReportManagerModel.ReportListEntity.ItemsEntity> typeToken) {
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        // This is Gson's registered adapter for long, so the instance's long handling applies when
        // createdAt is written.
        longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }
    @Override
    public ReportManagerModel.ReportListEntity.ItemsEntity read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
          return null;
        }
        ReportManagerModel.ReportListEntity.ItemsEntity target = new ReportManagerModel.ReportListEntity.ItemsEntity();
        reader.beginObject();
        while (reader.hasNext()) {
          String propName = reader.nextName();
          switch (propName) {
          case "id":
            // The id is kept as text; nextString also accepts a JSON number, so an id of 1024 is
            // stored as "1024" and written back as the string "1024".
            target.id = reader.nextString();
            break;
          case "type":
            // Narrowed from long to int, so a value above Integer.MAX_VALUE wraps: 2147483648
            // becomes -2147483648.
            target.type = (int) reader.nextLong();
            break;
          case "title":
            target.title = reader.nextString();
            break;
          case "createdAt":
            // Kept as a full long, unlike type; a JSON null or a non-numeric value makes nextLong
            // throw.
            target.createdAt = reader.nextLong();
            break;
          case "content":
            target.content = reader.nextString();
            break;
          case "createdByIdInfo":
            target.createdByIdInfo = userMetaAdapter.read(reader);
            break;
          default:
            reader.skipValue();
          }
        }
        reader.endObject();
        return target;
    }
    @Override
    public void write(JsonWriter writer,ReportManagerModel.ReportListEntity.ItemsEntity value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        if (value.id != null) {
            writer.name("id");
            writer.value(value.id);
        }
        if (value.createdByIdInfo != null) {
            writer.name("createdByIdInfo");
            userMetaAdapter.write(writer,value.createdByIdInfo);
        }
        // createdAt and type are primitives, so they are written on every call, 0 included.
        writer.name("createdAt");
        longAdapter.write(writer,value.createdAt);
        if (value.title != null) {
            writer.name("title");
            writer.value(value.title);
        }
        writer.name("type");
        writer.value(value.type);
        // content is left out when null instead of being written as JSON null.
        if (value.content != null) {
            writer.name("content");
            writer.value(value.content);
        }
        writer.endObject();
    }
}
