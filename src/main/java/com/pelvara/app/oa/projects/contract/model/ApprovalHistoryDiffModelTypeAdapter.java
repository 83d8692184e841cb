package com.pelvara.app.oa.projects.contract.model;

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

/**
 * Generated, do not edit
 */
@WbgGsonGenerated
public class ApprovalHistoryDiffModelTypeAdapter extends TypeAdapter<ApprovalHistoryDiffModel> {
    private final TypeAdapter<List<ContractSpecDiffModel>> specDiffsAdapter;
    private final TypeAdapter<ContractModel> contractModelAdapter;

    public ApprovalHistoryDiffModelTypeAdapter(Gson gson, TypeToken<ApprovalHistoryDiffModel> type) {
        specDiffsAdapter = gson.getAdapter((TypeToken<List<ContractSpecDiffModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ContractSpecDiffModel.class)));
        contractModelAdapter = gson.getAdapter(TypeToken.get(ContractModel.class));
    }

    @Override
    public ApprovalHistoryDiffModel read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        ApprovalHistoryDiffModel instance = new ApprovalHistoryDiffModel();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "specDiffs":
                    instance.specDiffs = specDiffsAdapter.read(in);
                    break;
                case "newContract":
                    instance.newContract = contractModelAdapter.read(in);
                    break;
                case "oldContract":
                    instance.oldContract = contractModelAdapter.read(in);
                    break;
                default:
                    in.skipValue();
            }
        }
        in.endObject();
        return instance;
    }

    @Override
    public void write(JsonWriter out, ApprovalHistoryDiffModel instance) throws IOException {
        if (instance == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        if (instance.oldContract != null) {
            out.name("oldContract");
            contractModelAdapter.write(out, instance.oldContract);
        }
        if (instance.newContract != null) {
            out.name("newContract");
            contractModelAdapter.write(out, instance.newContract);
        }
        if (instance.specDiffs != null) {
            out.name("specDiffs");
            specDiffsAdapter.write(out, instance.specDiffs);
        }
        out.endObject();
    }
}
