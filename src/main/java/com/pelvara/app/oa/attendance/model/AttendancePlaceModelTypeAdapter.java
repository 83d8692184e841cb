/*
 * Converts AttendancePlaceModel to and from JSON for Gson: latitude, longitude, allowed distance,
 * id and name, with any other key skipped on read. A JSON null reads as a null model. write emits
 * each field only when it is non-null. The constructor keeps no state.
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
public class AttendancePlaceModelTypeAdapter extends TypeAdapter<AttendancePlaceModel> {


  public AttendancePlaceModelTypeAdapter(Gson gson, TypeToken<AttendancePlaceModel> typeToken) {
  }

  @Override
  @SuppressWarnings("unchecked")
  public AttendancePlaceModel read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    AttendancePlaceModel result = new AttendancePlaceModel();
    reader.beginObject();
    while (reader.hasNext()) {
      String fieldName = reader.nextName();
      switch (fieldName) {
        case "latitude":
          // nextDouble also accepts a quoted number such as "31.2"; a JSON null here throws
          // IllegalStateException.
          result.latitude = reader.nextDouble();
          break;
        case "longitude":
          result.longitude = reader.nextDouble();
          break;
        case "allow_distance":
          result.allow_distance = reader.nextDouble();
          break;
        case "id":
          // id is kept as text even if it arrives as a JSON number.
          result.id = reader.nextString();
          break;
        case "name":
          result.name = reader.nextString();
          break;
        default:
          reader.skipValue();
      }
    }
    reader.endObject();
    return result;
  }

  @Override
  public void write(JsonWriter writer, AttendancePlaceModel value) throws IOException {
    if (value == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    // The null checks mean the three numeric fields are boxed values; the output order differs
    // from the read order, and the reader does not depend on key order.
    if (null != value.longitude) {
      writer.name("longitude");
      writer.value(value.longitude);
    }
    if (null != value.latitude) {
      writer.name("latitude");
      writer.value(value.latitude);
    }
    if (null != value.allow_distance) {
      writer.name("allow_distance");
      writer.value(value.allow_distance);
    }
    if (null != value.id) {
      writer.name("id");
      writer.value(value.id);
    }
    if (null != value.name) {
      writer.name("name");
      writer.value(value.name);
    }
    writer.endObject();
  }
}
