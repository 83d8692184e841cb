/*
 * Converts AllTypeModel to and from a JSON object. The id, type and name fields are handled
 * inline, and the nested "numberInfo" object is handed to the adapter Gson supplies for
 * NumberInfo. Both delegate adapters are looked up once in the constructor. Reading accepts keys
 * in any order and skips unknown ones. Writing always emits id and type, but emits name and
 * numberInfo only when non-null, so absent fields become missing keys rather than JSON nulls.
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
public class AllTypeModelTypeAdapter extends TypeAdapter<AllTypeModel> {

  /**
   * Resolved through Gson, so whatever adapter is registered for NumberInfo handles the nested
   * object.
   */
  private final TypeAdapter<AllTypeModel.NumberInfo> numberInfoAdapter;

  private final TypeAdapter<Long> longAdapter;

  public AllTypeModelTypeAdapter(Gson gson, TypeToken<AllTypeModel> typeToken) {
    this.numberInfoAdapter = gson.getAdapter(TypeToken.get(AllTypeModel.NumberInfo.class));
    // long.class resolves to Gson's adapter for Long, and the primitive id is boxed when passed to
    // it.
    this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
  }

  @SuppressWarnings("unchecked")
  @Override
  public AllTypeModel read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }

    AllTypeModel allTypeModel = new AllTypeModel();
    reader.beginObject();
    while (reader.hasNext()) {
      String _name = reader.nextName();
      switch(_name) {
        case "id":
          allTypeModel.id = reader.nextLong();
          break;
        case "type":
          // Narrowed from long to int, so an out-of-range value wraps.
          allTypeModel.type = (int) reader.nextLong();
          break;
        case "name":
          allTypeModel.name = reader.nextString();
          break;
        case "numberInfo":
          allTypeModel.numberInfo = numberInfoAdapter.read(reader);
          break;
        default:
          reader.skipValue();
          break;
      }
    }

    reader.endObject();
    return allTypeModel;
  }

  @Override
  public void write(JsonWriter writer, AllTypeModel allTypeModel) throws IOException {
    if (allTypeModel == null) {
      writer.nullValue();
      return;
    }

    writer.beginObject();
    writer.name("id");
    longAdapter.write(writer, allTypeModel.id);
    writer.name("type");
    writer.value((long) allTypeModel.type);
    if (allTypeModel.name != null) {
      writer.name("name");
      writer.value(allTypeModel.name);
    }
    if (allTypeModel.numberInfo != null) {
      writer.name("numberInfo");
      numberInfoAdapter.write(writer, allTypeModel.numberInfo);
    }

    writer.endObject();
  }
}
