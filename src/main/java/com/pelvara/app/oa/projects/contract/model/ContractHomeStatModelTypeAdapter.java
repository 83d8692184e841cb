package com.pelvara.app.oa.projects.contract.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

/**
 * Generated, do not edit
 */
@WbgGsonGenerated
public class ContractHomeStatModelTypeAdapter extends TypeAdapter<ContractHomeStatModel> {

    public ContractHomeStatModelTypeAdapter(Gson gson, TypeToken<ContractHomeStatModel> type) {
    }

    @Override
    public ContractHomeStatModel read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        ContractHomeStatModel instance = new ContractHomeStatModel();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "contractCount":
                    instance.contractCount = (int) in.nextLong();
                    break;
                case "payRecordCount":
                    instance.payRecordCount = (int) in.nextLong();
                    break;
                case "invoiceCount":
                    instance.invoiceCount = (int) in.nextLong();
                    break;
                default:
                    in.skipValue();
            }
        }
        in.endObject();
        return instance;
    }

    @Override
    public void write(JsonWriter out, ContractHomeStatModel instance) throws IOException {
        if (instance == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        out.name("contractCount");
        out.value(instance.contractCount);
        out.name("payRecordCount");
        out.value(instance.payRecordCount);
        out.name("invoiceCount");
        out.value(instance.invoiceCount);
        out.endObject();
    }
}
