/*
 * Converts a ReportManagerModel to and from JSON with Gson's streaming API, one named property at
 * a time, instead of by reflection. The constructor looks up a delegate adapter for each nested
 * field type once. read and write reuse those delegates for the report list, the committed-user
 * list and the uncommitted-user list, and handle the two counts inline. JSON null maps to a Java
 * null in both directions.
 */
package com.pelvara.app.oa.report.model;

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

@WbgGsonGenerated
public class ReportManagerModelTypeAdapter extends TypeAdapter<ReportManagerModel> {
    private final TypeAdapter<ReportManagerModel.ReportListEntity> reportListEntityAdapter;
    private final TypeAdapter<List<ReportManagerModel.CommittedUsersEntity>> committedUsersAdapter;
    private final TypeAdapter<ArrayList<UserMeta>> uncommittedUsersAdapter;

    public ReportManagerModelTypeAdapter(Gson gson, TypeToken<ReportManagerModel> type) {
        this.reportListEntityAdapter = gson.getAdapter(TypeToken.get(ReportManagerModel.ReportListEntity.class));
        // The element type is given through a parameterized type, so Gson resolves an adapter that
        // reads each element as CommittedUsersEntity and not as a generic map; the unchecked cast
        // only restores the static generic type.
        this.committedUsersAdapter = (TypeAdapter<List<ReportManagerModel.CommittedUsersEntity>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ReportManagerModel.CommittedUsersEntity.class)));
        this.uncommittedUsersAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
    }

    @Override
    public ReportManagerModel read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // Only names present in the JSON are assigned, so an absent property keeps whatever value
        // the ReportManagerModel constructor gives it.
        ReportManagerModel result = new ReportManagerModel();
        reader.beginObject();
        while (reader.hasNext()) {
            String _name = reader.nextName();
            switch (_name) {
                case "reportList":
                    result.reportList = this.reportListEntityAdapter.read(reader);
                    break;
                case "committedUsers":
                    result.committedUsers = this.committedUsersAdapter.read(reader);
                    break;
                case "uncommittedUsersInfo":
                    result.uncommittedUsersInfo = this.uncommittedUsersAdapter.read(reader);
                    break;
                case "uncommitted":
                    // Read as a long and narrowed to int, which keeps only the low 32 bits of a
                    // larger number; 5 stays 5.
                    result.uncommitted = (int) reader.nextLong();
                    break;
                case "committed":
                    result.committed = (int) reader.nextLong();
                    break;
                default:
                    // Unknown names are skipped together with their whole value, nested objects
                    // included, so extra properties do not stop parsing.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return result;
    }

    @Override
    public void write(JsonWriter writer, ReportManagerModel value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // Null object fields are left out rather than written as JSON null.
        if (value.reportList != null) {
            writer.name("reportList");
            this.reportListEntityAdapter.write(writer, value.reportList);
        }
        if (value.committedUsers != null) {
            writer.name("committedUsers");
            this.committedUsersAdapter.write(writer, value.committedUsers);
        }
        if (value.uncommittedUsersInfo != null) {
            writer.name("uncommittedUsersInfo");
            this.uncommittedUsersAdapter.write(writer, value.uncommittedUsersInfo);
        }
        // The counts are primitives and are always written, so a zero count appears as 0 instead
        // of a missing property.
        writer.name("committed");
        writer.value(value.committed);
        writer.name("uncommitted");
        writer.value(value.uncommitted);
        writer.endObject();
    }
}
