/*
 * Reads and writes BasicDetailModel as a JSON object, mapping each public field to a key of the
 * same name. The constructor asks Gson once for one adapter per distinct field type, and read and
 * write share those adapters; for example, a single Long[] adapter serves scope, atScope,
 * userScope and reportToIds. Reading walks the object key by key, filling string fields straight
 * from the stream and handing nested values to the matching adapter. Writing emits keys in a fixed
 * order, leaving out null fields but always writing autoOpen. A JSON null in place of the whole
 * object maps to a null model and back.
 */
package com.pelvara.app.oa.core.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.report.model.EModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@WbgGsonGenerated
public class BasicDetailModelTypeAdapter extends TypeAdapter<BasicDetailModel> {
    /**
     * Each adapter field is set once in the constructor and never reassigned, so one instance
     * serves any number of read and write calls with the same delegates.
     */
    private final TypeAdapter<Long[]> longArrayAdapter;
    private final TypeAdapter<RelateModel> relateAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<ArrayList<BasicDetailModel.Liker>> likerListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    /**
     * Shared by atUser and atGroup, which are lists of Long, unlike the Long[] arrays handled by
     * longArrayAdapter.
     */
    private final TypeAdapter<ArrayList<Long>> longListAdapter;
    /**
     * Shared by readReceipt and unreadReceipt.
     */
    private final TypeAdapter<ArrayList<String>> stringListAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;
    private final TypeAdapter<List<EModel>> eModelListAdapter;
    /**
     * Shared by seven fields: scopeInfo, atScopeInfo, atUserInfo, atGroupInfo, readReceiptInfo,
     * unreadReceiptInfo and reportToIdsInfo.
     */
    private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<List<LabelModel>> labelListAdapter;
    private final TypeAdapter<String[]> stringArrayAdapter;

    public BasicDetailModelTypeAdapter(Gson gson, TypeToken<BasicDetailModel> typeToken) {
        // Array types can be looked up by class directly. Only the generic collections below need
        // an explicitly built parameterized type.
        longArrayAdapter = gson.getAdapter(TypeToken.get(Long[].class));
        relateAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        // newParameterizedTypeWithOwner with a null owner builds the type List<CommonFileModel>.
        // getAdapter on such a token returns a wildcard-typed adapter, hence the unchecked cast,
        // which matches because the token and the target name the same type.
        commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(
              TypeToken.get(
                    $Gson$Types.newParameterizedTypeWithOwner(
                        (Type) null, List.class, CommonFileModel.class)));
        // The raw type is ArrayList rather than List to match the declared field type, so the
        // collection Gson builds can be assigned to likeList directly.
        likerListAdapter = (TypeAdapter<ArrayList<BasicDetailModel.Liker>>) gson.getAdapter(
              TypeToken.get(
                    $Gson$Types.newParameterizedTypeWithOwner(
                        (Type) null, ArrayList.class, BasicDetailModel.Liker.class)));
        // A single UserMeta record, used only for createdByIdInfo. Lists of UserMeta go through
        // userMetaListAdapter instead.
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        longListAdapter = (TypeAdapter<ArrayList<Long>>) gson.getAdapter(
              TypeToken.get(
                    $Gson$Types.newParameterizedTypeWithOwner(
                        (Type) null, ArrayList.class, Long.class)));
        stringListAdapter = (TypeAdapter<ArrayList<String>>) gson.getAdapter(
              TypeToken.get(
                    $Gson$Types.newParameterizedTypeWithOwner(
                        (Type) null, ArrayList.class, String.class)));
        // Resolves to whatever adapter Gson has for ElementsObject, so the contents of
        // elementsObject are parsed there rather than in this class.
        elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
        eModelListAdapter = (TypeAdapter<List<EModel>>) gson.getAdapter(
              TypeToken.get(
                    $Gson$Types.newParameterizedTypeWithOwner(
                        (Type) null, List.class, EModel.class)));
        userMetaListAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(
              TypeToken.get(
                    $Gson$Types.newParameterizedTypeWithOwner(
                        (Type) null, ArrayList.class, UserMeta.class)));
        labelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(
              TypeToken.get(
                    $Gson$Types.newParameterizedTypeWithOwner(
                        (Type) null, List.class, LabelModel.class)));
        stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
    }

    @Override
    public BasicDetailModel read(JsonReader jsonReader) throws IOException {
        // Only a top-level JSON null returns null. Any other token that is not an object makes
        // beginObject throw.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        // Every field starts at its Java default, so keys missing from the input leave fields
        // null, or 0 for autoOpen.
        BasicDetailModel basicDetailModel = new BasicDetailModel();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            final String key = jsonReader.nextName();
            // Keys may come in any order. A repeated key overwrites the earlier value unless its
            // value is null. A null value leaves the field at its Java default.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                continue;
            }
            switch(key) {
                case "id":
                    // nextString also accepts a JSON number and returns its text, so an id sent as
                    // 1024 is stored as "1024".
                    basicDetailModel.id = jsonReader.nextString();
                    break;
                case "createdById":
                    basicDetailModel.createdById = jsonReader.nextString();
                    break;
                case "createdByIdInfo":
                    basicDetailModel.createdByIdInfo = userMetaAdapter.read(jsonReader);
                    break;
                case "createdAt":
                    basicDetailModel.createdAt = jsonReader.nextString();
                    break;
                case "title":
                    basicDetailModel.title = jsonReader.nextString();
                    break;
                case "content":
                    basicDetailModel.content = jsonReader.nextString();
                    break;
                case "type":
                    basicDetailModel.type = jsonReader.nextString();
                    break;
                case "commentCount":
                    // Counts are kept as strings: "commentCount": 3 becomes "3", not a parsed
                    // number.
                    basicDetailModel.commentCount = jsonReader.nextString();
                    break;
                case "likeCount":
                    basicDetailModel.likeCount = jsonReader.nextString();
                    break;
                case "attachments":
                    // Each nested read consumes the entire value, array brackets included, and
                    // leaves the reader positioned before the next name.
                    basicDetailModel.attachments = stringArrayAdapter.read(jsonReader);
                    break;
                case "scope":
                    // The same Long[] adapter reads scope, atScope, userScope and reportToIds, so
                    // all four follow the same element rules.
                    basicDetailModel.scope = longArrayAdapter.read(jsonReader);
                    break;
                case "scopeInfo":
                    basicDetailModel.scopeInfo = userMetaListAdapter.read(jsonReader);
                    break;
                case "atScope":
                    basicDetailModel.atScope = longArrayAdapter.read(jsonReader);
                    break;
                case "atScopeInfo":
                    basicDetailModel.atScopeInfo = userMetaListAdapter.read(jsonReader);
                    break;
                case "userScope":
                    basicDetailModel.userScope = longArrayAdapter.read(jsonReader);
                    break;
                case "atUser":
                    // atUser and atGroup come back as ArrayList<Long>, while the scope-style keys
                    // above come back as Long[] arrays.
                    basicDetailModel.atUser = longListAdapter.read(jsonReader);
                    break;
                case "atUserInfo":
                    basicDetailModel.atUserInfo = userMetaListAdapter.read(jsonReader);
                    break;
                case "atGroup":
                    basicDetailModel.atGroup = longListAdapter.read(jsonReader);
                    break;
                case "atGroupInfo":
                    basicDetailModel.atGroupInfo = userMetaListAdapter.read(jsonReader);
                    break;
                case "likeList":
                    basicDetailModel.likeList = likerListAdapter.read(jsonReader);
                    break;
                case "readReceipt":
                    basicDetailModel.readReceipt = stringListAdapter.read(jsonReader);
                    break;
                case "readReceiptInfo":
                    basicDetailModel.readReceiptInfo = userMetaListAdapter.read(jsonReader);
                    break;
                case "unreadReceipt":
                    basicDetailModel.unreadReceipt = stringListAdapter.read(jsonReader);
                    break;
                case "unreadReceiptInfo":
                    basicDetailModel.unreadReceiptInfo = userMetaListAdapter.read(jsonReader);
                    break;
                case "newAttachments":
                    basicDetailModel.newAttachments = commonFileListAdapter.read(jsonReader);
                    break;
                case "reportToIds":
                    basicDetailModel.reportToIds = longArrayAdapter.read(jsonReader);
                    break;
                case "reportToIdsInfo":
                    basicDetailModel.reportToIdsInfo = userMetaListAdapter.read(jsonReader);
                    break;
                case "elementsObject":
                    // The nested adapter supplies a new ElementsObject on each occurrence of the
                    // key. When the key is missing, the field stays null instead of holding an
                    // empty object.
                    basicDetailModel.elementsObject = elementsObjectAdapter.read(jsonReader);
                    break;
                case "relate":
                    basicDetailModel.relate = relateAdapter.read(jsonReader);
                    break;
                case "templateId":
                    basicDetailModel.templateId = jsonReader.nextString();
                    break;
                case "returnFormatedContent":
                    basicDetailModel.returnFormatedContent = eModelListAdapter.read(jsonReader);
                    break;
                case "tags":
                    // tags is kept as the raw string. The structured labels arrive separately
                    // under tagList.
                    basicDetailModel.tags = jsonReader.nextString();
                    break;
                case "tagList":
                    basicDetailModel.tagList = labelListAdapter.read(jsonReader);
                    break;
                case "autoOpen":
                    // The long is narrowed to int by dropping the high bits: 4294967297 (2^32 + 1)
                    // becomes 1, and 2147483648 becomes -2147483648.
                    basicDetailModel.autoOpen = (int) jsonReader.nextLong();
                    break;
                default:
                    // Unrecognised keys are skipped whole, so an extra nested object or array does
                    // not derail parsing.
                    jsonReader.skipValue();
            }
        }
        // endObject checks that the closing brace follows, leaving the caller's reader just past
        // this object.
        jsonReader.endObject();
        return basicDetailModel;
    }

    @Override
    public void write(JsonWriter jsonWriter, BasicDetailModel basicDetailModel)
          throws IOException {
        // Mirrors read: a null model is written as JSON null, which read turns back into null.
        if (basicDetailModel == null) {
            jsonWriter.nullValue();
            return;
        }
        // Keys are written in a fixed order that differs from the field declaration order. Read
        // accepts any order, so only consumers of the raw JSON see the difference.
        jsonWriter.beginObject();
        // Each optional field is written only when non-null, so after a round trip a null field
        // and a missing key look the same.
        if (basicDetailModel.id != null) {
            jsonWriter.name("id");
            jsonWriter.value(basicDetailModel.id);
        }
        if (basicDetailModel.createdById != null) {
            jsonWriter.name("createdById");
            jsonWriter.value(basicDetailModel.createdById);
        }
        if (basicDetailModel.createdByIdInfo != null) {
            jsonWriter.name("createdByIdInfo");
            userMetaAdapter.write(jsonWriter, basicDetailModel.createdByIdInfo);
        }
        if (basicDetailModel.createdAt != null) {
            jsonWriter.name("createdAt");
            jsonWriter.value(basicDetailModel.createdAt);
        }
        if (basicDetailModel.title != null) {
            jsonWriter.name("title");
            jsonWriter.value(basicDetailModel.title);
        }
        if (basicDetailModel.content != null) {
            jsonWriter.name("content");
            jsonWriter.value(basicDetailModel.content);
        }
        if (basicDetailModel.type != null) {
            jsonWriter.name("type");
            jsonWriter.value(basicDetailModel.type);
        }
        if (basicDetailModel.commentCount != null) {
            jsonWriter.name("commentCount");
            jsonWriter.value(basicDetailModel.commentCount);
        }
        if (basicDetailModel.likeCount != null) {
            jsonWriter.name("likeCount");
            jsonWriter.value(basicDetailModel.likeCount);
        }
        if (basicDetailModel.attachments != null) {
            jsonWriter.name("attachments");
            // Delegated values are written by their own adapters, which emit the array or object
            // that belongs to the name written just before.
            stringArrayAdapter.write(jsonWriter, basicDetailModel.attachments);
        }
        if (basicDetailModel.scope != null) {
            jsonWriter.name("scope");
            // The shared Long[] adapter writes scope, atScope, userScope and reportToIds in the
            // same form that read expects back.
            longArrayAdapter.write(jsonWriter, basicDetailModel.scope);
        }
        if (basicDetailModel.scopeInfo != null) {
            jsonWriter.name("scopeInfo");
            userMetaListAdapter.write(jsonWriter, basicDetailModel.scopeInfo);
        }
        if (basicDetailModel.atScope != null) {
            jsonWriter.name("atScope");
            longArrayAdapter.write(jsonWriter, basicDetailModel.atScope);
        }
        if (basicDetailModel.atScopeInfo != null) {
            jsonWriter.name("atScopeInfo");
            userMetaListAdapter.write(jsonWriter, basicDetailModel.atScopeInfo);
        }
        if (basicDetailModel.userScope != null) {
            jsonWriter.name("userScope");
            longArrayAdapter.write(jsonWriter, basicDetailModel.userScope);
        }
        if (basicDetailModel.atUser != null) {
            jsonWriter.name("atUser");
            longListAdapter.write(jsonWriter, basicDetailModel.atUser);
        }
        if (basicDetailModel.atUserInfo != null) {
            jsonWriter.name("atUserInfo");
            userMetaListAdapter.write(jsonWriter, basicDetailModel.atUserInfo);
        }
        if (basicDetailModel.atGroup != null) {
            jsonWriter.name("atGroup");
            longListAdapter.write(jsonWriter, basicDetailModel.atGroup);
        }
        if (basicDetailModel.atGroupInfo != null) {
            jsonWriter.name("atGroupInfo");
            userMetaListAdapter.write(jsonWriter, basicDetailModel.atGroupInfo);
        }
        if (basicDetailModel.likeList != null) {
            jsonWriter.name("likeList");
            // likeList elements are written by whatever adapter Gson has for Liker, through the
            // list adapter.
            likerListAdapter.write(jsonWriter, basicDetailModel.likeList);
        }
        if (basicDetailModel.readReceipt != null) {
            jsonWriter.name("readReceipt");
            stringListAdapter.write(jsonWriter, basicDetailModel.readReceipt);
        }
        if (basicDetailModel.readReceiptInfo != null) {
            jsonWriter.name("readReceiptInfo");
            userMetaListAdapter.write(jsonWriter, basicDetailModel.readReceiptInfo);
        }
        if (basicDetailModel.unreadReceipt != null) {
            jsonWriter.name("unreadReceipt");
            stringListAdapter.write(jsonWriter, basicDetailModel.unreadReceipt);
        }
        if (basicDetailModel.unreadReceiptInfo != null) {
            jsonWriter.name("unreadReceiptInfo");
            userMetaListAdapter.write(jsonWriter, basicDetailModel.unreadReceiptInfo);
        }
        if (basicDetailModel.newAttachments != null) {
            jsonWriter.name("newAttachments");
            commonFileListAdapter.write(jsonWriter, basicDetailModel.newAttachments);
        }
        if (basicDetailModel.reportToIds != null) {
            jsonWriter.name("reportToIds");
            longArrayAdapter.write(jsonWriter, basicDetailModel.reportToIds);
        }
        if (basicDetailModel.reportToIdsInfo != null) {
            jsonWriter.name("reportToIdsInfo");
            userMetaListAdapter.write(jsonWriter, basicDetailModel.reportToIdsInfo);
        }
        if (basicDetailModel.elementsObject != null) {
            jsonWriter.name("elementsObject");
            // The nested value is written under the same key that read looks for, so the output
            // can be read back by this adapter.
            elementsObjectAdapter.write(jsonWriter, basicDetailModel.elementsObject);
        }
        if (basicDetailModel.relate != null) {
            jsonWriter.name("relate");
            relateAdapter.write(jsonWriter, basicDetailModel.relate);
        }
        if (basicDetailModel.templateId != null) {
            jsonWriter.name("templateId");
            jsonWriter.value(basicDetailModel.templateId);
        }
        if (basicDetailModel.returnFormatedContent != null) {
            jsonWriter.name("returnFormatedContent");
            eModelListAdapter.write(jsonWriter, basicDetailModel.returnFormatedContent);
        }
        if (basicDetailModel.tags != null) {
            jsonWriter.name("tags");
            jsonWriter.value(basicDetailModel.tags);
        }
        if (basicDetailModel.tagList != null) {
            jsonWriter.name("tagList");
            labelListAdapter.write(jsonWriter, basicDetailModel.tagList);
        }
        // autoOpen is written unconditionally because an int has no null, so a model with the
        // default 0 still produces "autoOpen": 0.
        jsonWriter.name("autoOpen");
        jsonWriter.value(basicDetailModel.autoOpen);
        // Closes the object opened above. Every branch in between writes a name followed by
        // exactly one value, as JsonWriter requires.
        jsonWriter.endObject();
    }
}
