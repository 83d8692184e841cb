/*
 * Converts ProjectPost objects to and from JSON objects for Gson by naming each field explicitly.
 * The constructor resolves the delegate adapters once: for the attachment, addition, liker and
 * user lists and for the string array. Read fills a new ProjectPost from whichever keys are
 * present and skips the rest. Write always emits the int fields and emits every other field only
 * when it is not null. Identifiers and createdAt are plain strings here, so no long handling is
 * involved.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.comment.model.AdditionModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@WbgGsonGenerated
public class ProjectPostTypeAdapter extends TypeAdapter<ProjectPost> {
  private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
  private final TypeAdapter<List<AdditionModel>> additionListAdapter;
  private final TypeAdapter<ArrayList<BasicDetailModel.Liker>> likerListAdapter;
  /**
   * Used for both atUserInfo and atGroupInfo, so both are read back as an ArrayList of UserMeta.
   */
  private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;
  private final TypeAdapter<String[]> stringArrayAdapter;

  public ProjectPostTypeAdapter(Gson gson, TypeToken<ProjectPost> type) {
    // Generic list types are built with $Gson$Types and cast, because a Class literal cannot carry
    // the element type.
    commonFileListAdapter = gson.getAdapter((TypeToken<List<CommonFileModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, com.lanritor.file.model.CommonFileModel.class)));
    additionListAdapter = gson.getAdapter((TypeToken<List<AdditionModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, com.pelvara.app.oa.comment.model.AdditionModel.class)));
    likerListAdapter = gson.getAdapter((TypeToken<ArrayList<BasicDetailModel.Liker>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, BasicDetailModel.Liker.class)));
    userMetaListAdapter = gson.getAdapter((TypeToken<ArrayList<UserMeta>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
    stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
  }

  @Override
  public ProjectPost read(JsonReader reader) throws IOException {
    // A JSON null maps to a null ProjectPost and is consumed so the reader stays aligned.
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    ProjectPost target = new ProjectPost();
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      switch (name) {
        case "id":
            // nextString also accepts a number token and returns its text, so an id sent as 123 is
            // stored as "123". A JSON null here throws IllegalStateException.
            target.id =  reader.nextString();

          continue;
        case "createdById":
            target.createdById =  reader.nextString();

          continue;
        case "createdAt":
            target.createdAt =  reader.nextString();

          continue;
        case "commentCount":
            // Counts are narrowed from long with a cast, so a value above Integer.MAX_VALUE wraps:
            // 2147483648 becomes -2147483648. A non-integer such as 2.5 makes nextLong throw
            // NumberFormatException.
            target.commentCount =  (int)reader.nextLong();

          continue;
        case "likeCount":
            target.likeCount =  (int)reader.nextLong();

          continue;
        case "attachments":
            target.attachments =  stringArrayAdapter.read(reader);

          continue;
        case "content":
            target.content =  reader.nextString();

          continue;
        case "atUserInfo":
            target.atUserInfo =  userMetaListAdapter.read(reader);

          continue;
        case "atGroupInfo":
            target.atGroupInfo =  userMetaListAdapter.read(reader);

          continue;
        case "likeList":
            target.likeList =  likerListAdapter.read(reader);

          continue;
        case "newAttachments":
            target.newAttachments =  commonFileListAdapter.read(reader);

          continue;
        case "version":
            target.version =  (int)reader.nextLong();

          continue;
        case "addition":
            target.addition =  additionListAdapter.read(reader);

          continue;
        case "oldContent":
            target.oldContent =  reader.nextString();

          continue;
        case "title":
            target.title =  reader.nextString();

          continue;
        case "objectId":
            target.objectId =  reader.nextString();

          continue;
        case "relatedType":
            target.relatedType =  (int)reader.nextLong();

          continue;
        case "relatedStatus":
            target.relatedStatus =  (int)reader.nextLong();

          continue;
        case "type":
            target.type =  reader.nextString();

          continue;
        // Unrecognized keys are skipped whole, and a repeated key keeps its last value.
        default:
          reader.skipValue();
          break;
      }
    }
    reader.endObject();
    return target;
  }

  @Override
  public void write(JsonWriter writer, ProjectPost value) throws IOException {
    // A null post becomes JSON null, matching what read returns for it.
    if (value == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    // Null reference fields are omitted, so a round trip leaves them at whatever the constructor
    // set rather than at explicit nulls.
    if (value.id != null) {
      writer.name("id");
      writer.value(value.id);
    }
    if (value.createdById != null) {
      writer.name("createdById");
      writer.value(value.createdById);
    }
    if (value.createdAt != null) {
      writer.name("createdAt");
      writer.value(value.createdAt);
    }
    // commentCount, likeCount, version, relatedType and relatedStatus are written unconditionally,
    // so a zero count still appears in the output.
    writer.name("commentCount");
    writer.value(value.commentCount);
    writer.name("likeCount");
    writer.value(value.likeCount);
    if (value.attachments != null) {
      writer.name("attachments");
      stringArrayAdapter.write(writer, value.attachments);
    }
    if (value.content != null) {
      writer.name("content");
      writer.value(value.content);
    }
    if (value.atUserInfo != null) {
      writer.name("atUserInfo");
      userMetaListAdapter.write(writer, value.atUserInfo);
    }
    if (value.atGroupInfo != null) {
      writer.name("atGroupInfo");
      userMetaListAdapter.write(writer, value.atGroupInfo);
    }
    if (value.likeList != null) {
      writer.name("likeList");
      likerListAdapter.write(writer, value.likeList);
    }
    if (value.newAttachments != null) {
      writer.name("newAttachments");
      commonFileListAdapter.write(writer, value.newAttachments);
    }
    writer.name("version");
    writer.value(value.version);
    if (value.addition != null) {
      writer.name("addition");
      additionListAdapter.write(writer, value.addition);
    }
    if (value.oldContent != null) {
      writer.name("oldContent");
      writer.value(value.oldContent);
    }
    if (value.title != null) {
      writer.name("title");
      writer.value(value.title);
    }
    if (value.objectId != null) {
      writer.name("objectId");
      writer.value(value.objectId);
    }
    writer.name("relatedType");
    writer.value(value.relatedType);
    writer.name("relatedStatus");
    writer.value(value.relatedStatus);
    if (value.type != null) {
      writer.name("type");
      writer.value(value.type);
    }
    writer.endObject();
  }
}
