/*
 * Converts InviteMemberSetting to and from a JSON object with two optional nested keys, shareData
 * and approvalData. Each nested object goes through the adapter Gson supplies for its class,
 * obtained once in the constructor and reused by write and read, so the nested format follows
 * Gson's handling of those classes. Absent keys leave the field null.
 */
package com.pelvara.app.oa.account.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class InviteMemberSettingTypeAdapter extends TypeAdapter<InviteMemberSetting> {


    private final TypeAdapter<InviteMemberSetting.InviteCount> inviteCountAdapter;
    private final TypeAdapter<InviteMemberSetting.InviteShare> inviteShareAdapter;

    public InviteMemberSettingTypeAdapter(Gson gson, TypeToken<InviteMemberSetting> type) {
        inviteCountAdapter = gson.getAdapter(TypeToken.get(InviteMemberSetting.InviteCount.class));
        inviteShareAdapter = gson.getAdapter(TypeToken.get(InviteMemberSetting.InviteShare.class));
    }

    @Override
    public void write(JsonWriter writer, InviteMemberSetting inviteMemberSetting) throws IOException {
        if (inviteMemberSetting == null) {
            writer.nullValue();
            return;
        }

        writer.beginObject();
        // Null parts are left out rather than written as null, so a setting with both parts null
        // serializes as {}.
        if (inviteMemberSetting.shareData != null) {
            writer.name("shareData");
            inviteShareAdapter.write(writer, inviteMemberSetting.shareData);
        }
        if (inviteMemberSetting.approvalData != null) {
            writer.name("approvalData");
            inviteCountAdapter.write(writer, inviteMemberSetting.approvalData);
        }

        writer.endObject();
    }

    @Override
    public InviteMemberSetting read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        InviteMemberSetting inviteMemberSetting = new InviteMemberSetting();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "shareData":
                    // The nested adapter consumes the whole value under this key before the loop
                    // reads the next name.
                    inviteMemberSetting.shareData = inviteShareAdapter.read(reader);
                    break;
                case "approvalData":
                    inviteMemberSetting.approvalData = inviteCountAdapter.read(reader);
                    break;
                default:
                    // skipValue consumes the entire value of an unknown key so the loop lands on
                    // the next name.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return inviteMemberSetting;
    }
}
