/*
 * Converts WorkReportModel to and from JSON by hand, one field at a time, under the keys total,
 * offset, limit and projectDetail. The constructor looks up Gson's adapter for
 * List<ProjectDetailBean> once, and both write and read hand the nested list to it.
 * ProjectDetailBean itself is therefore handled by whatever adapter Gson resolves for it.
 */
package com.pelvara.app.oa.workreport.Model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

/**
 * Json解析  利用模板生成
 * Generated code do not modify!
 */
@WbgGsonGenerated
public class WorkReportModelTypeAdapter extends TypeAdapter<com.pelvara.app.oa.workreport.Model.WorkReportModel> {

    private final TypeAdapter<java.util.List<com.pelvara.app.oa.workreport.Model.ProjectDetailBean>> $java$util$List$com$pelvara$app$oa$workreport$Model$ProjectDetailBean$;

    public WorkReportModelTypeAdapter(Gson gson, TypeToken<com.pelvara.app.oa.workreport.Model.WorkReportModel> type) {
        // Builds the List<ProjectDetailBean> type with no owner and asks Gson for its adapter. The
        // cast is unchecked because TypeToken.get on a raw Type gives a wildcard token.
        this.$java$util$List$com$pelvara$app$oa$workreport$Model$ProjectDetailBean$ = (TypeAdapter<java.util.List<com.pelvara.app.oa.workreport.Model.ProjectDetailBean>>) gson.getAdapter(
                TypeToken.get(com.google.gson.internal.$Gson$Types.newParameterizedTypeWithOwner(
                        null, List.class, ProjectDetailBean.class)));
    }

    @Override
    public void write(JsonWriter jsonWriter, com.pelvara.app.oa.workreport.Model.WorkReportModel entity) throws IOException {
        // A null model becomes JSON null, which read turns back into null.
        if (entity == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        jsonWriter.name("total");
        jsonWriter.value(entity.total);
        jsonWriter.name("offset");
        jsonWriter.value(entity.offset);
        jsonWriter.name("limit");
        jsonWriter.value(entity.limit);
        // A null list is left out, not written as null, so reading it back also gives null.
        if (null != entity.projectDetail) {
            jsonWriter.name("projectDetail");
            $java$util$List$com$pelvara$app$oa$workreport$Model$ProjectDetailBean$
                    .write(jsonWriter, entity.projectDetail);
        }
        jsonWriter.endObject();
    }

    @Override
    public com.pelvara.app.oa.workreport.Model.WorkReportModel read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }

        // Fields whose keys are missing keep their defaults: 0 for the ints, null for the list.
        com.pelvara.app.oa.workreport.Model.WorkReportModel obj = new com.pelvara.app.oa.workreport.Model.WorkReportModel();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            switch (name) {
                case "total":
                    // The cast keeps only the low 32 bits, so 4294967301 becomes 5.
                    obj.total = (int) jsonReader.nextLong();
                    break;
                case "offset":
                    obj.offset = (int) jsonReader.nextLong();
                    break;
                case "limit":
                    obj.limit = (int) jsonReader.nextLong();
                    break;
                case "projectDetail":
                    obj.projectDetail = $java$util$List$com$pelvara$app$oa$workreport$Model$ProjectDetailBean$.read(jsonReader);
                    break;
                default:
                    // Unknown keys are skipped along with their whole value, so extra fields do
                    // not break parsing.
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return obj;
    }
}
