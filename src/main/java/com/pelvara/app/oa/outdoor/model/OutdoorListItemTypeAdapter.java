/*
 * Converts OutdoorListItem to and from JSON with Gson's streaming API, field by field. The
 * constructor asks the Gson instance for nested adapters for user metadata, the label list and
 * primitive long, and read and write hand those fields to them. read fills a new item from the
 * keys in whatever order they arrive and skips keys it does not know. write always emits the
 * number and boolean fields, but emits reference fields only when they are non-null. A JSON null
 * and a null item map to each other in both directions.
 */
package com.pelvara.app.oa.outdoor.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class OutdoorListItemTypeAdapter extends TypeAdapter<OutdoorListItem> {
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<List<LabelModel>> labelListAdapter;
    private final TypeAdapter<Long> longAdapter;

    public OutdoorListItemTypeAdapter(Gson gson, TypeToken<OutdoorListItem> $token) {
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        // Builds the List<LabelModel> type at runtime; getAdapter on a token built from a plain
        // Type yields a wildcard adapter, so the cast is unchecked.
        this.labelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class)));
        // Long.TYPE is primitive long; write boxes the id, createdAt and createdById values and
        // passes them here.
        this.longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
    }

    @Override
    public OutdoorListItem read(JsonReader reader) throws IOException {
        // A JSON null in place of the object becomes a null item, and the null token is consumed
        // so the reader stays in step.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        OutdoorListItem item = new OutdoorListItem();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "leaveException":
                    // Int fields are read as long and narrowed, so a value outside int range
                    // wraps, e.g. 4294967297 becomes 1.
                    item.leaveException = (int) reader.nextLong();
                    break;
                case "rootStatus":
                    item.rootStatus = (int) reader.nextLong();
                    break;
                case "tagList":
                    item.tagList = labelListAdapter.read(reader);
                    break;
                case "createdByIdInfo":
                    item.createdByIdInfo = userMetaAdapter.read(reader);
                    break;
                case "startToEnd":
                    // nextString also accepts a number token and returns its text, so a numeric
                    // JSON value still fills this string field.
                    item.startToEnd = reader.nextString();
                    break;
                case "status":
                    item.status = (int) reader.nextLong();
                    break;
                case "outdoorType":
                    item.outdoorType = reader.nextString();
                    break;
                case "leaveExceptionDistance":
                    item.leaveExceptionDistance = reader.nextString();
                    break;
                case "createdById":
                    item.createdById = reader.nextLong();
                    break;
                case "id":
                    item.id = reader.nextLong();
                    break;
                case "place":
                    item.place = reader.nextString();
                    break;
                case "title":
                    item.title = reader.nextString();
                    break;
                case "deviceAvailable":
                    item.deviceAvailable = reader.nextBoolean();
                    break;
                case "customer":
                    item.customer = reader.nextString();
                    break;
                case "createdAt":
                    item.createdAt = reader.nextLong();
                    break;
                default:
                    // Unknown keys are skipped whole, including nested objects or arrays, so the
                    // next nextName call lands on a key.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return item;
    }

    @Override
    public void write(JsonWriter out, OutdoorListItem value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("id");
        this.longAdapter.write(out, value.id);
        out.name("createdAt");
        this.longAdapter.write(out, value.createdAt);
        out.name("createdById");
        this.longAdapter.write(out, value.createdById);
        // Null reference fields are left out rather than written as null; read then leaves them as
        // the new item set them.
        if (value.createdByIdInfo != null) {
            out.name("createdByIdInfo");
            this.userMetaAdapter.write(out, value.createdByIdInfo);
        }
        if (value.customer != null) {
            out.name("customer");
            out.value(value.customer);
        }
        if (value.place != null) {
            out.name("place");
            out.value(value.place);
        }
        if (value.title != null) {
            out.name("title");
            out.value(value.title);
        }
        out.name("rootStatus");
        // The long cast picks JsonWriter.value(long), writing the int as a plain JSON number.
        out.value((long) value.rootStatus);
        if (value.startToEnd != null) {
            out.name("startToEnd");
            out.value(value.startToEnd);
        }
        out.name("leaveException");
        out.value((long) value.leaveException);
        if (value.leaveExceptionDistance != null) {
            out.name("leaveExceptionDistance");
            out.value(value.leaveExceptionDistance);
        }
        if (value.tagList != null) {
            out.name("tagList");
            this.labelListAdapter.write(out, value.tagList);
        }
        out.name("deviceAvailable");
        out.value(value.deviceAvailable);
        out.name("status");
        out.value((long) value.status);
        if (value.outdoorType != null) {
            out.name("outdoorType");
            out.value(value.outdoorType);
        }
        out.endObject();
    }
}
