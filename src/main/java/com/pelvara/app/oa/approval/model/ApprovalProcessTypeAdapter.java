/*
 * Converts ApprovalProcess objects to and from JSON with Gson's streaming API. The constructor
 * resolves delegates for the list, user-metadata and primitive long values once. read assigns
 * known keys in any order and skips unknown ones. write always emits id, processType and
 * authRequired, and omits multiIds, idInfo and multiIdsInfo when they are null.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("all")
@WbgGsonGenerated
public class ApprovalProcessTypeAdapter extends TypeAdapter<ApprovalProcess> {

    private final TypeAdapter<List<UserMeta>> userMetaListAdapter;
    /**
     * Used for multiIds; multiIdsInfo goes through userMetaListAdapter instead.
     */
    private final TypeAdapter<List<Long>> longListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    /**
     * Used only by write, for id; read takes id with nextLong.
     */
    private final TypeAdapter<Long> longAdapter;

    public ApprovalProcessTypeAdapter(Gson gson, TypeToken<ApprovalProcess> type) {
        this.userMetaListAdapter = (TypeAdapter<List<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, UserMeta.class)));
        this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        this.longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
    }

    @Override
    public ApprovalProcess read(JsonReader reader) throws IOException {
        // A JSON null token is consumed and becomes a null process.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        ApprovalProcess target = new ApprovalProcess();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    // nextLong also accepts a quoted number such as "42". A value like 1.5 that is
                    // not a whole long throws NumberFormatException.
                    target.id = reader.nextLong();
                    break;
                case "multiIds":
                    target.multiIds = longListAdapter.read(reader);
                    break;
                case "processType":
                    // Narrowed to int, so values beyond int range wrap.
                    target.processType = (int) reader.nextLong();
                    break;
                case "authRequired":
                    target.authRequired = reader.nextBoolean();
                    break;
                case "idInfo":
                    target.idInfo = userMetaAdapter.read(reader);
                    break;
                case "multiIdsInfo":
                    target.multiIdsInfo = userMetaListAdapter.read(reader);
                    break;
                default:
                    // Unknown keys are skipped together with any nested content.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return target;
    }

    @Override
    public void write(JsonWriter writer, ApprovalProcess value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }

        // Keys are written in a different order from the read switch. This is harmless because
        // read does not depend on key order.
        writer.beginObject();
        writer.name("id");
        // id is written unconditionally through the primitive long adapter.
        longAdapter.write(writer, value.id);
        if (value.multiIds != null) {
            writer.name("multiIds");
            longListAdapter.write(writer, value.multiIds);
        }
        writer.name("processType");
        writer.value(value.processType);
        // idInfo is omitted when null, unlike authRequired just below, which always appears.
        if (value.idInfo != null) {
            writer.name("idInfo");
            userMetaAdapter.write(writer, value.idInfo);
        }
        writer.name("authRequired");
        writer.value(value.authRequired);
        if (value.multiIdsInfo != null) {
            writer.name("multiIdsInfo");
            userMetaListAdapter.write(writer, value.multiIdsInfo);
        }
        writer.endObject();
    }

}
