/*
 * Converts BasicCreateModel to and from JSON with Gson's streaming JsonReader and JsonWriter,
 * using one named key per field. The constructor fetches delegate adapters from the Gson instance
 * once, for the list, relate and elements types, and read and write reuse them for every object.
 * read fills a new bean key by key and skips unknown keys. write emits only the reference fields
 * that are not null, and always emits the two int fields.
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
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class BasicCreateModelTypeAdapter extends TypeAdapter<BasicCreateModel> {
    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<List<Long>> longListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;

    public BasicCreateModelTypeAdapter(Gson gson, TypeToken<BasicCreateModel> type) {
        this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        // $Gson$Types builds the parameterized List type at runtime, because a class literal
        // cannot carry the element type; the cast is unchecked.
        this.commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
    }

    @Override
    public BasicCreateModel read(JsonReader jsonReader) throws IOException {
        // A JSON null yields a null bean rather than an empty one, and the null token must be
        // consumed so the reader stays in step.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }

        BasicCreateModel bean = new BasicCreateModel();
        // Keys may come in any order. A key seen twice keeps the later value, and a missing key
        // leaves its field at the Java default: null, or 0 for from and autoOpen.
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            switch (jsonReader.nextName()) {
                case "title":
                    // nextString accepts a JSON string or number but throws on a JSON null, so the
                    // title, content and tags keys must carry a value when present.
                    bean.title = jsonReader.nextString();
                    break;
                case "content":
                    bean.content = jsonReader.nextString();
                    break;
                case "userScope":
                    bean.userScope = this.longListAdapter.read(jsonReader);
                    break;
                case "groupScope":
                    bean.groupScope = this.longListAdapter.read(jsonReader);
                    break;
                case "attachments":
                    bean.attachments = this.stringListAdapter.read(jsonReader);
                    break;
                case "newAttachments":
                    bean.newAttachments = this.commonFileListAdapter.read(jsonReader);
                    break;
                case "atUser":
                    bean.atUser = this.longListAdapter.read(jsonReader);
                    break;
                case "atGroup":
                    bean.atGroup = this.longListAdapter.read(jsonReader);
                    break;
                case "elementsObject":
                    bean.elementsObject = this.elementsObjectAdapter.read(jsonReader);
                    break;
                case "relate":
                    bean.relate = this.relateModelAdapter.read(jsonReader);
                    break;
                case "tags":
                    bean.tags = jsonReader.nextString();
                    break;
                case "from":
                    // The value is read as a long and narrowed with a cast, so values outside the
                    // int range wrap: 4294967297 becomes 1.
                    bean.from = (int)jsonReader.nextLong();
                    break;
                case "autoOpen":
                    bean.autoOpen = (int)jsonReader.nextLong();
                    break;
                default:
                    // Unknown keys are skipped together with any nested object or array, so
                    // payloads with extra keys still parse.
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return bean;
    }

    @Override
    public void write(JsonWriter jsonWriter, BasicCreateModel bean) throws IOException {
        // A null bean writes JSON null, which read turns back into null.
        if (bean == null) {
            jsonWriter.nullValue();
            return;
        }

        jsonWriter.beginObject();
        // Null reference fields are left out rather than written as null; read then leaves them
        // null, so a round trip keeps them null.
        if (bean.title != null) {
            jsonWriter.name("title");
            jsonWriter.value(bean.title);
        }
        if (bean.content != null) {
            jsonWriter.name("content");
            jsonWriter.value(bean.content);
        }
        if (bean.userScope != null) {
            jsonWriter.name("userScope");
            this.longListAdapter.write(jsonWriter, bean.userScope);
        }
        if (bean.groupScope != null) {
            jsonWriter.name("groupScope");
            this.longListAdapter.write(jsonWriter, bean.groupScope);
        }
        if (bean.attachments != null) {
            jsonWriter.name("attachments");
            this.stringListAdapter.write(jsonWriter, bean.attachments);
        }
        if (bean.newAttachments != null) {
            jsonWriter.name("newAttachments");
            this.commonFileListAdapter.write(jsonWriter, bean.newAttachments);
        }
        if (bean.atUser != null) {
            jsonWriter.name("atUser");
            this.longListAdapter.write(jsonWriter, bean.atUser);
        }
        if (bean.atGroup != null) {
            jsonWriter.name("atGroup");
            this.longListAdapter.write(jsonWriter, bean.atGroup);
        }
        if (bean.elementsObject != null) {
            jsonWriter.name("elementsObject");
            this.elementsObjectAdapter.write(jsonWriter, bean.elementsObject);
        }
        if (bean.relate != null) {
            jsonWriter.name("relate");
            this.relateModelAdapter.write(jsonWriter, bean.relate);
        }
        if (bean.tags != null) {
            jsonWriter.name("tags");
            jsonWriter.value(bean.tags);
        }
        // from and autoOpen are primitives and are always written, even when they are 0.
        jsonWriter.name("from");
        jsonWriter.value(bean.from);
        jsonWriter.name("autoOpen");
        jsonWriter.value(bean.autoOpen);
        jsonWriter.endObject();
    }
}
