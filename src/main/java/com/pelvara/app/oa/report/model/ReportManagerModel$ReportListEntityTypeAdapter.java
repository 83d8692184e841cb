/*
 * Converts ReportManagerModel.ReportListEntity, a total count plus a list of items, to and from
 * JSON. The list delegate comes from Gson once, in the constructor, and it reads or writes each
 * element with whatever adapter Gson holds for ItemsEntity. read skips unknown keys; write always
 * emits total and emits items only when it is non-null.
 */
package com.pelvara.app.oa.report.model;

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
public class ReportManagerModel$ReportListEntityTypeAdapter extends TypeAdapter<ReportManagerModel.ReportListEntity> {
    private final TypeAdapter<List<ReportManagerModel.ReportListEntity.ItemsEntity>> itemsEntityListAdapter;
    public ReportManagerModel$ReportListEntityTypeAdapter(Gson gson,
            TypeToken<ReportManagerModel.ReportListEntity> typeToken) {
        // The List<ItemsEntity> token built at runtime is untyped, hence the unchecked cast back
        // to the list adapter type.
        itemsEntityListAdapter = (TypeAdapter<List<ReportManagerModel.ReportListEntity.ItemsEntity>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null,List.class,ReportManagerModel.ReportListEntity.ItemsEntity.class)));
    }
    @Override
    public ReportManagerModel.ReportListEntity read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
          return null;
        }
        ReportManagerModel.ReportListEntity target = new ReportManagerModel.ReportListEntity();
        reader.beginObject();
        while (reader.hasNext()) {
          String propName = reader.nextName();
          switch (propName) {
          case "total":
            // Narrowed from long to int, and a fractional number makes nextLong throw; total is
            // taken as sent and is not checked against the size of the items list.
            target.total = (int) reader.nextLong();
            break;
          case "items":
            target.items = itemsEntityListAdapter.read(reader);
            break;
          default:
            reader.skipValue();
          }
        }
        reader.endObject();
        return target;
    }
    @Override
    public void write(JsonWriter writer,ReportManagerModel.ReportListEntity value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        writer.name("total");
        writer.value(value.total);
        // A null list is left out entirely, while an empty list is written as [].
        if (value.items != null) {
            writer.name("items");
            itemsEntityListAdapter.write(writer,value.items);
        }
        writer.endObject();
    }
}
