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
public class RelatedTaskModelTypeAdapter extends TypeAdapter<RelatedTaskModel> {

    private final TypeAdapter<Long> longAdapter;

    public RelatedTaskModelTypeAdapter(Gson gson, TypeToken<RelatedTaskModel> type) {
        this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public RelatedTaskModel read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        RelatedTaskModel instance = new RelatedTaskModel();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "id":
                    instance.id = reader.nextString();
                    break;
                case "taskId":
                    instance.taskId = reader.nextLong();
                    break;
                case "relatedTaskId":
                    instance.relatedTaskId = reader.nextLong();
                    break;
                case "relatedTaskName":
                    instance.relatedTaskName = reader.nextString();
                    break;
                case "type":
                    instance.type = (int) reader.nextLong();
                    break;
                case "status":
                    instance.status = (int) reader.nextLong();
                    break;
                case "delay":
                    instance.delay = reader.nextLong();
                    break;
                case "creatorLimit":
                    instance.creatorLimit = reader.nextBoolean();
                    break;
                case "principalLimit":
                    instance.principalLimit = reader.nextBoolean();
                    break;
                case "updatedById":
                    instance.updatedById = reader.nextLong();
                    break;
                case "updatedAt":
                    instance.updatedAt = reader.nextLong();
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
    public void write(JsonWriter writer, RelatedTaskModel instance) throws IOException {
        if (instance == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        if (instance.id != null) {
            writer.name("id");
            writer.value(instance.id);
        }
        writer.name("taskId");
        this.longAdapter.write(writer, instance.taskId);
        writer.name("relatedTaskId");
        this.longAdapter.write(writer, instance.relatedTaskId);
        if (instance.relatedTaskName != null) {
            writer.name("relatedTaskName");
            writer.value(instance.relatedTaskName);
        }
        writer.name("type");
        writer.value(instance.type);
        writer.name("status");
        writer.value(instance.status);
        writer.name("delay");
        this.longAdapter.write(writer, instance.delay);
        writer.name("creatorLimit");
        writer.value(instance.creatorLimit);
        writer.name("principalLimit");
        writer.value(instance.principalLimit);
        writer.name("updatedById");
        this.longAdapter.write(writer, instance.updatedById);
        writer.name("updatedAt");
        this.longAdapter.write(writer, instance.updatedAt);
        writer.endObject();
    }
}
