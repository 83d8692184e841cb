/*
 * Reads and writes CreateOutdoorModel as a JSON object by key, covering its own fields and
 * inherited ones such as title, content, scopes, relate and elementsObject. The constructor
 * fetches one delegate adapter per nested object or list type from the given Gson, and read and
 * write reuse them on every call. read fills a new model key by key and skips keys it does not
 * know. write emits each non-null reference field and always emits the int fields from, autoOpen,
 * outdoorTag and leaveException. Every key write can emit has a matching case in read, so none of
 * them is skipped on the way back.
 */
package com.pelvara.app.oa.outdoor.model;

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
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class CreateOutdoorModelTypeAdapter extends TypeAdapter<CreateOutdoorModel> {
    /**
     * Delegate adapters for nested fields, all set once in the constructor. Several are shared by
     * more than one field of the same type, and the instance keeps no per-call state.
     */
    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<List<ODOffsetInfo>> odOffsetInfoListAdapter;
    /**
     * Used for both newAttachments and mAttachFiles.
     */
    private final TypeAdapter<List<CommonFileModel>> commonFileModelListAdapter;
    /**
     * Used for userScope, groupScope, atUser, atGroup and reportToIds.
     */
    private final TypeAdapter<List<Long>> longListAdapter;
    /**
     * Used for attachments and picUrls.
     */
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;
    private final TypeAdapter<List<LocalFileWrapper>> localFileWrapperListAdapter;
    private final TypeAdapter<List<LabelModel>> labelModelListAdapter;

    /**
     * List element types are built with $Gson$Types.newParameterizedTypeWithOwner because a class
     * literal such as List.class carries no element type. The cast to the matching
     * TypeAdapter<List<...>> is unchecked and relies on getAdapter returning an adapter for
     * exactly the requested type.
     */
    public CreateOutdoorModelTypeAdapter(Gson gson, TypeToken<CreateOutdoorModel> type) {
        this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        this.odOffsetInfoListAdapter = (TypeAdapter<List<ODOffsetInfo>>) gson.getAdapter(TypeToken.get(
                $Gson$Types.newParameterizedTypeWithOwner(null, List.class, ODOffsetInfo.class)
        ));
        this.commonFileModelListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get(
                $Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)
        ));
        this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get(
                $Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)
        ));
        this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get(
                $Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)
        ));
        this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
        this.localFileWrapperListAdapter = (TypeAdapter<List<LocalFileWrapper>>) gson.getAdapter(TypeToken.get(
                $Gson$Types.newParameterizedTypeWithOwner(null, List.class, LocalFileWrapper.class)
        ));
        this.labelModelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get(
                $Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class)
        ));
    }

    @Override
    public CreateOutdoorModel read(JsonReader reader) throws IOException {
        // A JSON null must be consumed with nextNull before returning, or the reader would be left
        // on the null token.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // Starting from a new instance keeps the field initializers. A payload without
        // mapServiceVendor still yields "1", and absent int keys stay 0.
        CreateOutdoorModel model = new CreateOutdoorModel();
        reader.beginObject();
        // Runs until the object's closing brace. Each pass must consume exactly one name and its
        // value to keep the stream aligned.
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "title":
                    // nextString also accepts a number and returns its text, so 5 and "5" both
                    // give "5". A JSON null here makes nextString throw IllegalStateException.
                    model.title = reader.nextString();
                    break;
                case "content":
                    model.content = reader.nextString();
                    break;
                case "userScope":
                    // The list adapter handles a JSON null itself, and the field then stays null.
                    // An array such as [1,2] becomes a List<Long> of 1 and 2.
                    model.userScope = this.longListAdapter.read(reader);
                    break;
                case "groupScope":
                    model.groupScope = this.longListAdapter.read(reader);
                    break;
                case "attachments":
                    model.attachments = this.stringListAdapter.read(reader);
                    break;
                case "newAttachments":
                    model.newAttachments = this.commonFileModelListAdapter.read(reader);
                    break;
                case "atUser":
                    model.atUser = this.longListAdapter.read(reader);
                    break;
                case "atGroup":
                    model.atGroup = this.longListAdapter.read(reader);
                    break;
                case "tags":
                    model.tags = reader.nextString();
                    break;
                case "from":
                    // nextLong accepts a number or a numeric string, and the cast keeps the low 32
                    // bits, so 4294967297 reads as 1. A fraction such as 1.5 makes nextLong throw.
                    model.from = (int) reader.nextLong();
                    break;
                case "autoOpen":
                    model.autoOpen = (int) reader.nextLong();
                    break;
                case "elementsObject":
                    // elementsObject and relate go through their own object adapters, which
                    // consume the whole nested value.
                    model.elementsObject = this.elementsObjectAdapter.read(reader);
                    break;
                case "relate":
                    model.relate = this.relateModelAdapter.read(reader);
                    break;
                case "coordinate":
                    model.coordinate = reader.nextString();
                    break;
                case "province":
                    model.province = reader.nextString();
                    break;
                case "city":
                    model.city = reader.nextString();
                    break;
                case "district":
                    model.district = reader.nextString();
                    break;
                case "place":
                    model.place = reader.nextString();
                    break;
                case "poi":
                    model.poi = reader.nextString();
                    break;
                case "mapServiceVendor":
                    model.mapServiceVendor = reader.nextString();
                    break;
                case "reportToIds":
                    model.reportToIds = this.longListAdapter.read(reader);
                    break;
                case "receiptRequired":
                    model.receiptRequired = reader.nextString();
                    break;
                case "rootStatus":
                    model.rootStatus = reader.nextString();
                    break;
                case "allowRoot":
                    model.allowRoot = reader.nextString();
                    break;
                case "tagList":
                    model.tagList = this.labelModelListAdapter.read(reader);
                    break;
                case "mAttachFiles":
                    model.mAttachFiles = this.commonFileModelListAdapter.read(reader);
                    break;
                case "mPictures":
                    model.mPictures = this.localFileWrapperListAdapter.read(reader);
                    break;
                case "picUrls":
                    model.picUrls = this.stringListAdapter.read(reader);
                    break;
                case "startAt":
                    model.startAt = reader.nextString();
                    break;
                case "endAt":
                    model.endAt = reader.nextString();
                    break;
                case "userId":
                    model.userId = reader.nextString();
                    break;
                case "outdoorTag":
                    model.outdoorTag = (int) reader.nextLong();
                    break;
                case "uuid":
                    model.uuid = reader.nextString();
                    break;
                case "leaveCoordinate":
                    model.leaveCoordinate = reader.nextString();
                    break;
                case "leavePlace":
                    model.leavePlace = reader.nextString();
                    break;
                case "leaveException":
                    model.leaveException = (int) reader.nextLong();
                    break;
                case "leaveExceptionDistance":
                    model.leaveExceptionDistance = reader.nextString();
                    break;
                case "offsets":
                    model.offsets = this.odOffsetInfoListAdapter.read(reader);
                    break;
                // Unknown keys, whatever the shape of their value, are consumed whole with
                // skipValue so the next nextName lands on a name. An unread value would break the
                // loop.
                default:
                    reader.skipValue();
                    break;
            }
        }
        // Closes the object opened by beginObject, so a caller reading a larger document can
        // continue after the model.
        reader.endObject();
        return model;
    }

    @Override
    public void write(JsonWriter writer, CreateOutdoorModel model) throws IOException {
        // A null model is written as JSON null, which read turns back into null.
        if (model == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // Null reference fields are left out instead of being written as null, so read's
        // nextString never meets a null for them from this writer.
        if (model.title != null) {
            writer.name("title");
            writer.value(model.title);
        }
        if (model.content != null) {
            writer.name("content");
            writer.value(model.content);
        }
        if (model.userScope != null) {
            writer.name("userScope");
            this.longListAdapter.write(writer, model.userScope);
        }
        if (model.groupScope != null) {
            writer.name("groupScope");
            this.longListAdapter.write(writer, model.groupScope);
        }
        if (model.attachments != null) {
            writer.name("attachments");
            this.stringListAdapter.write(writer, model.attachments);
        }
        if (model.newAttachments != null) {
            writer.name("newAttachments");
            this.commonFileModelListAdapter.write(writer, model.newAttachments);
        }
        if (model.atUser != null) {
            writer.name("atUser");
            this.longListAdapter.write(writer, model.atUser);
        }
        if (model.atGroup != null) {
            writer.name("atGroup");
            this.longListAdapter.write(writer, model.atGroup);
        }
        if (model.elementsObject != null) {
            writer.name("elementsObject");
            this.elementsObjectAdapter.write(writer, model.elementsObject);
        }
        if (model.relate != null) {
            writer.name("relate");
            this.relateModelAdapter.write(writer, model.relate);
        }
        if (model.tags != null) {
            writer.name("tags");
            writer.value(model.tags);
        }
        // from and autoOpen are primitives, so they are written every time, including when 0.
        writer.name("from");
        writer.value(model.from);
        writer.name("autoOpen");
        writer.value(model.autoOpen);
        if (model.coordinate != null) {
            writer.name("coordinate");
            writer.value(model.coordinate);
        }
        if (model.province != null) {
            writer.name("province");
            writer.value(model.province);
        }
        if (model.city != null) {
            writer.name("city");
            writer.value(model.city);
        }
        if (model.district != null) {
            writer.name("district");
            writer.value(model.district);
        }
        if (model.place != null) {
            writer.name("place");
            writer.value(model.place);
        }
        if (model.poi != null) {
            writer.name("poi");
            writer.value(model.poi);
        }
        // With the default "1" left in place, a fresh model writes "mapServiceVendor":"1".
        if (model.mapServiceVendor != null) {
            writer.name("mapServiceVendor");
            writer.value(model.mapServiceVendor);
        }
        if (model.reportToIds != null) {
            writer.name("reportToIds");
            this.longListAdapter.write(writer, model.reportToIds);
        }
        if (model.receiptRequired != null) {
            writer.name("receiptRequired");
            writer.value(model.receiptRequired);
        }
        if (model.rootStatus != null) {
            writer.name("rootStatus");
            writer.value(model.rootStatus);
        }
        if (model.allowRoot != null) {
            writer.name("allowRoot");
            writer.value(model.allowRoot);
        }
        if (model.tagList != null) {
            writer.name("tagList");
            this.labelModelListAdapter.write(writer, model.tagList);
        }
        if (model.mAttachFiles != null) {
            writer.name("mAttachFiles");
            this.commonFileModelListAdapter.write(writer, model.mAttachFiles);
        }
        if (model.mPictures != null) {
            writer.name("mPictures");
            this.localFileWrapperListAdapter.write(writer, model.mPictures);
        }
        if (model.picUrls != null) {
            writer.name("picUrls");
            this.stringListAdapter.write(writer, model.picUrls);
        }
        // Key order here differs from the case order in read. read dispatches by name, so order
        // does not matter.
        if (model.startAt != null) {
            writer.name("startAt");
            writer.value(model.startAt);
        }
        if (model.endAt != null) {
            writer.name("endAt");
            writer.value(model.endAt);
        }
        if (model.userId != null) {
            writer.name("userId");
            writer.value(model.userId);
        }
        // outdoorTag and, below, leaveException are also primitives and are written
        // unconditionally.
        writer.name("outdoorTag");
        writer.value(model.outdoorTag);
        if (model.uuid != null) {
            writer.name("uuid");
            writer.value(model.uuid);
        }
        if (model.leaveCoordinate != null) {
            writer.name("leaveCoordinate");
            writer.value(model.leaveCoordinate);
        }
        if (model.leavePlace != null) {
            writer.name("leavePlace");
            writer.value(model.leavePlace);
        }
        writer.name("leaveException");
        writer.value(model.leaveException);
        if (model.leaveExceptionDistance != null) {
            writer.name("leaveExceptionDistance");
            writer.value(model.leaveExceptionDistance);
        }
        if (model.offsets != null) {
            writer.name("offsets");
            this.odOffsetInfoListAdapter.write(writer, model.offsets);
        }
        writer.endObject();
    }
}
