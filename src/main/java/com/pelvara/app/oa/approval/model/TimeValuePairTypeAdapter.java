/*
 * Gson TypeAdapter that reads and writes a TimeValuePair as a JSON object with "start" and "end"
 * number fields. A JSON null maps to and from a null reference. Reading fills a fresh instance
 * field by field and skips unknown names. Writing always emits both fields.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class TimeValuePairTypeAdapter extends TypeAdapter<TimeValuePair> {
  private final TypeAdapter<Long> longAdapter;

  public TimeValuePairTypeAdapter(Gson gson, TypeToken<TimeValuePair> token) {
    // The long adapter is used only when writing; read() calls nextLong on the reader itself.
    this.longAdapter = gson.getAdapter(TypeToken.get(long.class));

  }

  @Override
  public TimeValuePair read(JsonReader in) throws IOException {
    // A JSON null must be consumed with nextNull so the reader moves past it.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }

    // Fields missing from the JSON keep their default of 0, so a partial object yields a span
    // starting or ending at 0.
    TimeValuePair target = new TimeValuePair();
    in.beginObject();
    while (in.hasNext()) {
      String propertyName = in.nextName();
      switch (propertyName) {
        case "start":
          target.start = in.nextLong();
          break;
        case "end":
          target.end = in.nextLong();
          break;
        // Unknown names are skipped so extra server fields do not break parsing.
        default:
          in.skipValue();
          break;
      }
    }
    in.endObject();

    return target;
  }

  @Override
  public void write(JsonWriter out, TimeValuePair src) throws IOException {
    // Writes a JSON null for a null pair, matching the null handling in read().
    if (src == null) {
      out.nullValue();
      return;
    }

    out.beginObject();
    out.name("start");
    longAdapter.write(out, src.start);
    out.name("end");
    longAdapter.write(out, src.end);
    out.endObject();
  }
}
