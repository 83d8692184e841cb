/*
 * Converts CreateTaskModel, including the fields it inherits from BasicCreateModel, to and from a
 * flat JSON object. The constructor resolves six delegate adapters from Gson once. Lists, file
 * lists and the nested relate, elementsObject and parent objects go through these adapters, while
 * strings and ints are read and written directly. Read accepts keys in any order and skips unknown
 * ones. Write emits reference fields only when non-null but always emits the int fields from,
 * autoOpen and priority, so an unset int goes out as 0.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class CreateTaskModelTypeAdapter extends TypeAdapter<CreateTaskModel> {

  private final TypeAdapter<RelateModel> relateModelAdapter;

  private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;

  private final TypeAdapter<ParentId> parentIdAdapter;

  /**
   * One List of Long adapter is shared by five fields: userScope, groupScope, atUser, atGroup and
   * principalIds.
   */
  private final TypeAdapter<List<Long>> longListAdapter;

  /**
   * Used only for "attachments"; "newAttachments" goes through the CommonFileModel list adapter
   * instead.
   */
  private final TypeAdapter<List<String>> stringListAdapter;

  private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;

  /**
   * Each adapter is looked up once here and reused for every read and write, so the lookup cost is
   * paid per adapter instance rather than per object.
   */
  public CreateTaskModelTypeAdapter(Gson gson, TypeToken<CreateTaskModel> typeToken) {
    this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
    this.commonFileListAdapter = gson.getAdapter(
      (TypeToken<List<CommonFileModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
    this.parentIdAdapter = gson.getAdapter(TypeToken.get(ParentId.class));
    this.longListAdapter = gson.getAdapter(
      (TypeToken<List<Long>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
    this.stringListAdapter = gson.getAdapter(
      (TypeToken<List<String>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
    this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
  }

  @SuppressWarnings("unchecked")
  @Override
  public CreateTaskModel read(JsonReader reader) throws IOException {
    // A JSON null yields a null model, and nextNull consumes the token so the reader stays
    // positioned for the caller.
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }

    CreateTaskModel createTaskModel = new CreateTaskModel();
    reader.beginObject();
    while (reader.hasNext()) {
      String _name = reader.nextName();
      switch(_name) {
        // Inherited BasicCreateModel fields share this switch with the subclass's own fields, so
        // the superclass data is not nested under a separate key.
        case "title":
          createTaskModel.title = reader.nextString();
          break;
        case "content":
          createTaskModel.content = reader.nextString();
          break;
        case "userScope":
          createTaskModel.userScope = longListAdapter.read(reader);
          break;
        case "groupScope":
          createTaskModel.groupScope = longListAdapter.read(reader);
          break;
        case "attachments":
          createTaskModel.attachments = stringListAdapter.read(reader);
          break;
        case "newAttachments":
          createTaskModel.newAttachments = commonFileListAdapter.read(reader);
          break;
        case "atUser":
          createTaskModel.atUser = longListAdapter.read(reader);
          break;
        case "atGroup":
          createTaskModel.atGroup = longListAdapter.read(reader);
          break;
        case "elementsObject":
          createTaskModel.elementsObject = elementsObjectAdapter.read(reader);
          break;
        case "relate":
          createTaskModel.relate = relateModelAdapter.read(reader);
          break;
        case "tags":
          // "tags" is read as one string, not as a list.
          createTaskModel.tags = reader.nextString();
          break;
        case "from":
          // Int fields are read as long and narrowed, so a value outside int range wraps.
          createTaskModel.from = (int) reader.nextLong();
          break;
        case "autoOpen":
          createTaskModel.autoOpen = (int) reader.nextLong();
          break;
        case "dueDate":
          createTaskModel.dueDate = reader.nextString();
          break;
        case "priority":
          createTaskModel.priority = (int) reader.nextLong();
          break;
        case "startDate":
          createTaskModel.startDate = reader.nextString();
          break;
        case "principalIds":
          createTaskModel.principalIds = longListAdapter.read(reader);
          break;
        case "parent":
          // The nested parent object is delegated to the ParentId adapter, which also handles a
          // JSON null there.
          createTaskModel.parent = parentIdAdapter.read(reader);
          break;
        default:
          // Unknown keys, including whole nested values, are skipped so extra input fields are
          // ignored.
          reader.skipValue();
          break;
      }
    }

    reader.endObject();
    return createTaskModel;
  }

  @Override
  public void write(JsonWriter writer, CreateTaskModel createTaskModel) throws IOException {
    if (createTaskModel == null) {
      writer.nullValue();
      return;
    }

    writer.beginObject();
    // Each reference field below is written only when non-null, so unset values become missing
    // keys and read back as null.
    if (createTaskModel.title != null) {
      writer.name("title");
      writer.value(createTaskModel.title);
    }
    if (createTaskModel.content != null) {
      writer.name("content");
      writer.value(createTaskModel.content);
    }
    if (createTaskModel.userScope != null) {
      writer.name("userScope");
      longListAdapter.write(writer, createTaskModel.userScope);
    }
    if (createTaskModel.groupScope != null) {
      writer.name("groupScope");
      longListAdapter.write(writer, createTaskModel.groupScope);
    }
    if (createTaskModel.attachments != null) {
      writer.name("attachments");
      stringListAdapter.write(writer, createTaskModel.attachments);
    }
    if (createTaskModel.newAttachments != null) {
      writer.name("newAttachments");
      commonFileListAdapter.write(writer, createTaskModel.newAttachments);
    }
    if (createTaskModel.atUser != null) {
      writer.name("atUser");
      longListAdapter.write(writer, createTaskModel.atUser);
    }
    if (createTaskModel.atGroup != null) {
      writer.name("atGroup");
      longListAdapter.write(writer, createTaskModel.atGroup);
    }
    if (createTaskModel.elementsObject != null) {
      writer.name("elementsObject");
      elementsObjectAdapter.write(writer, createTaskModel.elementsObject);
    }
    if (createTaskModel.relate != null) {
      writer.name("relate");
      relateModelAdapter.write(writer, createTaskModel.relate);
    }
    if (createTaskModel.tags != null) {
      writer.name("tags");
      writer.value(createTaskModel.tags);
    }
    // from and autoOpen are primitives, so they are written unconditionally, as 0 when never set.
    writer.name("from");
    writer.value((long) createTaskModel.from);
    writer.name("autoOpen");
    writer.value((long) createTaskModel.autoOpen);
    if (createTaskModel.dueDate != null) {
      writer.name("dueDate");
      writer.value(createTaskModel.dueDate);
    }
    if (createTaskModel.startDate != null) {
      writer.name("startDate");
      writer.value(createTaskModel.startDate);
    }
    if (createTaskModel.principalIds != null) {
      writer.name("principalIds");
      longListAdapter.write(writer, createTaskModel.principalIds);
    }
    if (createTaskModel.parent != null) {
      writer.name("parent");
      parentIdAdapter.write(writer, createTaskModel.parent);
    }
    // priority is written last, after parent. Key order has no effect on read, because read
    // dispatches by name.
    writer.name("priority");
    writer.value((long) createTaskModel.priority);

    writer.endObject();
  }
}
