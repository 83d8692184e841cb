/*
 * Converts RejectApprovalHistory to and from a JSON object whose only handled key is "items", a
 * list of RejectItem. The list itself is read and written by an adapter taken from the Gson
 * instance. On read, unknown keys are skipped and a JSON null becomes a null history; on write, a
 * null items list is left out rather than written as null.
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

/**
 * RejectApprovalHistory 的生成 TypeAdapter
 */

@WbgGsonGenerated
public class RejectApprovalHistoryTypeAdapter extends TypeAdapter<RejectApprovalHistory> {
    private final TypeAdapter<List<RejectItem>> itemsTypeAdapter;

    public RejectApprovalHistoryTypeAdapter(Gson gson, TypeToken<RejectApprovalHistory> type) {
        // Resolves the List<RejectItem> adapter once, from the supplied Gson. RejectItem therefore
        // follows that Gson's configuration, either its reflective adapter or any adapter
        // registered for it. The type argument is not used.
        itemsTypeAdapter = (TypeAdapter<List<RejectItem>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, RejectItem.class)));
    }

    @Override
    public void write(JsonWriter out, RejectApprovalHistory value) throws IOException {
        if ((value) == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // Leaving the key out means reading this output back keeps items at whatever value the
        // RejectApprovalHistory constructor gives it.
        if (value.items != null) {
            {
                out.name("items");
                itemsTypeAdapter.write(out, value.items);
            }
        }
        out.endObject();
    }

    @Override
    public RejectApprovalHistory read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // The history is created before any key is read, so an empty object {} yields a non-null
        // history.
        RejectApprovalHistory o = new RejectApprovalHistory();
        in.beginObject();
        while (in.hasNext()) {
            switch ((in.nextName())) {
                case "items":
                    o.items = itemsTypeAdapter.read(in);
                    break;
                default:
                    // skipValue consumes the whole value, nested objects and arrays included, so
                    // the next nextName call stays aligned.
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return o;
    }
}
