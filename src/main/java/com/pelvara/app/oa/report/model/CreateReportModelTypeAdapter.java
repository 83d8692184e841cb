/*
 * Converts CreateReportModel to and from JSON by streaming, without reflection over its fields.
 * The constructor asks the supplied Gson once for one delegate adapter per nested or list type,
 * and read and write reuse those delegates on every call. The single List<Long> delegate serves
 * all five id-list fields. read fills a fresh model key by key and skips keys it does not know.
 * write emits a reference field only when it is non-null, but always emits the three int fields.
 */
package com.pelvara.app.oa.report.model;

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
public class CreateReportModelTypeAdapter extends TypeAdapter<CreateReportModel> {
    private final TypeAdapter<List<ElementModel>> elementModelListAdapter;
    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileModelListAdapter;
    /**
     * Shared by userScope, groupScope, atUser, atGroup and reportToIds; each key still reads and
     * writes its own independent list through it.
     */
    private final TypeAdapter<List<Long>> longListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;
    public CreateReportModelTypeAdapter(Gson gson,TypeToken<CreateReportModel> typeToken) {
        // TypeToken.get on a List<ElementModel> type built at runtime is untyped, so getAdapter
        // returns TypeAdapter<?> and the unchecked cast restores the element type; the same
        // pattern repeats for every list delegate below.
        elementModelListAdapter = (TypeAdapter<List<ElementModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null,List.class,ElementModel.class)));
        relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        commonFileModelListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null,List.class,CommonFileModel.class)));
        longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null,List.class,Long.class)));
        stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null,List.class,String.class)));
        elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
    }
    @Override
    public CreateReportModel read(JsonReader reader) throws IOException {
        // A JSON null in place of the object yields a null model rather than an empty one, and the
        // null token must be consumed so the enclosing reader can carry on.
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
          return null;
        }
        // Keys absent from the JSON keep whatever value CreateReportModel's no-argument
        // constructor leaves them, so a missing key is not an error.
        CreateReportModel target = new CreateReportModel();
        reader.beginObject();
        while (reader.hasNext()) {
          String propName = reader.nextName();
          // Keys may arrive in any order, and a repeated key overwrites the earlier value because
          // each case simply assigns.
          switch (propName) {
          case "elementsObject":
            target.elementsObject = elementsObjectAdapter.read(reader);
            break;
          case "atUser":
            target.atUser = longListAdapter.read(reader);
            break;
          case "relate":
            target.relate = relateModelAdapter.read(reader);
            break;
          case "conferenceId":
            // nextString also accepts a bare JSON number and returns its text, so a conferenceId
            // of 42 becomes "42"; an explicit JSON null here makes nextString throw instead of
            // storing null.
            target.conferenceId = reader.nextString();
            break;
          case "attachments":
            target.attachments = stringListAdapter.read(reader);
            break;
          case "atGroup":
            target.atGroup = longListAdapter.read(reader);
            break;
          case "reportToIds":
            target.reportToIds = longListAdapter.read(reader);
            break;
          case "newAttachments":
            target.newAttachments = commonFileModelListAdapter.read(reader);
            break;
          case "from":
            // The value is read as a long and then narrowed, so 7 stays 7 but 4294967303 wraps to
            // 7; a fractional number such as 1.5 makes nextLong throw.
            target.from = (int) reader.nextLong();
            break;
          case "tags":
            target.tags = reader.nextString();
            break;
          case "type":
            target.type = (int) reader.nextLong();
            break;
          case "title":
            target.title = reader.nextString();
            break;
          case "userScope":
            target.userScope = longListAdapter.read(reader);
            break;
          case "content":
            target.content = reader.nextString();
            break;
          case "groupScope":
            target.groupScope = longListAdapter.read(reader);
            break;
          case "templateId":
            target.templateId = reader.nextString();
            break;
          case "templateFormattedContent":
            target.templateFormattedContent = elementModelListAdapter.read(reader);
            break;
          case "autoOpen":
            target.autoOpen = (int) reader.nextLong();
            break;
          case "reportDate":
            target.reportDate = reader.nextString();
            break;
          case "receiptRequired":
            target.receiptRequired = reader.nextString();
            break;
          default:
            // Skipping consumes the whole value, nested objects and arrays included, so the loop
            // stays aligned on the next key.
            reader.skipValue();
          }
        }
        // Must follow the loop to consume the closing brace, which is exactly where hasNext turns
        // false.
        reader.endObject();
        return target;
    }
    @Override
    public void write(JsonWriter writer,CreateReportModel value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        // Keys are written in a different order from the switch above, which does no harm because
        // read matches keys by name.
        writer.beginObject();
        // Each null reference field is left out entirely instead of being written as JSON null, so
        // the output carries only populated keys.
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
            longListAdapter.write(writer,value.userScope);
        }
        if (value.groupScope != null) {
            writer.name("groupScope");
            longListAdapter.write(writer,value.groupScope);
        }
        if (value.attachments != null) {
            writer.name("attachments");
            stringListAdapter.write(writer,value.attachments);
        }
        if (value.newAttachments != null) {
            writer.name("newAttachments");
            commonFileModelListAdapter.write(writer,value.newAttachments);
        }
        if (value.atUser != null) {
            writer.name("atUser");
            longListAdapter.write(writer,value.atUser);
        }
        if (value.atGroup != null) {
            writer.name("atGroup");
            longListAdapter.write(writer,value.atGroup);
        }
        if (value.elementsObject != null) {
            writer.name("elementsObject");
            elementsObjectAdapter.write(writer,value.elementsObject);
        }
        if (value.relate != null) {
            writer.name("relate");
            relateModelAdapter.write(writer,value.relate);
        }
        if (value.tags != null) {
            writer.name("tags");
            writer.value(value.tags);
        }
        // from, autoOpen and type are primitives with no null state, so they are always written,
        // even when they are 0.
        writer.name("from");
        writer.value(value.from);
        writer.name("autoOpen");
        writer.value(value.autoOpen);
        if (value.reportDate != null) {
            writer.name("reportDate");
            writer.value(value.reportDate);
        }
        writer.name("type");
        writer.value(value.type);
        if (value.reportToIds != null) {
            writer.name("reportToIds");
            longListAdapter.write(writer,value.reportToIds);
        }
        if (value.receiptRequired != null) {
            writer.name("receiptRequired");
            writer.value(value.receiptRequired);
        }
        if (value.templateId != null) {
            writer.name("templateId");
            writer.value(value.templateId);
        }
        if (value.templateFormattedContent != null) {
            writer.name("templateFormattedContent");
            elementModelListAdapter.write(writer,value.templateFormattedContent);
        }
        if (value.conferenceId != null) {
            writer.name("conferenceId");
            writer.value(value.conferenceId);
        }
        writer.endObject();
    }
}
