/*
 * Streams ContractStatisticModel1 to and from a flat JSON object with the keys date, index,
 * totalAmount and paidAmount. read starts from a new instance, sets only the keys it finds, skips
 * others and maps JSON null to null. write emits all four keys, and date goes through Gson's long
 * adapter.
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

@WbgGsonGenerated
public class ContractStatisticModel1TypeAdapter extends TypeAdapter<ContractStatisticModel1> {
    private final TypeAdapter<Long> longAdapter;
    public ContractStatisticModel1TypeAdapter(Gson gson, TypeToken<ContractStatisticModel1> t) {
        // The primitive long adapter makes date follow the Gson instance's long serialization
        // setting, unlike index and the amounts.
        longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
    }

    @Override
    public ContractStatisticModel1 read(final JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        ContractStatisticModel1 ret = new ContractStatisticModel1();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            final String name = jsonReader.nextName();
            switch (name) {
                case "date": {
                    ret.date = jsonReader.nextLong();
                    break;
                }
                case "index": {
                    // index is read as long and cast, so a value above the int range wraps, and a
                    // fractional number such as 1.5 throws.
                    ret.index = (int)jsonReader.nextLong();
                    break;
                }
                case "totalAmount": {
                    ret.totalAmount = jsonReader.nextDouble();
                    break;
                }
                case "paidAmount": {
                    ret.paidAmount = jsonReader.nextDouble();
                    break;
                }
                default:
                    // Skips any other key together with its value.
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return ret;
    }

    @Override
    public void write(final JsonWriter jsonWriter, final ContractStatisticModel1 v) throws IOException {
        if (v == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        jsonWriter.name("date");
        // All four fields are primitives and are written every time; the two amounts must be
        // finite unless the writer is lenient.
        longAdapter.write(jsonWriter, v.date);
        jsonWriter.name("index");
        jsonWriter.value(v.index);
        jsonWriter.name("totalAmount");
        jsonWriter.value(v.totalAmount);
        jsonWriter.name("paidAmount");
        jsonWriter.value(v.paidAmount);
        jsonWriter.endObject();
    }
}
