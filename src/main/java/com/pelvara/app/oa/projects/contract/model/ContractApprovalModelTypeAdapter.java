package com.pelvara.app.oa.projects.contract.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

/**
 * Generated, do not edit
 */
@WbgGsonGenerated
public class ContractApprovalModelTypeAdapter extends TypeAdapter<ContractApprovalModel> {
    private final TypeAdapter<ContractTypeModel> contractTypeAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<Long> longAdapter;

    public ContractApprovalModelTypeAdapter(Gson gson, TypeToken<ContractApprovalModel> type) {
        contractTypeAdapter = gson.getAdapter(TypeToken.get(ContractTypeModel.class));
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public ContractApprovalModel read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        ContractApprovalModel instance = new ContractApprovalModel();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "contractType":
                    instance.contractType = contractTypeAdapter.read(in);
                    break;
                case "modelType":
                    instance.modelType = (int) in.nextLong();
                    break;
                case "amount":
                    instance.amount = in.nextString();
                    break;
                case "status":
                    instance.status = (int) in.nextLong();
                    break;
                case "ownerId":
                    instance.ownerId = in.nextLong();
                    break;
                case "id":
                    instance.id = in.nextString();
                    break;
                case "ownerIdInfo":
                    instance.ownerIdInfo = userMetaAdapter.read(in);
                    break;
                case "title":
                    instance.title = in.nextString();
                    break;
                case "type":
                    instance.type = (int) in.nextLong();
                    break;
                case "createdAt":
                    instance.createdAt = in.nextLong();
                    break;
                default:
                    in.skipValue();
            }
        }
        in.endObject();
        return instance;
    }

    @Override
    public void write(JsonWriter out, ContractApprovalModel instance) throws IOException {
        if (instance == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        if (instance.id != null) {
            out.name("id");
            out.value(instance.id);
        }
        out.name("modelType");
        out.value(instance.modelType);
        if (instance.amount != null) {
            out.name("amount");
            out.value(instance.amount);
        }
        if (instance.title != null) {
            out.name("title");
            out.value(instance.title);
        }
        out.name("status");
        out.value(instance.status);
        out.name("ownerId");
        longAdapter.write(out, instance.ownerId);
        if (instance.ownerIdInfo != null) {
            out.name("ownerIdInfo");
            userMetaAdapter.write(out, instance.ownerIdInfo);
        }
        out.name("type");
        out.value(instance.type);
        out.name("createdAt");
        longAdapter.write(out, instance.createdAt);
        if (instance.contractType != null) {
            out.name("contractType");
            contractTypeAdapter.write(out, instance.contractType);
        }
        out.endObject();
    }
}
