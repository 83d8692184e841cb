/*
 * Reads and writes AttendancePunchDo as a JSON object with the single key punch_time. Other keys
 * are skipped when reading, and punch_time is left out when it is null. A JSON null reads as a
 * null object.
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
public class AttendancePunchDoTypeAdapter extends TypeAdapter<AttendancePunchDo> {

  /**
   * Nothing is resolved from gson, since the only field is read and written as a plain string.
   */
  public AttendancePunchDoTypeAdapter(Gson gson, TypeToken<AttendancePunchDo> typeToken) {
  }

  @Override
  @SuppressWarnings("unchecked")
  public AttendancePunchDo read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    AttendancePunchDo result = new AttendancePunchDo();
    reader.beginObject();
    while (reader.hasNext()) {
      String fieldName = reader.nextName();
      switch (fieldName) {
        case "punch_time":
          // A numeric punch_time is kept as its text; a JSON null here throws.
          result.punch_time = reader.nextString();
          break;
        default:
          reader.skipValue();
      }
    }
    reader.endObject();
    return result;
  }

  @Override
  public void write(JsonWriter writer, AttendancePunchDo value) throws IOException {
    if (value == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    if (null != value.punch_time) {
      writer.name("punch_time");
      writer.value(value.punch_time);
    }
    // With punch_time null the output is an empty object {}.
    writer.endObject();
  }
}
