package com.pelvara.app.oa.projects.model;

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

// WBG GENERATED CODE, DO NOT EDIT. ANY MODIFICATION WILL BE OVER-WRITTEN.

@WbgGsonGenerated
public class TaskBoardModelTypeAdapter extends TypeAdapter<TaskBoardModel> {

    private final TypeAdapter<List<TaskDetail>> taskDetailListAdapter;
    private final TypeAdapter<Long> longAdapter;

    public TaskBoardModelTypeAdapter(Gson gson, TypeToken<TaskBoardModel> type) {
        this.taskDetailListAdapter = gson.getAdapter((TypeToken<List<TaskDetail>>) TypeToken.get(
                $Gson$Types.newParameterizedTypeWithOwner(null, List.class, TaskDetail.class)
        ));
        this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public TaskBoardModel read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        TaskBoardModel instance = new TaskBoardModel();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "id":
                    instance.id = reader.nextLong();
                    break;
                case "title":
                    instance.title = reader.nextString();
                    break;
                case "sequence":
                    instance.sequence = (int) reader.nextLong();
                    break;
                case "projectId":
                    instance.projectId = reader.nextLong();
                    break;
                case "tasks":
                    instance.tasks = this.taskDetailListAdapter.read(reader);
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
    public void write(JsonWriter writer, TaskBoardModel instance) throws IOException {
        if (instance == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        writer.name("id");
        this.longAdapter.write(writer, instance.id);
        if (instance.title != null) {
            writer.name("title");
            writer.value(instance.title);
        }
        writer.name("sequence");
        writer.value(instance.sequence);
        writer.name("projectId");
        this.longAdapter.write(writer, instance.projectId);
        if (instance.tasks != null) {
            writer.name("tasks");
            this.taskDetailListAdapter.write(writer, instance.tasks);
        }
        writer.endObject();
    }
}
