/*
 * Reads and writes a whole invitee summary with Gson's streaming API, field by field, without
 * reflection. The constructor asks the Gson instance for three list adapters once, and read and
 * write share them: one for id lists, one for user details and one for per-invitee entries. The
 * last of these resolves through whatever InvitedItem adapter Gson has registered. Reading starts
 * from a fresh object, so any key absent from the JSON keeps the default set by the model's field
 * initializers.
 */
package com.pelvara.app.oa.calendar.model;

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

@WbgGsonGenerated
public class ScheduleInvitedTypeAdapter extends TypeAdapter<ScheduleInvited> {
    private final TypeAdapter<List<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<List<Long>> longListAdapter;
    private final TypeAdapter<List<ScheduleInvited.InvitedItem>> invitedItemListAdapter;

    public ScheduleInvitedTypeAdapter(Gson gson, TypeToken<ScheduleInvited> typeToken) {
        // The casts are unchecked but hold, because each token is built at runtime as the
        // parameterized List type of exactly that element class. The same id-list adapter serves
        // all three id fields.
        this.userMetaListAdapter = (TypeAdapter<List<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, UserMeta.class)));
        this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        this.invitedItemListAdapter = (TypeAdapter<List<ScheduleInvited.InvitedItem>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ScheduleInvited.InvitedItem.class)));
    }

    @Override
    public ScheduleInvited read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        ScheduleInvited bean = new ScheduleInvited();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                // Counts are read as long and narrowed to int, which keeps only the low 32 bits,
                // so a value of 4294967297 would read as 1. A count missing from the JSON stays 0.
                case "accepted":
                    bean.accepted = (int) reader.nextLong();
                    break;
                case "singleInviteItemsInfo":
                    bean.singleInviteItemsInfo = this.userMetaListAdapter.read(reader);
                    break;
                case "singleInviteItems":
                    // Each list key replaces the field's initial empty list with whatever the list
                    // adapter returns.
                    bean.singleInviteItems = this.longListAdapter.read(reader);
                    break;
                case "singleInvited":
                    bean.singleInvited = this.invitedItemListAdapter.read(reader);
                    break;
                case "total":
                    bean.total = (int) reader.nextLong();
                    break;
                case "groupInviteItems":
                    bean.groupInviteItems = this.longListAdapter.read(reader);
                    break;
                case "groupInviteItemsInfo":
                    bean.groupInviteItemsInfo = this.userMetaListAdapter.read(reader);
                    break;
                case "refused":
                    bean.refused = (int) reader.nextLong();
                    break;
                case "departmentInviteItems":
                    bean.departmentInviteItems = this.longListAdapter.read(reader);
                    break;
                // Unknown keys are skipped together with their whole value, so the object stays
                // balanced for endObject.
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return bean;
    }

    @Override
    public void write(JsonWriter writer, ScheduleInvited bean) throws IOException {
        if (bean == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // Lists are written only when non-null, so a null field is left out rather than written as
        // JSON null.
        if (bean.singleInviteItems != null) {
            writer.name("singleInviteItems");
            this.longListAdapter.write(writer, bean.singleInviteItems);
        }
        if (bean.groupInviteItems != null) {
            writer.name("groupInviteItems");
            this.longListAdapter.write(writer, bean.groupInviteItems);
        }
        if (bean.departmentInviteItems != null) {
            writer.name("departmentInviteItems");
            this.longListAdapter.write(writer, bean.departmentInviteItems);
        }
        if (bean.singleInviteItemsInfo != null) {
            writer.name("singleInviteItemsInfo");
            this.userMetaListAdapter.write(writer, bean.singleInviteItemsInfo);
        }
        if (bean.groupInviteItemsInfo != null) {
            writer.name("groupInviteItemsInfo");
            this.userMetaListAdapter.write(writer, bean.groupInviteItemsInfo);
        }
        if (bean.singleInvited != null) {
            writer.name("singleInvited");
            this.invitedItemListAdapter.write(writer, bean.singleInvited);
        }
        // The three counts are primitives and are always written, widened to long for the writer,
        // so the output carries them even when they are 0.
        writer.name("total");
        writer.value((long) bean.total);
        writer.name("accepted");
        writer.value((long) bean.accepted);
        writer.name("refused");
        writer.value((long) bean.refused);
        writer.endObject();
    }
}
