/*
 * Converts AttendanceLogin to and from JSON for Gson, one field at a time. read accepts a JSON
 * object or null, fills the keys it knows and skips any other. For a non-null value, write emits
 * each of the four string fields only when it is non-null and always emits timestamp through the
 * long adapter resolved once in the constructor.
 */
package com.pelvara.app.oa.attendance.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class AttendanceLoginTypeAdapter extends TypeAdapter<AttendanceLogin> {

  private final TypeAdapter<Long> longAdapter;

  public AttendanceLoginTypeAdapter(Gson gson, TypeToken<AttendanceLogin> typeToken) {
    // Looked up once for each adapter instance; gson is used only here and typeToken not at all.
    longAdapter = gson.getAdapter(TypeToken.get(long.class));
  }

  @Override
  @SuppressWarnings("unchecked")
  public AttendanceLogin read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    AttendanceLogin result = new AttendanceLogin();
    reader.beginObject();
    while (reader.hasNext()) {
      String fieldName = reader.nextName();
      switch (fieldName) {
        case "if_cut":
          // nextString also accepts a JSON number and returns its text, but a JSON null here
          // throws IllegalStateException.
          result.if_cut = reader.nextString();
          break;
        case "role":
          result.role = reader.nextString();
          break;
        case "timestamp":
          // nextLong also parses a quoted integer, so "42" and 42 both give 42.
          result.timestamp = reader.nextLong();
          break;
        case "company_id":
          result.company_id = reader.nextString();
          break;
        case "access_token":
          result.access_token = reader.nextString();
          break;
        default:
          // Skips the whole value, nested objects or arrays included, so extra keys do not stop
          // parsing.
          reader.skipValue();
      }
    }
    reader.endObject();
    return result;
  }

  @Override
  public void write(JsonWriter writer, AttendanceLogin value) throws IOException {
    if (value == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    if (null != value.access_token) {
      writer.name("access_token");
      writer.value(value.access_token);
    }
    if (null != value.role) {
      writer.name("role");
      writer.value(value.role);
    }
    if (null != value.if_cut) {
      writer.name("if_cut");
      writer.value(value.if_cut);
    }
    if (null != value.company_id) {
      writer.name("company_id");
      writer.value(value.company_id);
    }
    // Written even when zero, unlike the string fields, which are left out when null.
    writer.name("timestamp");
    longAdapter.write(writer, value.timestamp);
    writer.endObject();
  }
}
