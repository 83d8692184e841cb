/*
 * Maps AttendanceSiteModel to and from a JSON object whose only known key, site_list, holds an
 * array of AttendanceSiteModel.SiteModel. Each element is handled by the list adapter Gson
 * supplies for that element type, which is resolved once in the constructor. This class itself
 * handles only the outer object, null input and unknown keys.
 */
package com.pelvara.app.oa.attendance.model;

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
public class AttendanceSiteModelTypeAdapter extends TypeAdapter<AttendanceSiteModel> {

  private final TypeAdapter<List<AttendanceSiteModel.SiteModel>> siteListAdapter;

  public AttendanceSiteModelTypeAdapter(Gson gson, TypeToken<AttendanceSiteModel> typeToken) {
    // The List type is built by hand because a class literal cannot carry the element type; the
    // cast from the wildcard adapter is unchecked but matches the type built.
    siteListAdapter = (TypeAdapter<List<AttendanceSiteModel.SiteModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AttendanceSiteModel.SiteModel.class)));
  }

  @Override
  @SuppressWarnings("unchecked")
  public AttendanceSiteModel read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    AttendanceSiteModel result = new AttendanceSiteModel();
    reader.beginObject();
    while (reader.hasNext()) {
      String fieldName = reader.nextName();
      switch (fieldName) {
        case "site_list":
          result.site_list = siteListAdapter.read(reader);
          break;
        default:
          reader.skipValue();
      }
    }
    reader.endObject();
    return result;
  }

  @Override
  public void write(JsonWriter writer, AttendanceSiteModel value) throws IOException {
    if (value == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    // A null list is left out rather than written as null.
    if (null != value.site_list) {
      writer.name("site_list");
      siteListAdapter.write(writer, value.site_list);
    }
    writer.endObject();
  }
}
