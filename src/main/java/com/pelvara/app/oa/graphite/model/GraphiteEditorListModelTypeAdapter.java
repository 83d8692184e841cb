/*
 * A Gson adapter that reads and writes a GraphiteEditorListModel as a JSON object with an "items"
 * array and a "total" number. The list adapter is looked up once in the constructor and reused on
 * every call. It passes each element to whichever adapter Gson holds for GraphiteEditorModel.
 */
package com.pelvara.app.oa.graphite.model;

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
public class GraphiteEditorListModelTypeAdapter extends TypeAdapter<GraphiteEditorListModel> {
  private final TypeAdapter<java.util.List<GraphiteEditorModel>> itemsAdapter;

  public GraphiteEditorListModelTypeAdapter(Gson gson, TypeToken<GraphiteEditorListModel> token) {
    // Builds the type List<GraphiteEditorModel> at runtime because generic arguments are erased.
    // The cast back to a typed adapter is unchecked.
    this.itemsAdapter = (TypeAdapter<List<GraphiteEditorModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, GraphiteEditorModel.class)));
  }

  @Override
  public GraphiteEditorListModel read(JsonReader reader) throws IOException {
    // A JSON null gives a null model, not an empty one.
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }

    GraphiteEditorListModel model = new GraphiteEditorListModel();
    reader.beginObject();
    while (reader.hasNext()) {
      String propertyName = reader.nextName();
      switch (propertyName) {
        case "items": 
          model.items = this.itemsAdapter.read(reader);
          break;
        case "total": 
          // Read as a long and narrowed to int. A non-integral number such as 3.5 makes nextLong
          // throw.
          model.total = (int) reader.nextLong();
          break;
        default:
          // Unknown keys are skipped, including any nested value, so extra server fields do not
          // stop parsing.
          reader.skipValue();
      }
    }
    reader.endObject();
    return model;
  }

  @Override
  public void write(JsonWriter writer, GraphiteEditorListModel model) throws IOException {
    if (model == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    // A null items list is left out entirely. total is always written, so reading back a default
    // model gives total 0 and items null.
    if (model.items != null) {
    writer.name("items");
      this.itemsAdapter.write(writer, model.items);
    }
    writer.name("total");
    writer.value(model.total);
    writer.endObject();
  }
}
