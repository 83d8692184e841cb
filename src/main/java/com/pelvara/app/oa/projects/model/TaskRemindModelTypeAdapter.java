/*
 * Converts a TaskRemindModel to and from a JSON object, field by field, using Gson's streaming
 * reader and writer. read fills a new instance from whichever known keys appear. write emits id
 * and the three booleans every time, and emits reminds only when it is set. The list of reminder
 * times goes through a Gson adapter obtained once in the constructor.
 */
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

@WbgGsonGenerated
public class TaskRemindModelTypeAdapter extends TypeAdapter<TaskRemindModel> {

  private final TypeAdapter<List<TaskRemindModel.TaskRemindTime>> remindsAdapter;
  private final TypeAdapter<Long> longAdapter;

  public TaskRemindModelTypeAdapter(Gson gson, TypeToken<TaskRemindModel> token) {
    // The parameterized List<TaskRemindTime> type is built at runtime so Gson supplies an
    // element-aware list adapter; the unchecked cast only narrows getAdapter's result to that
    // generic type.
    remindsAdapter = (TypeAdapter<List<TaskRemindModel.TaskRemindTime>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(
        null,
        List.class,
        TaskRemindModel.TaskRemindTime.class
    )));
    // Used only when writing id; read takes id straight from nextLong.
    longAdapter = gson.getAdapter(TypeToken.get(long.class));
  }
  @Override
  public TaskRemindModel read(JsonReader in) throws IOException {
    // A JSON null yields a null model, not an empty one, and the null token is consumed so the
    // reader stays in step.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    TaskRemindModel instance = new TaskRemindModel();
    in.beginObject();
    while (in.hasNext()) {
      String _name = in.nextName();
      // Keys may come in any order; unknown keys are skipped, and a key that is absent keeps the
      // value the new TaskRemindModel gave it.
      switch (_name) {
        case "reminds": {
          instance.reminds = remindsAdapter.read(in);
          break;
        }
        case "remindPrincipal": {
          instance.remindPrincipal = in.nextBoolean();
          break;
        }
        case "remindCreator": {
          instance.remindCreator = in.nextBoolean();
          break;
        }
        case "remindScope": {
          instance.remindScope = in.nextBoolean();
          break;
        }
        case "id": {
          instance.id = in.nextLong();
          break;
        }
        default: {
          in.skipValue();
          break;
        }
      }
    }
    in.endObject();
    return instance;
  }

  @Override
  public void write(JsonWriter out, TaskRemindModel instance) throws IOException {
    if (instance == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    out.name("id");
    longAdapter.write(out, instance.id);
    // A null reminds list is left out of the output rather than written as null; the three
    // booleans are primitives, so they are always written.
    if (instance.reminds != null) {  // skip null
      out.name("reminds");
      remindsAdapter.write(out, instance.reminds);
    }
    out.name("remindPrincipal");    out.value(instance.remindPrincipal);
    out.name("remindCreator");    out.value(instance.remindCreator);
    out.name("remindScope");    out.value(instance.remindScope);
    out.endObject();
  }
}
