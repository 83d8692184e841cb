package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

// WBG GENERATED CODE, DO NOT EDIT. ANY MODIFICATION WILL BE OVER-WRITTEN.

@WbgGsonGenerated
public class ProjectUserMetaTypeAdapter extends TypeAdapter<ProjectUserMeta> {


    public ProjectUserMetaTypeAdapter(Gson gson, TypeToken<ProjectUserMeta> type) {
    }

    @Override
    public ProjectUserMeta read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        ProjectUserMeta instance = new ProjectUserMeta();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "id":
                    instance.id = reader.nextString();
                    break;
                case "fullname":
                    instance.fullname = reader.nextString();
                    break;
                case "avatar":
                    instance.avatar = reader.nextString();
                    break;
                case "status":
                    instance.status = reader.nextString();
                    break;
                case "tenantId":
                    instance.tenantId = reader.nextString();
                    break;
                case "access":
                    instance.access = reader.nextString();
                    break;
                case "type":
                    instance.type = (int) reader.nextLong();
                    break;
                case "role":
                    instance.role = reader.nextString();
                    break;
                case "roleName":
                    instance.roleName = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return instance;
    }

    @Override
    public void write(JsonWriter writer, ProjectUserMeta instance) throws IOException {
        if (instance == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        if (instance.id != null) {
            writer.name("id");
            writer.value(instance.id);
        }
        if (instance.fullname != null) {
            writer.name("fullname");
            writer.value(instance.fullname);
        }
        if (instance.avatar != null) {
            writer.name("avatar");
            writer.value(instance.avatar);
        }
        if (instance.status != null) {
            writer.name("status");
            writer.value(instance.status);
        }
        if (instance.tenantId != null) {
            writer.name("tenantId");
            writer.value(instance.tenantId);
        }
        if (instance.access != null) {
            writer.name("access");
            writer.value(instance.access);
        }
        writer.name("type");
        writer.value(instance.type);
        if (instance.role != null) {
            writer.name("role");
            writer.value(instance.role);
        }
        if (instance.roleName != null) {
            writer.name("roleName");
            writer.value(instance.roleName);
        }
        writer.endObject();
    }
}
