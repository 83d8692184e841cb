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
public class ContractApprovalHistoryTypeAdapter extends TypeAdapter<ContractApprovalHistory> {
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<ApprovalHistoryDiffModel> diffAdapter;
    private final TypeAdapter<Long> longAdapter;

    public ContractApprovalHistoryTypeAdapter(Gson gson, TypeToken<ContractApprovalHistory> type) {
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        diffAdapter = gson.getAdapter(TypeToken.get(ApprovalHistoryDiffModel.class));
        longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public ContractApprovalHistory read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        ContractApprovalHistory instance = new ContractApprovalHistory();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "owner":
                    instance.owner = in.nextLong();
                    break;
                case "ownerInfo":
                    instance.ownerInfo = userMetaAdapter.read(in);
                    break;
                case "startTime":
                    instance.startTime = in.nextLong();
                    break;
                case "result":
                    instance.result = (int) in.nextLong();
                    break;
                case "remark":
                    instance.remark = in.nextString();
                    break;
                case "diff":
                    instance.diff = diffAdapter.read(in);
                    break;
                default:
                    in.skipValue();
            }
        }
        in.endObject();
        return instance;
    }

    @Override
    public void write(JsonWriter out, ContractApprovalHistory instance) throws IOException {
        if (instance == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        out.name("owner");
        longAdapter.write(out, instance.owner);
        if (instance.ownerInfo != null) {
            out.name("ownerInfo");
            userMetaAdapter.write(out, instance.ownerInfo);
        }
        out.name("startTime");
        longAdapter.write(out, instance.startTime);
        out.name("result");
        out.value(instance.result);
        if (instance.remark != null) {
            out.name("remark");
            out.value(instance.remark);
        }
        if (instance.diff != null) {
            out.name("diff");
            diffAdapter.write(out, instance.diff);
        }
        out.endObject();
    }
}
