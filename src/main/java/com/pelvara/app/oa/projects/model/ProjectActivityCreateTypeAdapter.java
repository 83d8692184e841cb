/*
 * Converts ProjectActivityCreate to and from a JSON object holding a string "id" and a nested
 * "projectNews" object. The nested object is read and written by Gson's adapter for
 * BasicCreateModel, which is fetched once in the constructor. As a result, its fields sit one
 * level down under "projectNews" rather than beside id. Unknown keys are skipped on read, and each
 * field is left out on write when null.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.core.model.BasicCreateModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class ProjectActivityCreateTypeAdapter extends TypeAdapter<ProjectActivityCreate> {

  /**
   * Resolved by the declared type BasicCreateModel, so read stores whatever that adapter produces.
   */
  private final TypeAdapter<BasicCreateModel> basicCreateModelAdapter;

  public ProjectActivityCreateTypeAdapter(Gson gson, TypeToken<ProjectActivityCreate> typeToken) {
    this.basicCreateModelAdapter = gson.getAdapter(TypeToken.get(BasicCreateModel.class));
  }

  @SuppressWarnings("unchecked")
  @Override
  public ProjectActivityCreate read(JsonReader reader) throws IOException {
    // A JSON null yields a null model, and nextNull consumes the token so the reader stays in
    // step.
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }

    ProjectActivityCreate projectActivityCreate = new ProjectActivityCreate();
    reader.beginObject();
    while (reader.hasNext()) {
      String _name = reader.nextName();
      switch(_name) {
        case "projectNews":
          projectActivityCreate.projectNews = basicCreateModelAdapter.read(reader);
          break;
        case "id":
          // nextString also accepts a JSON number and returns its text, so "id": 42 reads as "42".
          projectActivityCreate.id = reader.nextString();
          break;
        default:
          reader.skipValue();
          break;
      }
    }

    reader.endObject();
    return projectActivityCreate;
  }

  @Override
  public void write(JsonWriter writer, ProjectActivityCreate projectActivityCreate) throws IOException {
    if (projectActivityCreate == null) {
      writer.nullValue();
      return;
    }

    writer.beginObject();
    // id is written before projectNews; read does not depend on this order.
    if (projectActivityCreate.id != null) {
      writer.name("id");
      writer.value(projectActivityCreate.id);
    }
    if (projectActivityCreate.projectNews != null) {
      writer.name("projectNews");
      basicCreateModelAdapter.write(writer, projectActivityCreate.projectNews);
    }

    writer.endObject();
  }
}
