/*
 * Converts AnnouncementDetailModel, including the fields it inherits from BasicDetailModel, to and
 * from a JSON object through the Gson streaming API. The constructor fetches one delegate adapter
 * per nested or collection type from the Gson instance. read and write pass the matching fields to
 * those delegates and handle plain strings and numbers directly. read maps each known key to a
 * field and skips the rest. write emits reference fields only when they are not null but always
 * emits the four primitive fields. Delegates are shared by fields of the same type, such as the
 * user-info lists all using one UserMeta list adapter.
 */
package com.pelvara.app.oa.announce.model;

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

/*
//  批量生成的代码
*/

@WbgGsonGenerated
public class AnnouncementDetailModelTypeAdapter extends TypeAdapter<AnnouncementDetailModel> {
    /**
     * Adapter for primitive long, used only to write publicPeriodUntil; the value is boxed on that
     * call.
     */
    private final TypeAdapter<Long> longAdapter;
    /**
     * Each delegate is resolved once in the constructor and reused for every read and write.
     * Changing a field's Java type therefore also requires changing the matching adapter and its
     * lookup.
     */
    private final TypeAdapter<List<LabelModel>> labelModelListAdapter;
    private final TypeAdapter<Long[]> longArrayAdapter;
    private final TypeAdapter<ArrayList<Long>> longListAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;
    private final TypeAdapter<ArrayList<BasicDetailModel.Liker>> likerListAdapter;
    private final TypeAdapter<List<EModel>> eModelListAdapter;
    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<String[]> stringArrayAdapter;
    private final TypeAdapter<ArrayList<String>> stringListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;

    public AnnouncementDetailModelTypeAdapter(Gson gson, TypeToken<AnnouncementDetailModel> type) {
        longAdapter = gson.getAdapter(TypeToken.get(long.class));
        // Generic arguments are erased at run time, so the type List<LabelModel> is built with
        // $Gson$Types and the returned adapter is cast to the typed field. Each list adapter below
        // follows the same pattern.
        labelModelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class)));
        // The Long[] adapter serves scope, atScope, userScope and reportToIds, while the
        // ArrayList<Long> adapter serves atUser and atGroup.
        longArrayAdapter = gson.getAdapter(TypeToken.get(Long[].class));
        longListAdapter = (TypeAdapter<ArrayList<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, Long.class)));
        elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
        likerListAdapter = (TypeAdapter<ArrayList<BasicDetailModel.Liker>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, BasicDetailModel.Liker.class)));
        eModelListAdapter = (TypeAdapter<List<EModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, EModel.class)));
        relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
        stringListAdapter = (TypeAdapter<ArrayList<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        userMetaListAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
        commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
    }

    /**
     * Returns null for a JSON null. Otherwise it creates an item with Java default values and
     * overwrites only the fields whose keys appear, in whatever order they come. A repeated key
     * keeps its last value, and a missing key leaves the field null or 0, so an object without
     * contentType reads back as not rich text.
     */
    @Override
    public AnnouncementDetailModel read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        final AnnouncementDetailModel item = new AnnouncementDetailModel();
        in.beginObject();
        // Runs until the object's closing brace. Each iteration must consume exactly one value,
        // which every case does directly, through a delegate or by skipping.
        while (in.hasNext()) {
            final String name = in.nextName();
            switch (name) {
                case "id":
                    // nextString accepts both string and number tokens, so an id sent as 1024 is
                    // stored as "1024". A JSON null for any key read with nextString throws
                    // instead of leaving the field null.
                    item.id = in.nextString();
                    break;
                case "createdById":
                    item.createdById = in.nextString();
                    break;
                case "createdByIdInfo":
                    // Nested values go to their delegate, which consumes the whole nested value
                    // before the loop reads the next key.
                    item.createdByIdInfo = userMetaAdapter.read(in);
                    break;
                case "createdAt":
                    item.createdAt = in.nextString();
                    break;
                case "title":
                    item.title = in.nextString();
                    break;
                case "content":
                    item.content = in.nextString();
                    break;
                case "type":
                    item.type = in.nextString();
                    break;
                // Counts are kept as strings; a numeric token such as 12 becomes "12".
                case "commentCount":
                    item.commentCount = in.nextString();
                    break;
                case "likeCount":
                    item.likeCount = in.nextString();
                    break;
                case "attachments":
                    item.attachments = stringArrayAdapter.read(in);
                    break;
                case "scope":
                    item.scope = longArrayAdapter.read(in);
                    break;
                case "scopeInfo":
                    // scopeInfo and the other user-info lists all go through the same
                    // ArrayList<UserMeta> delegate.
                    item.scopeInfo = userMetaListAdapter.read(in);
                    break;
                case "atScope":
                    item.atScope = longArrayAdapter.read(in);
                    break;
                case "atScopeInfo":
                    item.atScopeInfo = userMetaListAdapter.read(in);
                    break;
                case "userScope":
                    item.userScope = longArrayAdapter.read(in);
                    break;
                case "atUser":
                    item.atUser = longListAdapter.read(in);
                    break;
                case "atUserInfo":
                    item.atUserInfo = userMetaListAdapter.read(in);
                    break;
                case "atGroup":
                    item.atGroup = longListAdapter.read(in);
                    break;
                case "atGroupInfo":
                    item.atGroupInfo = userMetaListAdapter.read(in);
                    break;
                case "likeList":
                    // likeList has its own ArrayList<Liker> delegate. readReceipt and
                    // unreadReceipt use the ArrayList<String> one, unlike attachments, which is
                    // read as a String[].
                    item.likeList = likerListAdapter.read(in);
                    break;
                case "readReceipt":
                    item.readReceipt = stringListAdapter.read(in);
                    break;
                case "readReceiptInfo":
                    item.readReceiptInfo = userMetaListAdapter.read(in);
                    break;
                case "unreadReceipt":
                    item.unreadReceipt = stringListAdapter.read(in);
                    break;
                case "unreadReceiptInfo":
                    item.unreadReceiptInfo = userMetaListAdapter.read(in);
                    break;
                case "newAttachments":
                    item.newAttachments = commonFileListAdapter.read(in);
                    break;
                case "reportToIds":
                    item.reportToIds = longArrayAdapter.read(in);
                    break;
                case "reportToIdsInfo":
                    item.reportToIdsInfo = userMetaListAdapter.read(in);
                    break;
                case "elementsObject":
                    // elementsObject and relate are single nested objects, each read by its own
                    // delegate.
                    item.elementsObject = elementsObjectAdapter.read(in);
                    break;
                case "relate":
                    item.relate = relateModelAdapter.read(in);
                    break;
                case "templateId":
                    item.templateId = in.nextString();
                    break;
                case "returnFormatedContent":
                    item.returnFormatedContent = eModelListAdapter.read(in);
                    break;
                case "tags":
                    // tags is stored as one string, separate from the structured tagList.
                    item.tags = in.nextString();
                    break;
                case "tagList":
                    item.tagList = labelModelListAdapter.read(in);
                    break;
                case "autoOpen":
                    // Integer keys are read as long and narrowed with a cast, which keeps only the
                    // low 32 bits: 5 stays 5, while 4294967301 also becomes 5. nextLong also
                    // accepts a quoted number such as "1".
                    item.autoOpen = (int) in.nextLong();
                    break;
                case "contentType":
                    item.contentType = (int) in.nextLong();
                    break;
                case "publicPeriodUntil":
                    // publicPeriodUntil keeps the full 64-bit value without narrowing.
                    item.publicPeriodUntil = in.nextLong();
                    break;
                case "annTypeId":
                    item.annTypeId = in.nextString();
                    break;
                case "annTypeName":
                    item.annTypeName = in.nextString();
                    break;
                case "firstLink":
                    item.firstLink = in.nextString();
                    break;
                case "forbidComment":
                    item.forbidComment = (int) in.nextLong();
                    break;
                // Unknown keys are skipped together with their whole value, including nested
                // objects, so extra fields do not stop parsing.
                default:
                    in.skipValue();
            }
        }
        // Consumes the closing brace so the caller's reader is positioned after this object.
        in.endObject();
        return item;
    }

    /**
     * Writes a null item as JSON null. Reference fields appear only when not null, in the fixed
     * order below, so reading this output back restores them. The primitive fields carry no null
     * check.
     */
    @Override
    public void write(JsonWriter out, AnnouncementDetailModel item) throws IOException {
        if (item == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // out.value(String) would write JSON null for a null string, but the guard omits the key
        // instead.
        if (item.id != null) {
            out.name("id");
            out.value(item.id);
        }
        if (item.createdById != null) {
            out.name("createdById");
            out.value(item.createdById);
        }
        if (item.createdByIdInfo != null) {
            out.name("createdByIdInfo");
            userMetaAdapter.write(out, item.createdByIdInfo);
        }
        if (item.createdAt != null) {
            out.name("createdAt");
            out.value(item.createdAt);
        }
        if (item.title != null) {
            out.name("title");
            out.value(item.title);
        }
        if (item.content != null) {
            out.name("content");
            out.value(item.content);
        }
        if (item.type != null) {
            out.name("type");
            out.value(item.type);
        }
        if (item.commentCount != null) {
            out.name("commentCount");
            out.value(item.commentCount);
        }
        if (item.likeCount != null) {
            out.name("likeCount");
            out.value(item.likeCount);
        }
        if (item.attachments != null) {
            out.name("attachments");
            // Arrays and lists are delegated whole; an empty one is still written, because only
            // null is checked.
            stringArrayAdapter.write(out, item.attachments);
        }
        if (item.scope != null) {
            out.name("scope");
            longArrayAdapter.write(out, item.scope);
        }
        if (item.scopeInfo != null) {
            out.name("scopeInfo");
            userMetaListAdapter.write(out, item.scopeInfo);
        }
        if (item.atScope != null) {
            out.name("atScope");
            longArrayAdapter.write(out, item.atScope);
        }
        if (item.atScopeInfo != null) {
            out.name("atScopeInfo");
            userMetaListAdapter.write(out, item.atScopeInfo);
        }
        if (item.userScope != null) {
            out.name("userScope");
            longArrayAdapter.write(out, item.userScope);
        }
        if (item.atUser != null) {
            out.name("atUser");
            longListAdapter.write(out, item.atUser);
        }
        if (item.atUserInfo != null) {
            out.name("atUserInfo");
            userMetaListAdapter.write(out, item.atUserInfo);
        }
        if (item.atGroup != null) {
            out.name("atGroup");
            longListAdapter.write(out, item.atGroup);
        }
        if (item.atGroupInfo != null) {
            out.name("atGroupInfo");
            userMetaListAdapter.write(out, item.atGroupInfo);
        }
        if (item.likeList != null) {
            out.name("likeList");
            likerListAdapter.write(out, item.likeList);
        }
        if (item.readReceipt != null) {
            out.name("readReceipt");
            stringListAdapter.write(out, item.readReceipt);
        }
        if (item.readReceiptInfo != null) {
            out.name("readReceiptInfo");
            userMetaListAdapter.write(out, item.readReceiptInfo);
        }
        if (item.unreadReceipt != null) {
            out.name("unreadReceipt");
            stringListAdapter.write(out, item.unreadReceipt);
        }
        if (item.unreadReceiptInfo != null) {
            out.name("unreadReceiptInfo");
            userMetaListAdapter.write(out, item.unreadReceiptInfo);
        }
        if (item.newAttachments != null) {
            out.name("newAttachments");
            commonFileListAdapter.write(out, item.newAttachments);
        }
        if (item.reportToIds != null) {
            out.name("reportToIds");
            longArrayAdapter.write(out, item.reportToIds);
        }
        if (item.reportToIdsInfo != null) {
            out.name("reportToIdsInfo");
            userMetaListAdapter.write(out, item.reportToIdsInfo);
        }
        if (item.elementsObject != null) {
            out.name("elementsObject");
            elementsObjectAdapter.write(out, item.elementsObject);
        }
        if (item.relate != null) {
            out.name("relate");
            relateModelAdapter.write(out, item.relate);
        }
        if (item.templateId != null) {
            out.name("templateId");
            out.value(item.templateId);
        }
        if (item.returnFormatedContent != null) {
            out.name("returnFormatedContent");
            eModelListAdapter.write(out, item.returnFormatedContent);
        }
        if (item.tags != null) {
            out.name("tags");
            out.value(item.tags);
        }
        if (item.tagList != null) {
            out.name("tagList");
            labelModelListAdapter.write(out, item.tagList);
        }
        {
            // Always written, even when 0. An item read from JSON that lacked autoOpen,
            // contentType, publicPeriodUntil or forbidComment therefore gains those keys with
            // value 0 on write.
            out.name("autoOpen");
            out.value(item.autoOpen);
        }
        {
            out.name("contentType");
            out.value(item.contentType);
        }
        {
            out.name("publicPeriodUntil");
            // Goes through the long delegate from the constructor rather than out.value, which the
            // int fields use.
            longAdapter.write(out, item.publicPeriodUntil);
        }
        if (item.annTypeId != null) {
            out.name("annTypeId");
            out.value(item.annTypeId);
        }
        if (item.annTypeName != null) {
            out.name("annTypeName");
            out.value(item.annTypeName);
        }
        if (item.firstLink != null) {
            out.name("firstLink");
            out.value(item.firstLink);
        }
        {
            out.name("forbidComment");
            out.value(item.forbidComment);
        }

        out.endObject();
    }

}
