/*
 * Serializes SaleFunnelModel to and from JSON with Gson's streaming API, using key names that
 * mirror the field names. Writing always emits the three int fields and omits name or
 * expectedAmount when they are null. Reading starts from a default instance, fills only the keys
 * present and ignores unknown ones.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;
import com.pelvara.lib.sdk.convert.Convert;

import java.io.IOException;

@WbgGsonGenerated
public class SaleFunnelModelTypeAdapter extends TypeAdapter<SaleFunnelModel> {

    public SaleFunnelModelTypeAdapter(Gson gson, TypeToken<SaleFunnelModel> type) {
    }

    public void write(JsonWriter writer, SaleFunnelModel bean) throws IOException {
        if (bean == null) {
            writer.nullValue();
            return;
        }

        writer.beginObject();
        writer.name("progress");
        writer.value(bean.progress);
        writer.name("percentage");
        writer.value(bean.percentage);
        if (bean.name != null) {
            writer.name("name");
            writer.value(bean.name);
        }
        writer.name("count");
        writer.value(bean.count);

        if (bean.expectedAmount != null) {
            writer.name("expectedAmount");
            writer.value(bean.expectedAmount);
        }

        writer.endObject();
    }

    public SaleFunnelModel read(JsonReader reader) throws IOException {
        // A JSON null produces a null model rather than an empty one.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        SaleFunnelModel bean = new SaleFunnelModel();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "progress":
                    // Numbers are read as long and cast, so a value beyond int range keeps only
                    // its low 32 bits, e.g. 4294967297 becomes 1.
                    bean.progress = (int) reader.nextLong();
                    break;
                case "percentage":
                    bean.percentage = (int) reader.nextLong();
                    break;
                case "name":
                    bean.name = Convert.nextStringOrNull(reader);
                    break;
                case "count":
                    bean.count = (int) reader.nextLong();
                    break;
                case "expectedAmount":
                    bean.expectedAmount = Convert.nextStringOrNull(reader);
                    break;
                // Unknown keys are skipped, so extra fields do not stop parsing.
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return bean;
    }
}
