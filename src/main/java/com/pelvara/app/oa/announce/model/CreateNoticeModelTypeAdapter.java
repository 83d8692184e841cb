/*
 * Converts a CreateNoticeModel to and from JSON by hand with Gson's streaming reader and writer,
 * one field at a time under fixed key names. The constructor fetches a delegate adapter from the
 * Gson instance for each nested or list type. Both read and write hand those values to the
 * delegates and handle strings and numbers directly. Reading skips unknown keys and tolerates
 * nulls. Writing omits null references but always emits the four numeric settings.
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
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class CreateNoticeModelTypeAdapter extends TypeAdapter<CreateNoticeModel> {

    /**
     * Delegates are looked up once here and reused for every read and write. The list types are
     * built as List<E> with no owner type, and the unchecked casts match the parameterized type
     * requested from getAdapter.
     */
    public CreateNoticeModelTypeAdapter(Gson gson, TypeToken<CreateNoticeModel> type) {
        this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        this.commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        this.longAdapter = gson.getAdapter(TypeToken.get(Long.class));
        this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
    }

    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<Long> longAdapter;
    /**
     * Shared by userScope, groupScope, atUser and atGroup.
     */
    private final TypeAdapter<List<Long>> longListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;

    @Override
    public CreateNoticeModel read(JsonReader reader) throws IOException {
        // A JSON null in place of the object yields null. Otherwise the value must be an object,
        // and beginObject throws if it is not.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        CreateNoticeModel result = new CreateNoticeModel();
        reader.beginObject();
        // Each case must consume exactly one value so the next nextName call lands on a key. If a
        // key appears twice, the later value overwrites the earlier one.
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "title":
                    // nextString accepts a JSON string or number; a JSON null is consumed and
                    // leaves the field unset, here and for the other scalar keys.
                    if (!skipIfNull(reader)) result.title = reader.nextString();
                    break;
                case "content":
                    if (!skipIfNull(reader)) result.content = reader.nextString();
                    break;
                case "userScope":
                    // List and object keys are handed whole to their delegates instead of going
                    // through skipIfNull.
                    result.userScope = longListAdapter.read(reader);
                    break;
                case "groupScope":
                    result.groupScope = longListAdapter.read(reader);
                    break;
                case "attachments":
                    result.attachments = stringListAdapter.read(reader);
                    break;
                case "newAttachments":
                    result.newAttachments = commonFileListAdapter.read(reader);
                    break;
                case "atUser":
                    result.atUser = longListAdapter.read(reader);
                    break;
                case "atGroup":
                    result.atGroup = longListAdapter.read(reader);
                    break;
                case "elementsObject":
                    result.elementsObject = elementsObjectAdapter.read(reader);
                    break;
                case "relate":
                    result.relate = relateModelAdapter.read(reader);
                    break;
                case "tags":
                    if (!skipIfNull(reader)) result.tags = reader.nextString();
                    break;
                case "from":
                    // The number is read as a long and narrowed with an int cast, which keeps only
                    // the low 32 bits, so 4294967297 would become 1.
                    if (!skipIfNull(reader)) result.from = (int) reader.nextLong();
                    break;
                case "autoOpen":
                    if (!skipIfNull(reader)) result.autoOpen = (int) reader.nextLong();
                    break;
                case "contentType":
                    if (!skipIfNull(reader)) result.contentType = (int) reader.nextLong();
                    break;
                case "publicPeriodUntil":
                    result.publicPeriodUntil = longAdapter.read(reader);
                    break;
                case "forbidComment":
                    if (!skipIfNull(reader)) result.forbidComment = (int) reader.nextLong();
                    break;
                case "receiptRequired":
                    if (!skipIfNull(reader)) result.receiptRequired = reader.nextString();
                    break;
                case "annTypeId":
                    if (!skipIfNull(reader)) result.annTypeId = reader.nextString();
                    break;
                case "annTypeName":
                    if (!skipIfNull(reader)) result.annTypeName = reader.nextString();
                    break;
                default:
                    // Unknown keys are skipped whole, nested objects included, so extra fields do
                    // not stop parsing.
                    reader.skipValue();
            }
        }
        // endObject needs every member consumed, which the loop ensures by reading or skipping
        // each value.
        reader.endObject();
        return result;
    }

    @Override
    public void write(JsonWriter writer, CreateNoticeModel value) throws IOException {
        // A null model is written as a JSON null rather than an empty object.
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // Reference fields are emitted only when non-null, so a null field produces no key rather
        // than a null value, and reading that output back leaves the field unset.
        if (value.title != null) {
            writer.name("title");
            writer.value(value.title);
        }

        if (value.content != null) {
            writer.name("content");
            writer.value(value.content);
        }

        if (value.userScope != null) {
            writer.name("userScope");
            longListAdapter.write(writer, value.userScope);
        }

        if (value.groupScope != null) {
            writer.name("groupScope");
            longListAdapter.write(writer, value.groupScope);
        }

        if (value.attachments != null) {
            writer.name("attachments");
            stringListAdapter.write(writer, value.attachments);
        }

        if (value.newAttachments != null) {
            writer.name("newAttachments");
            commonFileListAdapter.write(writer, value.newAttachments);
        }

        if (value.atUser != null) {
            writer.name("atUser");
            longListAdapter.write(writer, value.atUser);
        }
        if (value.atGroup != null) {
            writer.name("atGroup");
            longListAdapter.write(writer, value.atGroup);
        }

        if (value.elementsObject != null) {
            writer.name("elementsObject");
            elementsObjectAdapter.write(writer, value.elementsObject);
        }

        if (value.relate != null) {
            writer.name("relate");
            relateModelAdapter.write(writer, value.relate);
        }

        if (value.tags != null) {
            writer.name("tags");
            writer.value(value.tags);
        }

        // These numeric settings have no null check and are always written, so output carries
        // from, autoOpen, contentType and forbidComment even when the model was read from JSON
        // that lacked them.
        writer.name("from");
        writer.value(value.from);
        writer.name("autoOpen");
        writer.value(value.autoOpen);
        writer.name("contentType");
        writer.value(value.contentType);

        if (value.publicPeriodUntil != null) {
            writer.name("publicPeriodUntil");
            longAdapter.write(writer, value.publicPeriodUntil);
        }

        writer.name("forbidComment");
        writer.value(value.forbidComment);

        if (value.receiptRequired != null) {
            writer.name("receiptRequired");
            writer.value(value.receiptRequired);
        }

        if (value.annTypeId != null) {
            writer.name("annTypeId");
            writer.value(value.annTypeId);
        }

        if (value.annTypeName != null) {
            writer.name("annTypeName");
            writer.value(value.annTypeName);
        }

        writer.endObject();
    }

    /**
     * Consumes a JSON null and returns true; otherwise returns false and leaves the reader
     * positioned at the non-null value for the caller to read.
     */
    private static boolean skipIfNull(JsonReader reader) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            return false;
        }
        reader.nextNull();
        return true;
    }
}
