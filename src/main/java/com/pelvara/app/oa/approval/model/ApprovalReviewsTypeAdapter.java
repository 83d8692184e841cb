/*
 * Converts ApprovalReviews to and from JSON: a list of ApprovalFlow items under the key items and
 * a list of strings under emptyMRIds. Both list adapters are fetched from Gson once in the
 * constructor and then reused. read skips unknown keys, and write omits a list that is null.
 */
package com.pelvara.app.oa.approval.model;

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

@SuppressWarnings("all")
@WbgGsonGenerated
public class ApprovalReviewsTypeAdapter extends TypeAdapter<ApprovalReviews> {

    private final TypeAdapter<List<ApprovalFlow>> approvalFlowListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;

    public ApprovalReviewsTypeAdapter(Gson gson, TypeToken<ApprovalReviews> type) {
        // The built parameterized type keeps the element type, so each array entry is read through
        // Gson's ApprovalFlow adapter rather than as a generic map.
        this.approvalFlowListAdapter = (TypeAdapter<List<ApprovalFlow>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ApprovalFlow.class)));
        this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
    }

    @Override
    public ApprovalReviews read(JsonReader reader) throws IOException {
        // JSON null yields null, while an empty object {} yields an ApprovalReviews with neither
        // field assigned.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        ApprovalReviews target = new ApprovalReviews();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "items":
                    target.items = approvalFlowListAdapter.read(reader);
                    break;
                case "emptyMRIds":
                    target.emptyMRIds = stringListAdapter.read(reader);
                    break;
                default:
                    // skipValue drops the whole unknown value, so the loop resumes at the next
                    // key.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return target;
    }

    @Override
    public void write(JsonWriter writer, ApprovalReviews value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }

        writer.beginObject();
        // With both lists null, the output is just {}.
        if (value.items != null) {
            writer.name("items");
            approvalFlowListAdapter.write(writer, value.items);
        }
        if (value.emptyMRIds != null) {
            writer.name("emptyMRIds");
            stringListAdapter.write(writer, value.emptyMRIds);
        }
        writer.endObject();
    }

}
