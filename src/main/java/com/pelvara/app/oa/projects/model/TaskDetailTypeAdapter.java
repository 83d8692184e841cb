/*
 * Converts a TaskDetail to and from a JSON object with Gson, one field at a time. The constructor
 * asks the given Gson for a delegate adapter per nested or collection field type and keeps them
 * for every later call. read walks the object's keys in whatever order they arrive, assigns each
 * known key to its field, and skips the rest. write emits reference fields only when non-null and
 * always emits the primitive ones. Nested tasks (parent, children) go back through whatever
 * adapter Gson supplies for TaskDetail, so a task tree is handled recursively.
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
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.report.model.EModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * AUTO-GENERATED FILE.  DO NOT MODIFY.
 */
@WbgGsonGenerated
public class TaskDetailTypeAdapter extends TypeAdapter<TaskDetail> {

  /**
   * Delegate adapters are resolved once in the constructor and shared by read and write. Several
   * serve more than one field: userMetaListAdapter handles every *Info list, and longArrayAdapter
   * handles scope, atScope, userScope, reportToIds, principalIds and completedPrincipalIds.
   */
  private final TypeAdapter<RelateModel> relateModelAdapter;
  private final TypeAdapter<List<CommonFileModel>> commonFileModelListAdapter;
  private final TypeAdapter<ArrayList<BasicDetailModel.Liker>> likerListAdapter;
  private final TypeAdapter<List<TaskDetail>> taskDetailListAdapter;
  private final TypeAdapter<UserMeta> userMetaAdapter;
  private final TypeAdapter<ArrayList<String>> stringListAdapter;
  private final TypeAdapter<ProjectModel> projectModelAdapter;
  private final TypeAdapter<TaskBoardModel> taskBoardModelAdapter;
  private final TypeAdapter<List<EModel>> eModelListAdapter;
  private final TypeAdapter<String[]> stringArrayAdapter;
  /**
   * Adapter for the primitive long type. Only write uses it, for projectId; read takes projectId
   * straight from nextLong.
   */
  private final TypeAdapter<Long> longAdapter;
  private final TypeAdapter<Long[]> longArrayAdapter;
  private final TypeAdapter<ArrayList<Long>> longListAdapter;
  private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;
  private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;
  private final TypeAdapter<List<LabelModel>> labelModelListAdapter;
  /**
   * Adapter for TaskDetail itself, used for the parent field, so a parent is written and read with
   * the same rules as the task that holds it.
   */
  private final TypeAdapter<TaskDetail> taskDetailAdapter;
  private final TypeAdapter<List<RelatedTaskModel>> relatedTaskModelListAdapter;
  /**
   * The type token argument is not consulted; every delegate comes from the Gson instance. Generic
   * element types can't be written as class literals, so each List or ArrayList token is built
   * with $Gson$Types.newParameterizedTypeWithOwner and then cast. That cast is the unchecked step
   * the annotations below allow.
   */
  public TaskDetailTypeAdapter(final Gson gson, final TypeToken<TaskDetail> type) {
    relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
    commonFileModelListAdapter = gson.getAdapter((TypeToken<List<CommonFileModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
    // Fields declared as ArrayList get an ArrayList-typed token, so the collection Gson builds on
    // read can be assigned to them directly.
    likerListAdapter = gson.getAdapter((TypeToken<ArrayList<BasicDetailModel.Liker>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, BasicDetailModel.Liker.class)));
    taskDetailListAdapter = gson.getAdapter((TypeToken<List<TaskDetail>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, TaskDetail.class)));
    userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    stringListAdapter = gson.getAdapter((TypeToken<ArrayList<String>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
    projectModelAdapter = gson.getAdapter(TypeToken.get(ProjectModel.class));
    taskBoardModelAdapter = gson.getAdapter(TypeToken.get(TaskBoardModel.class));
    eModelListAdapter = gson.getAdapter((TypeToken<List<EModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, EModel.class)));
    stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
    longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
    longArrayAdapter = gson.getAdapter(TypeToken.get(Long[].class));
    longListAdapter = gson.getAdapter((TypeToken<ArrayList<Long>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, Long.class)));
    elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
    userMetaListAdapter = gson.getAdapter((TypeToken<ArrayList<UserMeta>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
    labelModelListAdapter = gson.getAdapter((TypeToken<List<LabelModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class)));
    taskDetailAdapter = gson.getAdapter(TypeToken.get(TaskDetail.class));
    relatedTaskModelListAdapter = gson.getAdapter((TypeToken<List<RelatedTaskModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, RelatedTaskModel.class)));
  }

  @Override
  @SuppressWarnings("unchecked")
  public TaskDetail read(JsonReader jsonReader) throws IOException {
    // A JSON null yields a null task. The null token must be consumed so the enclosing reader can
    // move on to its next value.
    if(jsonReader.peek() == JsonToken.NULL) {
      jsonReader.nextNull();
      return null;
    }
    // Keys absent from the JSON leave their fields at whatever the TaskDetail no-arg constructor
    // sets.
    TaskDetail result = new TaskDetail();
    jsonReader.beginObject();
    while (jsonReader.hasNext()) {
      String name = jsonReader.nextName();
      // Keys are matched exactly and in any order. If a key appears twice, the later value
      // overwrites the earlier one.
      switch (name) {
        case "startDate": {
            // nextString accepts a JSON string or number, returning a number as its text, so
            // "likeCount": 5 is stored as "5". It throws on a JSON null for every plain string
            // field except predictWorkload.
            result.startDate = jsonReader.nextString();
        }
        break;
        case "principalIdsInfo": {
            // For delegate-read fields, handling of a JSON null depends on the delegate. Gson's
            // own collection, array and reflective adapters return null for it.
            result.principalIdsInfo = userMetaListAdapter.read(jsonReader);
        }
        break;
        case "tagList": {
            result.tagList = labelModelListAdapter.read(jsonReader);
        }
        break;
        case "atUser": {
            result.atUser = longListAdapter.read(jsonReader);
        }
        break;
        case "atUserInfo": {
            result.atUserInfo = userMetaListAdapter.read(jsonReader);
        }
        break;
        case "priority": {
            // nextLong accepts an integral number or a numeric string and fails on a fraction such
            // as 1.5. The int cast then keeps only the low 32 bits, so 4294967297 becomes 1. The
            // same narrowing applies to every int field below.
            result.priority = (int)jsonReader.nextLong();
        }
        break;
        case "relate": {
            result.relate = relateModelAdapter.read(jsonReader);
        }
        break;
        case "status": {
            result.status = jsonReader.nextString();
        }
        break;
        case "atGroup": {
            result.atGroup = longListAdapter.read(jsonReader);
        }
        break;
        case "completedChildTask": {
            result.completedChildTask = (int)jsonReader.nextLong();
        }
        break;
        case "atScope": {
            result.atScope = longArrayAdapter.read(jsonReader);
        }
        break;
        case "taskRemindCount": {
            result.taskRemindCount = (int)jsonReader.nextLong();
        }
        break;
        case "createdById": {
            result.createdById = jsonReader.nextString();
        }
        break;
        case "project": {
            result.project = projectModelAdapter.read(jsonReader);
        }
        break;
        case "reportToIds": {
            result.reportToIds = longArrayAdapter.read(jsonReader);
        }
        break;
        case "newAttachments": {
            result.newAttachments = commonFileModelListAdapter.read(jsonReader);
        }
        break;
        case "likeCount": {
            result.likeCount = jsonReader.nextString();
        }
        break;
        case "childTask": {
            result.childTask = (int)jsonReader.nextLong();
        }
        break;
        case "id": {
            result.id = jsonReader.nextString();
        }
        break;
        case "tags": {
            result.tags = jsonReader.nextString();
        }
        break;
        case "type": {
            result.type = jsonReader.nextString();
        }
        break;
        case "scope": {
            result.scope = longArrayAdapter.read(jsonReader);
        }
        break;
        case "title": {
            result.title = jsonReader.nextString();
        }
        break;
        case "taskBoard": {
            result.taskBoard = taskBoardModelAdapter.read(jsonReader);
        }
        break;
        case "userPermission": {
            result.userPermission = (int)jsonReader.nextLong();
        }
        break;
        case "atScopeInfo": {
            result.atScopeInfo = userMetaListAdapter.read(jsonReader);
        }
        break;
        case "userScope": {
            result.userScope = longArrayAdapter.read(jsonReader);
        }
        break;
        case "readReceipt": {
            result.readReceipt = stringListAdapter.read(jsonReader);
        }
        break;
        case "uncompletedPrincipalIdsInfo": {
            result.uncompletedPrincipalIdsInfo = userMetaListAdapter.read(jsonReader);
        }
        break;
        case "completedPrincipalIdsInfo": {
            result.completedPrincipalIdsInfo = userMetaListAdapter.read(jsonReader);
        }
        break;
        case "createdAt": {
            result.createdAt = jsonReader.nextString();
        }
        break;
        case "completedPrincipalIds": {
            result.completedPrincipalIds = longArrayAdapter.read(jsonReader);
        }
        break;
        case "unreadReceiptInfo": {
            result.unreadReceiptInfo = userMetaListAdapter.read(jsonReader);
        }
        break;
        case "commentCount": {
            result.commentCount = jsonReader.nextString();
        }
        break;
        case "principalIds": {
            result.principalIds = longArrayAdapter.read(jsonReader);
        }
        break;
        case "predictWorkload": {
            // Optional: a JSON null leaves the field unset instead of failing the whole task.
            if (jsonReader.peek() == com.google.gson.stream.JsonToken.NULL) {
                jsonReader.nextNull();
            } else {
                result.predictWorkload = jsonReader.nextString();
            }
        }
        break;
        case "content": {
            result.content = jsonReader.nextString();
        }
        break;
        case "atGroupInfo": {
            result.atGroupInfo = userMetaListAdapter.read(jsonReader);
        }
        break;
        case "likeList": {
            result.likeList = likerListAdapter.read(jsonReader);
        }
        break;
        case "reportToIdsInfo": {
            result.reportToIdsInfo = userMetaListAdapter.read(jsonReader);
        }
        break;
        case "fileAmount": {
            result.fileAmount = (int)jsonReader.nextLong();
        }
        break;
        case "templateId": {
            result.templateId = jsonReader.nextString();
        }
        break;
        case "autoOpen": {
            result.autoOpen = (int)jsonReader.nextLong();
        }
        break;
        case "readReceiptInfo": {
            result.readReceiptInfo = userMetaListAdapter.read(jsonReader);
        }
        break;
        case "children": {
            // Each child task is read by the TaskDetail adapter Gson supplies, so deeply nested
            // children deepen the call stack.
            result.children = taskDetailListAdapter.read(jsonReader);
        }
        break;
        case "unreadReceipt": {
            result.unreadReceipt = stringListAdapter.read(jsonReader);
        }
        break;
        case "createdByIdInfo": {
            result.createdByIdInfo = userMetaAdapter.read(jsonReader);
        }
        break;
        case "taskRelations": {
            result.taskRelations = relatedTaskModelListAdapter.read(jsonReader);
        }
        break;
        case "receiptRequired": {
            result.receiptRequired = jsonReader.nextString();
        }
        break;
        case "dueDate": {
            result.dueDate = jsonReader.nextString();
        }
        break;
        // nextBoolean needs a JSON true or false literal. A string such as "true" or a number
        // makes it throw.
        case "isEmpty": {
            result.isEmpty = jsonReader.nextBoolean();
        }
        break;
        case "scopeInfo": {
            result.scopeInfo = userMetaListAdapter.read(jsonReader);
        }
        break;
        case "parent": {
            // The parent is parsed recursively, so an object carrying a parent chain nests one
            // read call per level.
            result.parent = taskDetailAdapter.read(jsonReader);
        }
        break;
        case "elementsObject": {
            result.elementsObject = elementsObjectAdapter.read(jsonReader);
        }
        break;
        case "returnFormatedContent": {
            result.returnFormatedContent = eModelListAdapter.read(jsonReader);
        }
        break;
        case "attachments": {
            result.attachments = stringArrayAdapter.read(jsonReader);
        }
        break;
        case "projectId": {
            // projectId keeps the full 64-bit value, unlike the int fields above, which are
            // narrowed.
            result.projectId = jsonReader.nextLong();
        }
        break;
        default: {
            // Unknown keys have their whole value skipped, including any nested objects or arrays,
            // so extra server fields don't break parsing.
            jsonReader.skipValue();
        }
        break;
      }
    }
    // Fails unless the loop has consumed every member of the object.
    jsonReader.endObject();
    return result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void write(JsonWriter jsonWriter, TaskDetail object) throws IOException {
    // A null task is written as a JSON null, which read turns back into null.
    if(object == null) {
      jsonWriter.nullValue();
      return;
    }
    // Output key order differs from the order of read's switch. Because read accepts keys in any
    // order, the two need not match.
    jsonWriter.beginObject();
    // Each reference field is written only when non-null, so a null field is left out rather than
    // written as a JSON null. On the way back read leaves it at its default.
    if(object.id != null) {
      jsonWriter.name("id");
      jsonWriter.value(object.id);
    }
    if(object.createdById != null) {
      jsonWriter.name("createdById");
      jsonWriter.value(object.createdById);
    }
    if(object.createdByIdInfo != null) {
      jsonWriter.name("createdByIdInfo");
      // Nested values go through their delegates, so their JSON shape is whatever those adapters
      // produce.
      userMetaAdapter.write(jsonWriter, object.createdByIdInfo);
    }
    if(object.createdAt != null) {
      jsonWriter.name("createdAt");
      jsonWriter.value(object.createdAt);
    }
    if(object.title != null) {
      jsonWriter.name("title");
      jsonWriter.value(object.title);
    }
    if(object.predictWorkload != null) {
      jsonWriter.name("predictWorkload");
      jsonWriter.value(object.predictWorkload);
    }
    if(object.content != null) {
      jsonWriter.name("content");
      jsonWriter.value(object.content);
    }
    if(object.type != null) {
      jsonWriter.name("type");
      jsonWriter.value(object.type);
    }
    if(object.commentCount != null) {
      jsonWriter.name("commentCount");
      jsonWriter.value(object.commentCount);
    }
    if(object.likeCount != null) {
      jsonWriter.name("likeCount");
      jsonWriter.value(object.likeCount);
    }
    if(object.attachments != null) {
      jsonWriter.name("attachments");
      stringArrayAdapter.write(jsonWriter, object.attachments);
    }
    if(object.scope != null) {
      jsonWriter.name("scope");
      longArrayAdapter.write(jsonWriter, object.scope);
    }
    if(object.scopeInfo != null) {
      jsonWriter.name("scopeInfo");
      userMetaListAdapter.write(jsonWriter, object.scopeInfo);
    }
    if(object.atScope != null) {
      jsonWriter.name("atScope");
      longArrayAdapter.write(jsonWriter, object.atScope);
    }
    if(object.atScopeInfo != null) {
      jsonWriter.name("atScopeInfo");
      userMetaListAdapter.write(jsonWriter, object.atScopeInfo);
    }
    if(object.userScope != null) {
      jsonWriter.name("userScope");
      longArrayAdapter.write(jsonWriter, object.userScope);
    }
    if(object.atUser != null) {
      jsonWriter.name("atUser");
      longListAdapter.write(jsonWriter, object.atUser);
    }
    if(object.atUserInfo != null) {
      jsonWriter.name("atUserInfo");
      userMetaListAdapter.write(jsonWriter, object.atUserInfo);
    }
    if(object.atGroup != null) {
      jsonWriter.name("atGroup");
      longListAdapter.write(jsonWriter, object.atGroup);
    }
    if(object.atGroupInfo != null) {
      jsonWriter.name("atGroupInfo");
      userMetaListAdapter.write(jsonWriter, object.atGroupInfo);
    }
    if(object.likeList != null) {
      jsonWriter.name("likeList");
      likerListAdapter.write(jsonWriter, object.likeList);
    }
    if(object.readReceipt != null) {
      jsonWriter.name("readReceipt");
      stringListAdapter.write(jsonWriter, object.readReceipt);
    }
    if(object.readReceiptInfo != null) {
      jsonWriter.name("readReceiptInfo");
      userMetaListAdapter.write(jsonWriter, object.readReceiptInfo);
    }
    if(object.unreadReceipt != null) {
      jsonWriter.name("unreadReceipt");
      stringListAdapter.write(jsonWriter, object.unreadReceipt);
    }
    if(object.unreadReceiptInfo != null) {
      jsonWriter.name("unreadReceiptInfo");
      userMetaListAdapter.write(jsonWriter, object.unreadReceiptInfo);
    }
    if(object.newAttachments != null) {
      jsonWriter.name("newAttachments");
      commonFileModelListAdapter.write(jsonWriter, object.newAttachments);
    }
    if(object.reportToIds != null) {
      jsonWriter.name("reportToIds");
      longArrayAdapter.write(jsonWriter, object.reportToIds);
    }
    if(object.reportToIdsInfo != null) {
      jsonWriter.name("reportToIdsInfo");
      userMetaListAdapter.write(jsonWriter, object.reportToIdsInfo);
    }
    if(object.elementsObject != null) {
      jsonWriter.name("elementsObject");
      elementsObjectAdapter.write(jsonWriter, object.elementsObject);
    }
    if(object.relate != null) {
      jsonWriter.name("relate");
      relateModelAdapter.write(jsonWriter, object.relate);
    }
    if(object.templateId != null) {
      jsonWriter.name("templateId");
      jsonWriter.value(object.templateId);
    }
    if(object.returnFormatedContent != null) {
      jsonWriter.name("returnFormatedContent");
      eModelListAdapter.write(jsonWriter, object.returnFormatedContent);
    }
    if(object.tags != null) {
      jsonWriter.name("tags");
      jsonWriter.value(object.tags);
    }
    if(object.tagList != null) {
      jsonWriter.name("tagList");
      labelModelListAdapter.write(jsonWriter, object.tagList);
    }
    // Primitive fields have no null state and are always written, even at 0. autoOpen 0 therefore
    // still appears as "autoOpen": 0.
    jsonWriter.name("autoOpen");
    jsonWriter.value(object.autoOpen);
    if(object.principalIds != null) {
      jsonWriter.name("principalIds");
      longArrayAdapter.write(jsonWriter, object.principalIds);
    }
    if(object.principalIdsInfo != null) {
      jsonWriter.name("principalIdsInfo");
      userMetaListAdapter.write(jsonWriter, object.principalIdsInfo);
    }
    if(object.startDate != null) {
      jsonWriter.name("startDate");
      jsonWriter.value(object.startDate);
    }
    if(object.dueDate != null) {
      jsonWriter.name("dueDate");
      jsonWriter.value(object.dueDate);
    }
    if(object.status != null) {
      jsonWriter.name("status");
      jsonWriter.value(object.status);
    }
    if(object.receiptRequired != null) {
      jsonWriter.name("receiptRequired");
      jsonWriter.value(object.receiptRequired);
    }
    jsonWriter.name("priority");
    // The int passes to JsonWriter.value(long) and is written as a plain JSON number, which read's
    // nextLong takes back unchanged.
    jsonWriter.value(object.priority);
    if(object.completedPrincipalIds != null) {
      jsonWriter.name("completedPrincipalIds");
      longArrayAdapter.write(jsonWriter, object.completedPrincipalIds);
    }
    if(object.completedPrincipalIdsInfo != null) {
      jsonWriter.name("completedPrincipalIdsInfo");
      userMetaListAdapter.write(jsonWriter, object.completedPrincipalIdsInfo);
    }
    if(object.uncompletedPrincipalIdsInfo != null) {
      jsonWriter.name("uncompletedPrincipalIdsInfo");
      userMetaListAdapter.write(jsonWriter, object.uncompletedPrincipalIdsInfo);
    }
    jsonWriter.name("completedChildTask");
    jsonWriter.value(object.completedChildTask);
    jsonWriter.name("projectId");
    // Always written, as a JSON number. The primitive is boxed for the Long adapter.
    longAdapter.write(jsonWriter, object.projectId);
    if(object.children != null) {
      jsonWriter.name("children");
      // Children are written through the TaskDetail adapter, and each child's own children and
      // parent follow. The task graph must be acyclic; a task reachable from its own parent or
      // children would recurse without end.
      taskDetailListAdapter.write(jsonWriter, object.children);
    }
    if(object.parent != null) {
      jsonWriter.name("parent");
      // Nested parent output follows the same omit-if-null and always-write-primitives rules as
      // this object.
      taskDetailAdapter.write(jsonWriter, object.parent);
    }
    if(object.project != null) {
      jsonWriter.name("project");
      projectModelAdapter.write(jsonWriter, object.project);
    }
    jsonWriter.name("fileAmount");
    jsonWriter.value(object.fileAmount);
    jsonWriter.name("childTask");
    jsonWriter.value(object.childTask);
    if(object.taskRelations != null) {
      jsonWriter.name("taskRelations");
      relatedTaskModelListAdapter.write(jsonWriter, object.taskRelations);
    }
    jsonWriter.name("isEmpty");
    // Written as a JSON true or false, matching what nextBoolean expects on read.
    jsonWriter.value(object.isEmpty);
    jsonWriter.name("userPermission");
    jsonWriter.value(object.userPermission);
    if(object.taskBoard != null) {
      jsonWriter.name("taskBoard");
      taskBoardModelAdapter.write(jsonWriter, object.taskBoard);
    }
    jsonWriter.name("taskRemindCount");
    jsonWriter.value(object.taskRemindCount);
    // Closes the object opened above. Every name written must have been followed by a value, or
    // the writer throws.
    jsonWriter.endObject();
  }

}
