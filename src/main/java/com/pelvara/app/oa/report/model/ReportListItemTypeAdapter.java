/*
 * Converts ReportListItem to and from JSON by streaming. read fills a new item from the keys it
 * knows and skips the rest. write always emits the four long fields, and emits reference fields
 * only when they are non-null. Delegate adapters for the user metadata, the label list, the
 * attachment list and long values are fetched from Gson once, in the constructor.
 */
package com.pelvara.app.oa.report.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@WbgGsonGenerated
public class ReportListItemTypeAdapter extends TypeAdapter<ReportListItem> {
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<List<LabelModel>> labelModelListAdapter;
    private final TypeAdapter<Long> longAdapter;
    /**
     * Keyed on ArrayList<CommonFileModel>, so reading produces an ArrayList instance for
     * newAttachments.
     */
    private final TypeAdapter<ArrayList<CommonFileModel>> commonFileModelArrayListAdapter;
    public ReportListItemTypeAdapter(Gson gson,TypeToken<ReportListItem> typeToken) {
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        labelModelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null,List.class,LabelModel.class)));
        // The adapter for primitive long is the one Gson registers for long values, so the Gson
        // instance's long handling, such as a policy that writes longs as strings, governs write.
        longAdapter = gson.getAdapter(TypeToken.get(long.class));
        commonFileModelArrayListAdapter = (TypeAdapter<ArrayList<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null,ArrayList.class,CommonFileModel.class)));
    }
    @Override
    public ReportListItem read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
          return null;
        }
        ReportListItem target = new ReportListItem();
        reader.beginObject();
        while (reader.hasNext()) {
          String propName = reader.nextName();
          switch (propName) {
          case "tagList":
            target.tagList = labelModelListAdapter.read(reader);
            break;
          case "templateName":
            target.templateName = reader.nextString();
            break;
          case "createdById":
            // nextLong accepts either a JSON number or a numeric string, so 17 and "17" both give
            // 17; a null or non-numeric value makes it throw.
            target.createdById = reader.nextLong();
            break;
          case "newAttachments":
            target.newAttachments = commonFileModelArrayListAdapter.read(reader);
            break;
          case "id":
            target.id = reader.nextLong();
            break;
          case "type":
            // type is kept as a full long here, with no narrowing to int.
            target.type = reader.nextLong();
            break;
          case "title":
            target.title = reader.nextString();
            break;
          case "createdAt":
            target.createdAt = reader.nextLong();
            break;
          case "content":
            target.content = reader.nextString();
            break;
          case "createdByIdInfo":
            target.createdByIdInfo = userMetaAdapter.read(reader);
            break;
          default:
            // Unknown keys are skipped together with their whole value, so later keys still line
            // up.
            reader.skipValue();
          }
        }
        reader.endObject();
        return target;
    }
    @Override
    public void write(JsonWriter writer,ReportListItem value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // id, type, createdAt and createdById are autoboxed and written unconditionally through
        // longAdapter, so the output always carries them, even when they are 0.
        writer.name("id");
        longAdapter.write(writer,value.id);
        if (value.title != null) {
            writer.name("title");
            writer.value(value.title);
        }
        writer.name("type");
        longAdapter.write(writer,value.type);
        writer.name("createdAt");
        longAdapter.write(writer,value.createdAt);
        writer.name("createdById");
        longAdapter.write(writer,value.createdById);
        // Nested user metadata is left out when absent rather than written as JSON null.
        if (value.createdByIdInfo != null) {
            writer.name("createdByIdInfo");
            userMetaAdapter.write(writer,value.createdByIdInfo);
        }
        if (value.newAttachments != null) {
            writer.name("newAttachments");
            commonFileModelArrayListAdapter.write(writer,value.newAttachments);
        }
        if (value.content != null) {
            writer.name("content");
            writer.value(value.content);
        }
        if (value.templateName != null) {
            writer.name("templateName");
            writer.value(value.templateName);
        }
        // Like the other reference fields, tagList is left out when null, so reading this output
        // back leaves it at the constructor's value.
        if (value.tagList != null) {
            writer.name("tagList");
            labelModelListAdapter.write(writer,value.tagList);
        }
        writer.endObject();
    }
}
