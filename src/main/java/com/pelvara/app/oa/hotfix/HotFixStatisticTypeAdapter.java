/*
 * Converts HotFixStatistic to and from JSON by hand with Gson's streaming reader and writer, one
 * named member per field. write always emits userId, tenantId and status but emits the String
 * fields only when non-null; read accepts members in any order, skips unknown ones, and leaves
 * absent fields at their no-arg constructor values.
 */
package com.pelvara.app.oa.hotfix;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class HotFixStatisticTypeAdapter extends TypeAdapter<HotFixStatistic> {
    private final TypeAdapter<Long> longAdapter;

    public HotFixStatisticTypeAdapter(Gson gson, TypeToken<HotFixStatistic> type) {
        // Looked up once from the given Gson and reused in write for both userId and tenantId.
        this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public HotFixStatistic read(JsonReader reader) throws IOException {
        // A JSON null yields a null statistic rather than an empty one.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // Starts from the no-arg constructor, so a missing platform member leaves "Android" and
        // other missing members stay 0 or null.
        HotFixStatistic bean = new HotFixStatistic();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "userId":
                    bean.userId = reader.nextLong();
                    break;
                case "tenantId":
                    bean.tenantId = reader.nextLong();
                    break;
                case "version":
                    // String members need a string or number token; nextString throws on a JSON
                    // null, which write never produces because it omits null strings.
                    bean.version = reader.nextString();
                    break;
                case "platform":
                    bean.platform = reader.nextString();
                    break;
                case "deviceName":
                    bean.deviceName = reader.nextString();
                    break;
                case "appVersion":
                    bean.appVersion = reader.nextString();
                    break;
                case "status":
                    // Read as a long and narrowed, so out-of-range values wrap; e.g. 4294967298
                    // becomes 2.
                    bean.status = (int) reader.nextLong();
                    break;
                case "message":
                    bean.message = reader.nextString();
                    break;
                default:
                    // Unknown members are skipped whole, nested objects included, so extra fields
                    // in the input do not break parsing.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return bean;
    }

    @Override
    public void write(JsonWriter writer, HotFixStatistic bean) throws IOException {
        // A null statistic becomes JSON null, matching what read turns back into null.
        if (bean == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        writer.name("userId");
        // Both ids are always written, 0 included; the primitive is boxed for the delegate.
        longAdapter.write(writer, bean.userId);
        writer.name("tenantId");
        longAdapter.write(writer, bean.tenantId);
        // Null Strings are left out entirely rather than written as null.
        if (bean.version != null) {
            writer.name("version");
            writer.value(bean.version);
        }
        if (bean.platform != null) {
            writer.name("platform");
            writer.value(bean.platform);
        }
        if (bean.deviceName != null) {
            writer.name("deviceName");
            writer.value(bean.deviceName);
        }
        if (bean.appVersion != null) {
            writer.name("appVersion");
            writer.value(bean.appVersion);
        }
        writer.name("status");
        // status is always written as a number, even 0 (downloadSuccess).
        writer.value(bean.status);
        if (bean.message != null) {
            writer.name("message");
            writer.value(bean.message);
        }
        writer.endObject();
    }
}
