/*
 * Converts PutDownloadUserParam objects to and from JSON by hand with Gson's streaming reader and
 * writer instead of reflection. Reading fills a new instance field by field. Writing emits the
 * same three keys and leaves out null strings.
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
public class PutDownloadUserParamTypeAdapter extends TypeAdapter<PutDownloadUserParam> {

  /**
   * Neither argument is kept, so the adapter holds no state and one instance can serve any number
   * of reads and writes.
   */
  public PutDownloadUserParamTypeAdapter(Gson gson, TypeToken<PutDownloadUserParam> typeToken) {
  }

  @Override
  public PutDownloadUserParam read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    PutDownloadUserParam result = new PutDownloadUserParam();
    reader.beginObject();
    // Keys may arrive in any order. Unknown keys are skipped whole, and absent keys leave the
    // field at whatever the no-argument constructor gives it.
    while (reader.hasNext()) {
      String name = reader.nextName();
      switch (name) {
      case "userId":
        result.userId = reader.nextString();
        break;
      case "id":
        result.id = reader.nextString();
        break;
      case "editable":
        result.editable = reader.nextBoolean();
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
  public void write(JsonWriter writer, PutDownloadUserParam value) throws IOException {
    if (value == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    if (value.id != null) {
      writer.name("id");
      writer.value(value.id);
    }
    // editable has no null check, so this key is written every time, even for an otherwise empty
    // object.
    writer.name("editable");
    writer.value(value.editable);
    if (value.userId != null) {
      writer.name("userId");
      writer.value(value.userId);
    }
    writer.endObject();
  }
}
