/*
 * Converts ProjectModel.MemberProjectStatus to and from a JSON object with the keys id and name.
 * Write always writes id and leaves out a null name. Read fills a new instance from keys in any
 * order and skips unknown ones.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class ProjectModel$MemberProjectStatusTypeAdapter extends TypeAdapter<ProjectModel.MemberProjectStatus> {

    /**
     * No nested adapters are needed, so neither argument is used.
     */
    public ProjectModel$MemberProjectStatusTypeAdapter(final Gson gson, final TypeToken<ProjectModel.MemberProjectStatus> type) {
    }

    public void write(JsonWriter jsonWriter, ProjectModel.MemberProjectStatus memberProjectStatus) throws IOException {
        if (memberProjectStatus == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        jsonWriter.name("id");
        // The int id is widened to long for the numeric value call, so an id that was never set is
        // written as 0.
        jsonWriter.value((long) memberProjectStatus.id);
        if (memberProjectStatus.name != null) {
            jsonWriter.name("name");
            jsonWriter.value(memberProjectStatus.name);
        }
        jsonWriter.endObject();
    }

    public ProjectModel.MemberProjectStatus read(JsonReader jsonReader) throws IOException {
        ProjectModel.MemberProjectStatus memberProjectStatus;
        JsonToken peek = jsonReader.peek();
        if (peek == JsonToken.NULL) {
            memberProjectStatus = null;
            jsonReader.nextNull();
        }
        else {
            // A missing id stays 0 and a missing name stays null, as the empty constructor leaves
            // them.
            memberProjectStatus = new ProjectModel.MemberProjectStatus();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String nextName = jsonReader.nextName();
                switch (nextName) {
                    case "name":
                        memberProjectStatus.name = jsonReader.nextString();
                        break;
                    case "id":
                        // The value is read as a long and narrowed to the int field.
                        memberProjectStatus.id = (int) jsonReader.nextLong();
                        break;
                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
            jsonReader.endObject();
        }
        return memberProjectStatus;
    }
}
