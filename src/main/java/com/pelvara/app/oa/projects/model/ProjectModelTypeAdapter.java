/*
 * Converts ProjectModel objects to and from JSON objects for Gson, reading and writing each field
 * by name instead of by reflection. The constructor looks up the Gson adapters once, for the
 * nested objects, arrays, lists, the map and longs. Read and write hand those fields to the
 * adapters and handle strings, booleans and numbers directly on the stream. Reading starts from a
 * fresh ProjectModel and fills only the keys that are present, so absent keys keep whatever the
 * no-argument constructor left. Writing always emits the number and boolean fields but omits any
 * reference field that is null.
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
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-call state beyond the final delegate adapters, so one instance can be reused for
 * any number of reads and writes.
 */
@WbgGsonGenerated
public class ProjectModelTypeAdapter extends TypeAdapter<ProjectModel> {
  /**
   * Shared by leaders and participators, which are both read and written as JSON arrays of longs.
   */
  private final TypeAdapter<Long[]> longArrayAdapter;
  private final TypeAdapter<ProjectFieldValue> projectFieldValueAdapter;
  private final TypeAdapter<RelateModel> relateModelAdapter;
  private final TypeAdapter<Map<String, ProjectModel.MemberProjectStatus>> memberProjectStatusMapAdapter;
  private final TypeAdapter<List<ProjectUserMeta>> projectUserMetaListAdapter;
  private final TypeAdapter<ProjectForwardConfig> projectForwardConfigAdapter;
  private final TypeAdapter<TaskStat> taskStatAdapter;
  /**
   * Serves both leadersInfo and participatorsInfo; because the declared type is ArrayList, values
   * read through it come back as ArrayList instances.
   */
  private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;
  /**
   * Obtained for the primitive long type, which Gson binds to the long adapter built from its
   * configured LongSerializationPolicy, so every long written through it follows that policy:
   * under the STRING policy 5 is written as "5".
   */
  private final TypeAdapter<Long> longAdapter;

  /**
   * Resolves every delegate adapter once here, so read and write do no type lookups per call.
   */
  public ProjectModelTypeAdapter(Gson gson, TypeToken<ProjectModel> type) {
    longArrayAdapter = gson.getAdapter(TypeToken.get(Long[].class));
    projectFieldValueAdapter = gson.getAdapter(TypeToken.get(ProjectFieldValue.class));
    relateModelAdapter = gson.getAdapter(TypeToken.get(com.pelvara.app.oa.associate.model.RelateModel.class));
    // Map, List and ArrayList need their generic arguments, which a Class literal cannot express,
    // so they are built as parameterized types with a null owner (the raw types are top-level).
    // The result is cast because TypeToken.get(Type) returns an untyped token.
    memberProjectStatusMapAdapter = gson.getAdapter((TypeToken<Map<String, ProjectModel.MemberProjectStatus>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, Map.class, String.class, ProjectModel.MemberProjectStatus.class)));
    projectUserMetaListAdapter = gson.getAdapter((TypeToken<List<ProjectUserMeta>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ProjectUserMeta.class)));
    projectForwardConfigAdapter = gson.getAdapter(TypeToken.get(ProjectForwardConfig.class));
    taskStatAdapter = gson.getAdapter(TypeToken.get(TaskStat.class));
    userMetaListAdapter = gson.getAdapter((TypeToken<ArrayList<UserMeta>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
    longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
  }

  @Override
  public ProjectModel read(JsonReader reader) throws IOException {
    // A JSON null in place of the whole object is consumed and mapped to a null ProjectModel,
    // leaving the reader positioned after it.
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    ProjectModel target = new ProjectModel();
    reader.beginObject();
    // Keys are matched in any order; a key that appears twice ends with the later value, because
    // each case simply assigns.
    while (reader.hasNext()) {
      String name = reader.nextName();
      switch (name) {
        case "id":
            // The direct nextLong, nextString and nextBoolean calls throw IllegalStateException on
            // a JSON null, so these fields accept only a value of the expected kind. nextLong also
            // accepts a quoted integer such as "42", which matches the string form that
            // longAdapter may write.
            target.id =  reader.nextLong();

          continue;
        case "title":
            target.title =  reader.nextString();

          continue;
        case "visible":
            // The long is narrowed with a plain cast, so out-of-range input wraps instead of
            // failing: 4294967297 becomes 1. A non-integer such as 1.5 makes nextLong throw
            // NumberFormatException.
            target.visible =  (int)reader.nextLong();

          continue;
        case "createdAt":
            target.createdAt =  reader.nextLong();

          continue;
        case "updatedAt":
            target.updatedAt =  reader.nextLong();

          continue;
        case "ownerId":
            target.ownerId =  reader.nextLong();

          continue;
        case "leaders":
            // Nested values go through their delegate adapter, which consumes the whole array or
            // object in one call and keeps the reader aligned for the next name.
            target.leaders =  longArrayAdapter.read(reader);

          continue;
        case "leadersInfo":
            target.leadersInfo =  userMetaListAdapter.read(reader);

          continue;
        case "attention":
            target.attention =  reader.nextBoolean();

          continue;
        case "description":
            target.description =  reader.nextString();

          continue;
        case "groupChatId":
            target.groupChatId =  reader.nextLong();

          continue;
        case "participators":
            target.participators =  longArrayAdapter.read(reader);

          continue;
        case "participatorsInfo":
            target.participatorsInfo =  userMetaListAdapter.read(reader);

          continue;
        case "ownerTitle":
            target.ownerTitle =  reader.nextString();

          continue;
        case "folderId":
            target.folderId =  reader.nextString();

          continue;
        case "userPermission":
            target.userPermission =  reader.nextLong();

          continue;
        case "bgType":
            target.bgType =  (int)reader.nextLong();

          continue;
        case "bgSmallUrl":
            target.bgSmallUrl =  reader.nextString();

          continue;
        case "bgMiddleUrl":
            target.bgMiddleUrl =  reader.nextString();

          continue;
        case "clientColor":
            target.clientColor =  reader.nextString();

          continue;
        case "beginDate":
            target.beginDate =  reader.nextLong();

          continue;
        case "dueDate":
            target.dueDate =  reader.nextLong();

          continue;
        case "taskStat":
            target.taskStat =  taskStatAdapter.read(reader);

          continue;
        case "doingTasks":
            target.doingTasks =  (int)reader.nextLong();

          continue;
        case "doneTasks":
            target.doneTasks =  (int)reader.nextLong();

          continue;
        case "taskProcessStat":
            target.taskProcessStat =  reader.nextString();

          continue;
        case "projectLinkConfigView":
            target.projectLinkConfigView =  projectForwardConfigAdapter.read(reader);

          continue;
        case "contractApproving":
            target.contractApproving =  (int)reader.nextLong();

          continue;
        case "contractApproved":
            target.contractApproved =  (int)reader.nextLong();

          continue;
        case "contractDone":
            target.contractDone =  (int)reader.nextLong();

          continue;
        case "type":
            target.type =  reader.nextLong();

          continue;
        case "canEditType":
            target.canEditType =  reader.nextBoolean();

          continue;
        case "typeName":
            target.typeName =  reader.nextString();

          continue;
        case "projectState":
            target.projectState =  reader.nextLong();

          continue;
        case "projectLevel":
            target.projectLevel =  reader.nextLong();

          continue;
        case "projectStage":
            target.projectStage =  reader.nextLong();

          continue;
        case "projectCategory":
            target.projectCategory =  reader.nextLong();

          continue;
        case "projectFieldValue":
            target.projectFieldValue =  projectFieldValueAdapter.read(reader);

          continue;
        case "roleList":
            target.roleList =  projectUserMetaListAdapter.read(reader);

          continue;
        case "roleRange":
            target.roleRange =  (int)reader.nextLong();

          continue;
        case "relate":
            target.relate =  relateModelAdapter.read(reader);

          continue;
        case "number":
            target.number =  reader.nextString();

          continue;
        case "status":
            target.status =  reader.nextString();

          continue;
        case "isFromControl":
            target.isFromControl =  reader.nextBoolean();

          continue;
        case "isCanDelete":
            target.isCanDelete =  reader.nextBoolean();

          continue;
        case "memberProjectStatus":
            target.memberProjectStatus =  memberProjectStatusMapAdapter.read(reader);

          continue;
        // Unknown keys are skipped value and all, so extra fields do not break parsing. The loop
        // then moves to the next name, just as the continue statements do.
        default:
          reader.skipValue();
          break;
      }
    }
    // endObject succeeds only once every entry has been consumed, which the loop ensures by
    // reading or skipping each value.
    reader.endObject();
    return target;
  }

  @Override
  public void write(JsonWriter writer, ProjectModel value) throws IOException {
    // A null model is written as JSON null, mirroring how read returns null for it.
    if (value == null) {
      writer.nullValue();
      return;
    }
    // Output key order is fixed by this method, not by the order in which keys were read.
    writer.beginObject();
    writer.name("id");
    // Long fields go through longAdapter rather than writer.value so they follow the Gson
    // instance's long serialization policy. The int fields below use writer.value and are always
    // written as plain numbers.
    longAdapter.write(writer, value.id);
    // Null strings and objects are left out instead of being written as null, so reading the
    // output back leaves those fields at their constructor defaults.
    if (value.title != null) {
      writer.name("title");
      writer.value(value.title);
    }
    writer.name("visible");
    writer.value(value.visible);
    writer.name("createdAt");
    longAdapter.write(writer, value.createdAt);
    writer.name("updatedAt");
    longAdapter.write(writer, value.updatedAt);
    writer.name("ownerId");
    longAdapter.write(writer, value.ownerId);
    if (value.leaders != null) {
      writer.name("leaders");
      longArrayAdapter.write(writer, value.leaders);
    }
    if (value.leadersInfo != null) {
      writer.name("leadersInfo");
      userMetaListAdapter.write(writer, value.leadersInfo);
    }
    writer.name("attention");
    writer.value(value.attention);
    if (value.description != null) {
      writer.name("description");
      writer.value(value.description);
    }
    writer.name("groupChatId");
    longAdapter.write(writer, value.groupChatId);
    if (value.participators != null) {
      writer.name("participators");
      longArrayAdapter.write(writer, value.participators);
    }
    if (value.participatorsInfo != null) {
      writer.name("participatorsInfo");
      userMetaListAdapter.write(writer, value.participatorsInfo);
    }
    if (value.ownerTitle != null) {
      writer.name("ownerTitle");
      writer.value(value.ownerTitle);
    }
    if (value.folderId != null) {
      writer.name("folderId");
      writer.value(value.folderId);
    }
    writer.name("userPermission");
    longAdapter.write(writer, value.userPermission);
    writer.name("bgType");
    writer.value(value.bgType);
    if (value.bgSmallUrl != null) {
      writer.name("bgSmallUrl");
      writer.value(value.bgSmallUrl);
    }
    if (value.bgMiddleUrl != null) {
      writer.name("bgMiddleUrl");
      writer.value(value.bgMiddleUrl);
    }
    if (value.clientColor != null) {
      writer.name("clientColor");
      writer.value(value.clientColor);
    }
    writer.name("beginDate");
    longAdapter.write(writer, value.beginDate);
    writer.name("dueDate");
    longAdapter.write(writer, value.dueDate);
    if (value.taskStat != null) {
      writer.name("taskStat");
      taskStatAdapter.write(writer, value.taskStat);
    }
    writer.name("doingTasks");
    writer.value(value.doingTasks);
    writer.name("doneTasks");
    writer.value(value.doneTasks);
    if (value.taskProcessStat != null) {
      writer.name("taskProcessStat");
      writer.value(value.taskProcessStat);
    }
    if (value.projectLinkConfigView != null) {
      writer.name("projectLinkConfigView");
      projectForwardConfigAdapter.write(writer, value.projectLinkConfigView);
    }
    writer.name("contractApproving");
    writer.value(value.contractApproving);
    writer.name("contractApproved");
    writer.value(value.contractApproved);
    writer.name("contractDone");
    writer.value(value.contractDone);
    writer.name("type");
    longAdapter.write(writer, value.type);
    writer.name("canEditType");
    writer.value(value.canEditType);
    if (value.typeName != null) {
      writer.name("typeName");
      writer.value(value.typeName);
    }
    writer.name("projectState");
    longAdapter.write(writer, value.projectState);
    writer.name("projectLevel");
    longAdapter.write(writer, value.projectLevel);
    writer.name("projectStage");
    longAdapter.write(writer, value.projectStage);
    writer.name("projectCategory");
    longAdapter.write(writer, value.projectCategory);
    if (value.projectFieldValue != null) {
      writer.name("projectFieldValue");
      projectFieldValueAdapter.write(writer, value.projectFieldValue);
    }
    if (value.roleList != null) {
      writer.name("roleList");
      projectUserMetaListAdapter.write(writer, value.roleList);
    }
    writer.name("roleRange");
    writer.value(value.roleRange);
    if (value.relate != null) {
      writer.name("relate");
      relateModelAdapter.write(writer, value.relate);
    }
    if (value.number != null) {
      writer.name("number");
      writer.value(value.number);
    }
    if (value.status != null) {
      writer.name("status");
      writer.value(value.status);
    }
    writer.name("isFromControl");
    writer.value(value.isFromControl);
    writer.name("isCanDelete");
    writer.value(value.isCanDelete);
    // Written through the map adapter as a JSON object keyed by the map's String keys.
    if (value.memberProjectStatus != null) {
      writer.name("memberProjectStatus");
      memberProjectStatusMapAdapter.write(writer, value.memberProjectStatus);
    }
    writer.endObject();
  }
}
