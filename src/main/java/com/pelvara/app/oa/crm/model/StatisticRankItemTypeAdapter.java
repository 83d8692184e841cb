/*
 * Serializes StatisticRankItem to and from JSON with Gson's streaming API. It handles principalId,
 * count, amount, rating and index directly and passes the nested principalIdInfo object to Gson's
 * adapter for UserMeta. Writing omits amount and principalIdInfo when they are null; reading fills
 * only the keys present and skips the rest.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;
import com.pelvara.lib.sdk.convert.Convert;

import java.io.IOException;

@WbgGsonGenerated
public class StatisticRankItemTypeAdapter extends TypeAdapter<StatisticRankItem> {
    /**
     * Looked up once per adapter instance from the Gson passed to the constructor, so UserMeta
     * uses whatever adapter that Gson provides.
     */
    private final TypeAdapter<UserMeta> userMetaAdapter;

    public StatisticRankItemTypeAdapter(final Gson gson, TypeToken<StatisticRankItem> typeToken) {
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    }

    public void write(JsonWriter writer, StatisticRankItem bean) throws IOException {
        if (bean == null) {
            writer.nullValue();
            return;
        }

        writer.beginObject();
        writer.name("principalId");
        writer.value(bean.principalId);
        writer.name("count");
        writer.value(bean.count);
        if (bean.amount != null) {
            writer.name("amount");
            writer.value(bean.amount);
        }
        writer.name("rating");
        writer.value(bean.rating);
        writer.name("index");
        writer.value(bean.index);
        if (bean.principalIdInfo != null) {
            writer.name("principalIdInfo");
            // Delegates to the UserMeta adapter, which writes the nested value right after the
            // name.
            userMetaAdapter.write(writer, bean.principalIdInfo);
        }
        writer.endObject();
    }

    public StatisticRankItem read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        StatisticRankItem bean = new StatisticRankItem();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "principalId":
                    // Values are read as long and cast to int, so numbers outside int range wrap
                    // instead of failing.
                    bean.principalId = (int) reader.nextLong();
                    break;
                case "count":
                    bean.count = (int) reader.nextLong();
                    break;
                case "amount":
                    bean.amount = Convert.nextStringOrNull(reader);
                    break;
                case "rating":
                    bean.rating = (int) reader.nextLong();
                    break;
                case "index":
                    bean.index = (int) reader.nextLong();
                    break;
                case "principalIdInfo":
                    bean.principalIdInfo = userMetaAdapter.read(reader);
                    break;
                // Unknown keys have their whole value skipped, leaving the reader at the next
                // name.
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return bean;
    }
}
