/*
 * Converts ContractStatisticModel2 objects to and from a flat JSON object with four keys. Read
 * matches each key by name through a switch, and write emits the keys in a fixed order. Both sides
 * use the same key set, so a written object reads back with the same values, whatever order the
 * keys arrive in.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

/**
 * TypeAdapter implementation for {@link ContractStatisticModel2}
 *
 */
@WbgGsonGenerated
public class ContractStatisticModel2TypeAdapter extends TypeAdapter<ContractStatisticModel2> {

    /**
     * Gson's adapter for long, used only to write date. Output for date therefore follows how the
     * given Gson instance handles longs, while read parses date itself with nextLong.
     */
    private final TypeAdapter<java.lang.Long> longAdapter;

    public ContractStatisticModel2TypeAdapter(final Gson gson, final TypeToken<ContractStatisticModel2> typeToken) {
        this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    @SuppressWarnings("all")
    public ContractStatisticModel2 read(final JsonReader jsonReader) throws IOException {
        // A top-level JSON null becomes a null model, and the token is consumed so the reader
        // stays in position.
        if (jsonReader.peek() == JsonToken.NULL)  {
            jsonReader.nextNull();
            return null;
        }

        final ContractStatisticModel2 object = new ContractStatisticModel2();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            final String name = jsonReader.nextName();
            switch (name) {
                case "index":
                    // Read as a long and cast to int, so a value outside int range keeps only its
                    // low 32 bits. A JSON null here throws rather than leaving 0.
                    object.index = (int) jsonReader.nextLong();
                    break;
                case "paidAmount":
                    object.paidAmount = jsonReader.nextDouble();
                    break;
                case "receivable":
                    object.receivable = jsonReader.nextDouble();
                    break;
                case "date":
                    object.date = jsonReader.nextLong();
                    break;
                default:
                    // Any other key is skipped, including nested objects or arrays, so extra keys
                    // do not break parsing.
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return object;
    }

    @Override
    public void write(final JsonWriter jsonWriter, final ContractStatisticModel2 object) throws IOException {
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }

        jsonWriter.beginObject();
        // All four fields are primitives, so every key is always written; the order differs from
        // the read switch, which does not depend on order.
        jsonWriter.name("date");
        longAdapter.write(jsonWriter, object.date);
        jsonWriter.name("index");
        jsonWriter.value(object.index);
        jsonWriter.name("receivable");
        jsonWriter.value(object.receivable);
        jsonWriter.name("paidAmount");
        jsonWriter.value(object.paidAmount);
        jsonWriter.endObject();
    }

}
