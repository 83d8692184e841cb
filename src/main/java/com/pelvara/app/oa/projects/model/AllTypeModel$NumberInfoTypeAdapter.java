/*
 * Converts AllTypeModel.NumberInfo to and from a JSON object using Gson's streaming API. The
 * constructor fetches a delegate adapter for a raw List of Map from Gson once, and both read and
 * write reuse it for "elements". The "type" value is handled inline. Read accepts keys in any
 * order, and write emits "elements" only when it is non-null.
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
import java.util.Map;

@WbgGsonGenerated
public class AllTypeModel$NumberInfoTypeAdapter extends TypeAdapter<AllTypeModel.NumberInfo> {

  /**
   * Delegate for the "elements" array. Because the element type is a raw Map, Gson fills each
   * entry with its default object representation rather than a typed class.
   */
  private final TypeAdapter<List<Map>> elementsAdapter;

  public AllTypeModel$NumberInfoTypeAdapter(Gson gson, TypeToken<AllTypeModel.NumberInfo> typeToken) {
    this.elementsAdapter = gson.getAdapter(
      (TypeToken<List<Map>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Map.class)));
  }

  @SuppressWarnings("unchecked")
  @Override
  public AllTypeModel.NumberInfo read(JsonReader reader) throws IOException {
    // A JSON null yields a null NumberInfo, and nextNull consumes the token so the reader stays
    // positioned for the caller.
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }

    AllTypeModel.NumberInfo numberInfo = new AllTypeModel.NumberInfo();
    reader.beginObject();
    while (reader.hasNext()) {
      String _name = reader.nextName();
      switch(_name) {
        case "type":
          // The value is read as a long and narrowed to int, so an out-of-range value wraps
          // instead of failing.
          numberInfo.type = (int) reader.nextLong();
          break;
        case "elements":
          numberInfo.elements = elementsAdapter.read(reader);
          break;
        default:
          // Unknown keys are skipped along with any nested value, so extra input fields do not
          // break parsing.
          reader.skipValue();
          break;
      }
    }

    reader.endObject();
    return numberInfo;
  }

  @Override
  public void write(JsonWriter writer, AllTypeModel.NumberInfo numberInfo) throws IOException {
    if (numberInfo == null) {
      writer.nullValue();
      return;
    }

    writer.beginObject();
    writer.name("type");
    writer.value((long) numberInfo.type);
    if (numberInfo.elements != null) {
      writer.name("elements");
      elementsAdapter.write(writer, numberInfo.elements);
    }

    writer.endObject();
  }
}
