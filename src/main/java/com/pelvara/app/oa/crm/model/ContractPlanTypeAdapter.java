/*
 * Streams ContractPlan to and from JSON by hand, field by field, with Gson's JsonReader and
 * JsonWriter. The constructor looks up the adapters for the attachment list, the string list,
 * UserMeta and primitive long once, and read and write share them. read fills only the keys
 * present and skips the rest; write emits all primitive fields and leaves out null references.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class ContractPlanTypeAdapter extends TypeAdapter<ContractPlan> {
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    /**
     * Gson's primitive long adapter, used so ids, owner and paidDate follow the Gson instance's
     * long serialization setting.
     */
    private final TypeAdapter<Long> longAdapter;
    /**
     * The list types are built as List<CommonFileModel> and List<String> and cast from the
     * wildcard adapters that getAdapter returns.
     */
    public ContractPlanTypeAdapter(Gson gson, TypeToken<ContractPlan> t) {
        commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
    }

    @Override
    public ContractPlan read(final JsonReader jsonReader) throws IOException {
        // A JSON null is consumed and mapped to a null plan, not an empty one.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        // Keys missing from the JSON keep whatever new ContractPlan() sets.
        ContractPlan ret = new ContractPlan();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            final String name = jsonReader.nextName();
            switch (name) {
                case "id": {
                    ret.id = jsonReader.nextLong();
                    break;
                }
                case "contractId": {
                    ret.contractId = jsonReader.nextLong();
                    break;
                }
                case "contractName": {
                    ret.contractName = jsonReader.nextString();
                    break;
                }
                case "owner": {
                    // owner is read as a plain number, while ownerInfo below is a nested UserMeta
                    // object parsed by its own adapter.
                    ret.owner = jsonReader.nextLong();
                    break;
                }
                case "ownerInfo": {
                    ret.ownerInfo = userMetaAdapter.read(jsonReader);
                    break;
                }
                case "paidAmount": {
                    ret.paidAmount = jsonReader.nextDouble();
                    break;
                }
                case "stage": {
                    // stage, payType and isInvoice are read as long and cast to int; numbers
                    // outside the int range wrap and fractional numbers throw.
                    ret.stage = (int)jsonReader.nextLong();
                    break;
                }
                case "receivable": {
                    ret.receivable = jsonReader.nextDouble();
                    break;
                }
                case "paidDate": {
                    ret.paidDate = jsonReader.nextLong();
                    break;
                }
                case "description": {
                    ret.description = jsonReader.nextString();
                    break;
                }
                case "attachments": {
                    ret.attachments = jsonReader.nextString();
                    break;
                }
                case "newAttachments": {
                    ret.newAttachments = commonFileListAdapter.read(jsonReader);
                    break;
                }
                case "payType": {
                    ret.payType = (int)jsonReader.nextLong();
                    break;
                }
                case "isInvoice": {
                    ret.isInvoice = (int)jsonReader.nextLong();
                    break;
                }
                case "customerName": {
                    ret.customerName = jsonReader.nextString();
                    break;
                }
                case "operations": {
                    // A JSON null here yields a null list from Gson's collection adapter.
                    ret.operations = stringListAdapter.read(jsonReader);
                    break;
                }
                default:
                    // Unrecognised keys are skipped with their whole value, so extra fields in the
                    // payload are ignored.
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return ret;
    }

    @Override
    public void write(final JsonWriter jsonWriter, final ContractPlan v) throws IOException {
        // Writes JSON null for a null plan, mirroring read.
        if (v == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        jsonWriter.name("id");
        longAdapter.write(jsonWriter, v.id);
        jsonWriter.name("contractId");
        longAdapter.write(jsonWriter, v.contractId);
        // Each reference field is written only when non-null, so a null contractName, description
        // or list produces no key at all.
        if (v.contractName != null) {
            jsonWriter.name("contractName");
            jsonWriter.value(v.contractName);
        }
        // Primitive fields are always written, so a plan with no stage still sends "stage": 0.
        jsonWriter.name("stage");
        jsonWriter.value(v.stage);
        jsonWriter.name("receivable");
        // receivable and paidAmount go through JsonWriter.value(double), which rejects NaN and
        // infinity unless the writer is lenient.
        jsonWriter.value(v.receivable);
        jsonWriter.name("owner");
        longAdapter.write(jsonWriter, v.owner);
        if (v.ownerInfo != null) {
            jsonWriter.name("ownerInfo");
            userMetaAdapter.write(jsonWriter, v.ownerInfo);
        }
        jsonWriter.name("paidDate");
        longAdapter.write(jsonWriter, v.paidDate);
        if (v.description != null) {
            jsonWriter.name("description");
            jsonWriter.value(v.description);
        }
        if (v.attachments != null) {
            jsonWriter.name("attachments");
            jsonWriter.value(v.attachments);
        }
        if (v.newAttachments != null) {
            jsonWriter.name("newAttachments");
            commonFileListAdapter.write(jsonWriter, v.newAttachments);
        }
        jsonWriter.name("paidAmount");
        jsonWriter.value(v.paidAmount);
        jsonWriter.name("payType");
        jsonWriter.value(v.payType);
        jsonWriter.name("isInvoice");
        jsonWriter.value(v.isInvoice);
        if (v.customerName != null) {
            jsonWriter.name("customerName");
            jsonWriter.value(v.customerName);
        }
        if (v.operations != null) {
            jsonWriter.name("operations");
            stringListAdapter.write(jsonWriter, v.operations);
        }
        jsonWriter.endObject();
    }
}
