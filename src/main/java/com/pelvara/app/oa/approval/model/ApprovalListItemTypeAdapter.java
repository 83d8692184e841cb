/*
 * Converts ApprovalListItem objects to and from JSON through Gson's streaming reader and writer.
 * The constructor asks the Gson instance once for the delegate adapters that nested values need
 * (user metadata, lists, maps, Meta, History lists), and read and write then hand each nested
 * field to the matching delegate. read accepts keys in any order, assigns known ones straight into
 * the item's fields and skips the rest. write always emits the primitive-valued keys but leaves
 * out any reference field that is null.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
@WbgGsonGenerated
public class ApprovalListItemTypeAdapter extends TypeAdapter<ApprovalListItem> {

    /**
     * Shared by approvalListInfo and realOperatorListInfo in both directions.
     */
    private final TypeAdapter<List<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<Map<String, Object>> objectMapAdapter;
    /**
     * Shared by ownerInfo and approverInfo.
     */
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<Map<String, List<String>>> stringListMapAdapter;
    /**
     * Used only by write, for startTime and lastUpdateTime; read takes those two values with
     * nextLong instead.
     */
    private final TypeAdapter<Long> longAdapter;
    private final TypeAdapter<Meta> metaAdapter;
    private final TypeAdapter<ArrayList<History>> historyListAdapter;

    public ApprovalListItemTypeAdapter(Gson gson, TypeToken<ApprovalListItem> type) {
        // TypeToken.get on a built parameterized type returns a wildcard token, so the adapter
        // comes back untyped and the unchecked cast restores List<UserMeta>. A null owner marks a
        // top-level type.
        this.userMetaListAdapter = (TypeAdapter<List<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, UserMeta.class)));
        this.objectMapAdapter = (TypeAdapter<Map<String, Object>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, Map.class, String.class, Object.class)));
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        // The map's value type is itself a parameterized List<String>, so one parameterized type
        // is built inside another.
        this.stringListMapAdapter = (TypeAdapter<Map<String, List<String>>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, Map.class, String.class, $Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class))));
        // Long.TYPE is the primitive long class, so Gson returns its adapter for primitive long.
        this.longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
        this.metaAdapter = gson.getAdapter(TypeToken.get(Meta.class));
        this.historyListAdapter = (TypeAdapter<ArrayList<History>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, History.class)));
    }

    @Override
    public ApprovalListItem read(JsonReader reader) throws IOException {
        // A JSON null yields a null item. nextNull consumes the token so that the enclosing reader
        // moves on to the next value.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        ApprovalListItem target = new ApprovalListItem();
        reader.beginObject();
        while (reader.hasNext()) {
            // A key that appears twice is assigned twice, so the last occurrence wins.
            switch (reader.nextName()) {
                case "id":
                    // nextString also accepts a JSON number and returns its text, so an id sent as
                    // 123 is stored as "123".
                    target.id = reader.nextString();
                    break;
                case "type":
                    target.type = reader.nextString();
                    break;
                case "status":
                    // The number is read as a long and narrowed to int, so values outside int
                    // range wrap: 4294967297 is stored as 1. The same holds for bePushed and
                    // listType.
                    target.status = (int) reader.nextLong();
                    break;
                case "number":
                    target.number = reader.nextString();
                    break;
                case "bePushed":
                    target.bePushed = (int) reader.nextLong();
                    break;
                case "ownerInfo":
                    target.ownerInfo = userMetaAdapter.read(reader);
                    break;
                case "approverInfo":
                    target.approverInfo = userMetaAdapter.read(reader);
                    break;
                case "persistOwner":
                    target.persistOwner = objectMapAdapter.read(reader);
                    break;
                case "approvalListInfo":
                    target.approvalListInfo = userMetaListAdapter.read(reader);
                    break;
                case "startTime":
                    target.startTime = reader.nextLong();
                    break;
                case "lastUpdateTime":
                    target.lastUpdateTime = reader.nextLong();
                    break;
                case "title":
                    target.title = reader.nextString();
                    break;
                case "listType":
                    target.listType = (int) reader.nextLong();
                    break;
                case "meta":
                    target.meta = metaAdapter.read(reader);
                    break;
                case "dealingMark":
                    target.dealingMark = reader.nextBoolean();
                    break;
                case "reviews":
                    target.reviews = historyListAdapter.read(reader);
                    break;
                case "realOperatorListInfo":
                    target.realOperatorListInfo = userMetaListAdapter.read(reader);
                    break;
                case "mrMap":
                    target.mrMap = stringListMapAdapter.read(reader);
                    break;
                default:
                    // skipValue consumes the whole value, including any nested objects and arrays,
                    // so unknown keys never put the loop out of step.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return target;
    }

    @Override
    public void write(JsonWriter writer, ApprovalListItem value) throws IOException {
        // A null item is written as JSON null, mirroring read.
        if (value == null) {
            writer.nullValue();
            return;
        }

        writer.beginObject();
        // Null reference fields are left out entirely rather than written as null. On read, a
        // missing key leaves the field at whatever default a new ApprovalListItem has.
        if (value.id != null) {
            writer.name("id");
            writer.value(value.id);
        }
        if (value.type != null) {
            writer.name("type");
            writer.value(value.type);
        }
        // status, bePushed and listType are written without any null check, so a zero value
        // appears as 0 instead of being omitted.
        writer.name("status");
        writer.value(value.status);
        if (value.number != null) {
            writer.name("number");
            writer.value(value.number);
        }
        writer.name("bePushed");
        writer.value(value.bePushed);
        if (value.ownerInfo != null) {
            writer.name("ownerInfo");
            userMetaAdapter.write(writer, value.ownerInfo);
        }
        if (value.approverInfo != null) {
            writer.name("approverInfo");
            userMetaAdapter.write(writer, value.approverInfo);
        }
        if (value.persistOwner != null) {
            writer.name("persistOwner");
            objectMapAdapter.write(writer, value.persistOwner);
        }
        if (value.approvalListInfo != null) {
            writer.name("approvalListInfo");
            userMetaListAdapter.write(writer, value.approvalListInfo);
        }
        writer.name("startTime");
        // Routed through the primitive long adapter rather than writer.value; read takes the same
        // key back with nextLong.
        longAdapter.write(writer, value.startTime);
        writer.name("lastUpdateTime");
        longAdapter.write(writer, value.lastUpdateTime);
        if (value.title != null) {
            writer.name("title");
            writer.value(value.title);
        }
        writer.name("listType");
        writer.value(value.listType);
        if (value.meta != null) {
            writer.name("meta");
            metaAdapter.write(writer, value.meta);
        }
        writer.name("dealingMark");
        // dealingMark is also written unconditionally, as true or false.
        writer.value(value.dealingMark);
        if (value.reviews != null) {
            writer.name("reviews");
            historyListAdapter.write(writer, value.reviews);
        }
        if (value.realOperatorListInfo != null) {
            writer.name("realOperatorListInfo");
            userMetaListAdapter.write(writer, value.realOperatorListInfo);
        }
        if (value.mrMap != null) {
            writer.name("mrMap");
            stringListMapAdapter.write(writer, value.mrMap);
        }
        writer.endObject();
    }

}
