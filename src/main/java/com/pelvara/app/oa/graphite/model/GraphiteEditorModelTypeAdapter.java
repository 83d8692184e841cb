/*
 * A Gson adapter that maps a GraphiteEditorModel to and from a JSON object, one key per field
 * under the same name. Adapters for string lists, UserMeta and UserMeta lists are fetched once in
 * the constructor and reused by every read and write. Reading fills a new model in whatever order
 * the keys arrive and skips unknown keys. Writing omits every null field but always writes
 * shareType, because an int cannot be null.
 */
package com.pelvara.app.oa.graphite.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;
import com.pelvara.lib.sdk.convert.Convert;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class GraphiteEditorModelTypeAdapter extends TypeAdapter<GraphiteEditorModel> {
  /**
   * One list adapter serves both collatorsInfo and readableUsersInfo, and another serves both
   * collators and readableUsers.
   */
  private final TypeAdapter<java.util.List<UserMeta>> userMetaListAdapter;
  private final TypeAdapter<java.util.List<java.lang.String>> stringListAdapter;
  private final TypeAdapter<UserMeta> userMetaAdapter;

  public GraphiteEditorModelTypeAdapter(Gson gson, TypeToken<GraphiteEditorModel> token) {
    // The parameterized list types are built at runtime because generic arguments are erased. The
    // casts are unchecked.
    this.userMetaListAdapter = (TypeAdapter<List<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, UserMeta.class)));
    this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, java.lang.String.class)));
    this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
  }

  @Override
  public GraphiteEditorModel read(JsonReader reader) throws IOException {
    // A JSON null gives a null model rather than one with default fields.
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }

    GraphiteEditorModel model = new GraphiteEditorModel();
    reader.beginObject();
    while (reader.hasNext()) {
      String propertyName = reader.nextName();
      // A key that appears twice keeps its last value, since each case just overwrites the field.
      switch (propertyName) {
        case "name": 
          model.name = Convert.nextStringOrNull(reader);
          break;
        case "tenantId": 
          model.tenantId = Convert.nextStringOrNull(reader);
          break;
        case "createdAt": 
          model.createdAt = Convert.nextStringOrNull(reader);
          break;
        case "updatedAt": 
          model.updatedAt = Convert.nextStringOrNull(reader);
          break;
        case "creatorId": 
          model.creatorId = Convert.nextStringOrNull(reader);
          break;
        case "collators": 
          model.collators = this.stringListAdapter.read(reader);
          break;
        case "readableUsers": 
          model.readableUsers = this.stringListAdapter.read(reader);
          break;
        case "type": 
          model.type = Convert.nextStringOrNull(reader);
          break;
        case "shareType": 
          // Read as a long and narrowed to int. A value such as 1.5 makes nextLong throw, which
          // aborts the whole read.
          model.shareType = (int) reader.nextLong();
          break;
        case "fileId": 
          model.fileId = Convert.nextStringOrNull(reader);
          break;
        case "creatorInfo": 
          model.creatorInfo = this.userMetaAdapter.read(reader);
          break;
        case "collatorsInfo": 
          model.collatorsInfo = this.userMetaListAdapter.read(reader);
          break;
        case "readableUsersInfo": 
          model.readableUsersInfo = this.userMetaListAdapter.read(reader);
          break;
        default:
          // skipValue consumes a whole nested object or array, so the loop resumes at the next
          // key.
          reader.skipValue();
      }
    }
    reader.endObject();
    return model;
  }

  @Override
  public void write(JsonWriter writer, GraphiteEditorModel model) throws IOException {
    if (model == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    // Leaving out null fields means reading this output back leaves those same fields null, so a
    // write followed by a read preserves them.
    if (model.name != null) {
    writer.name("name");
    writer.value(model.name);
    }
    if (model.tenantId != null) {
    writer.name("tenantId");
    writer.value(model.tenantId);
    }
    if (model.createdAt != null) {
    writer.name("createdAt");
    writer.value(model.createdAt);
    }
    if (model.updatedAt != null) {
    writer.name("updatedAt");
    writer.value(model.updatedAt);
    }
    if (model.creatorId != null) {
    writer.name("creatorId");
    writer.value(model.creatorId);
    }
    if (model.collators != null) {
    writer.name("collators");
      this.stringListAdapter.write(writer, model.collators);
    }
    if (model.readableUsers != null) {
    writer.name("readableUsers");
      this.stringListAdapter.write(writer, model.readableUsers);
    }
    if (model.type != null) {
    writer.name("type");
    writer.value(model.type);
    }
    // Written even when it is the default 0.
    writer.name("shareType");
    writer.value(model.shareType);
    if (model.fileId != null) {
    writer.name("fileId");
    writer.value(model.fileId);
    }
    // Nested user details are handed to the UserMeta adapter.
    if (model.creatorInfo != null) {
    writer.name("creatorInfo");
      this.userMetaAdapter.write(writer, model.creatorInfo);
    }
    if (model.collatorsInfo != null) {
    writer.name("collatorsInfo");
      this.userMetaListAdapter.write(writer, model.collatorsInfo);
    }
    if (model.readableUsersInfo != null) {
    writer.name("readableUsersInfo");
      this.userMetaListAdapter.write(writer, model.readableUsersInfo);
    }
    writer.endObject();
  }
}
