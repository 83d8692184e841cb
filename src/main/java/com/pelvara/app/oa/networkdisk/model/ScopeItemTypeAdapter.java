/*
 * Reads and writes ScopeItem as a JSON object with the string keys scopeId, scopeName and
 * scopeType, using Gson's streaming API directly. A JSON null maps to a null ScopeItem in both
 * directions. Null fields are left out when writing.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class ScopeItemTypeAdapter extends TypeAdapter<ScopeItem> {

  /**
   * The Gson instance and type token are not kept; the adapter has no fields.
   */
  public ScopeItemTypeAdapter(Gson gson, TypeToken<ScopeItem> typeToken) {
  }

  @Override
  public ScopeItem read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    ScopeItem result = new ScopeItem();
    reader.beginObject();
    // Each value is read with nextString, so a JSON number here comes back as its text.
    // Unrecognised keys are skipped together with their nested values.
    while (reader.hasNext()) {
      String name = reader.nextName();
      switch (name) {
      case "scopeId":
        result.scopeId = reader.nextString();
        break;
      case "scopeName":
        result.scopeName = reader.nextString();
        break;
      case "scopeType":
        result.scopeType = reader.nextString();
        break;
      default:
        reader.skipValue();
        break;
      }
    }
    reader.endObject();
    return result;
  }

  @Override
  public void write(JsonWriter writer, ScopeItem value) throws IOException {
    if (value == null) {
      writer.nullValue();
      return;
    }
    // Keys are emitted in the fixed order scopeId, scopeName, scopeType, whatever order they were
    // read in.
    writer.beginObject();
    if (value.scopeId != null) {
      writer.name("scopeId");
      writer.value(value.scopeId);
    }
    if (value.scopeName != null) {
      writer.name("scopeName");
      writer.value(value.scopeName);
    }
    if (value.scopeType != null) {
      writer.name("scopeType");
      writer.value(value.scopeType);
    }
    writer.endObject();
  }
}
