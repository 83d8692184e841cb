/*
 * Converts AttendanceWIFIModel to and from JSON for Gson as an object with four string keys: id,
 * company_id, name and mac_address. read returns null for a JSON null, reads each known key as
 * text and skips the rest. write leaves out any field that is null. No nested adapters are needed,
 * so the constructor resolves nothing.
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
public class AttendanceWIFIModelTypeAdapter extends TypeAdapter<AttendanceWIFIModel> {


  public AttendanceWIFIModelTypeAdapter(Gson gson, TypeToken<AttendanceWIFIModel> typeToken) {
  }

  @Override
  @SuppressWarnings("unchecked")
  public AttendanceWIFIModel read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    AttendanceWIFIModel result = new AttendanceWIFIModel();
    reader.beginObject();
    while (reader.hasNext()) {
      String fieldName = reader.nextName();
      switch (fieldName) {
        case "id":
          // nextString also returns the text of a JSON number, so a numeric id is kept as its
          // digits; a JSON null here throws IllegalStateException.
          result.id = reader.nextString();
          break;
        case "company_id":
          result.company_id = reader.nextString();
          break;
        case "name":
          result.name = reader.nextString();
          break;
        case "mac_address":
          result.mac_address = reader.nextString();
          break;
        default:
          reader.skipValue();
      }
    }
    reader.endObject();
    return result;
  }

  @Override
  public void write(JsonWriter writer, AttendanceWIFIModel value) throws IOException {
    if (value == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    if (null != value.id) {
      writer.name("id");
      writer.value(value.id);
    }
    if (null != value.company_id) {
      writer.name("company_id");
      writer.value(value.company_id);
    }
    if (null != value.name) {
      writer.name("name");
      writer.value(value.name);
    }
    // A model whose fields are all null is written as {}.
    if (null != value.mac_address) {
      writer.name("mac_address");
      writer.value(value.mac_address);
    }
    writer.endObject();
  }
}
