/*
 * Streams ContractModel to and from JSON by hand, field by field, using Gson's JsonReader and
 * JsonWriter. The constructor fetches the Gson adapters for the nested types once, and read and
 * write reuse them. read starts from a new ContractModel, fills only the keys it finds and skips
 * unknown ones. write emits every primitive field but leaves out reference fields that are null.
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
public class ContractModelTypeAdapter extends TypeAdapter<ContractModel> {
    /**
     * Resolved once per adapter instance from the Gson passed in, so the nested lists and UserMeta
     * values follow that Gson's own configuration.
     */
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<List<CrmCustomFieldModel>> crmCustomFieldListAdapter;
    private final TypeAdapter<Long> longAdapter;
    /**
     * newParameterizedTypeWithOwner builds types such as List<CommonFileModel>; getAdapter then
     * returns a wildcard-typed adapter, which is why the casts are needed.
     */
    public ContractModelTypeAdapter(Gson gson, TypeToken<ContractModel> t) {
        commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        crmCustomFieldListAdapter = (TypeAdapter<List<CrmCustomFieldModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CrmCustomFieldModel.class)));
        // Gson builds its primitive long adapter from the instance's long serialization setting,
        // so long fields are written through it while ints and doubles are written directly.
        longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
    }

    @Override
    public ContractModel read(final JsonReader jsonReader) throws IOException {
        // A JSON null for the whole object is consumed and returned as a null contract rather than
        // an empty one.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        // Keys absent from the JSON keep the constructor defaults: 0 for numbers, null for most
        // references, and an empty operations list.
        ContractModel ret = new ContractModel();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            final String name = jsonReader.nextName();
            switch (name) {
                case "id": {
                    // nextLong also accepts a quoted number such as "12" and a whole double such
                    // as 12.0, but 12.5 throws NumberFormatException.
                    ret.id = jsonReader.nextLong();
                    break;
                }
                case "createdAt": {
                    ret.createdAt = jsonReader.nextLong();
                    break;
                }
                case "updatedAt": {
                    ret.updatedAt = jsonReader.nextLong();
                    break;
                }
                case "name": {
                    // nextString also accepts a bare number, so a contractNum of 1001 in the JSON
                    // is read as the text "1001".
                    ret.name = jsonReader.nextString();
                    break;
                }
                case "contractNum": {
                    ret.contractNum = jsonReader.nextString();
                    break;
                }
                case "customerId": {
                    ret.customerId = jsonReader.nextLong();
                    break;
                }
                case "customerName": {
                    ret.customerName = jsonReader.nextString();
                    break;
                }
                case "opportunityId": {
                    ret.opportunityId = jsonReader.nextLong();
                    break;
                }
                case "opportunityName": {
                    ret.opportunityName = jsonReader.nextString();
                    break;
                }
                case "customerOwnerIdInfo": {
                    ret.customerOwnerIdInfo = userMetaAdapter.read(jsonReader);
                    break;
                }
                case "paidAmount": {
                    ret.paidAmount = jsonReader.nextDouble();
                    break;
                }
                case "unPaidAmount": {
                    ret.unPaidAmount = jsonReader.nextDouble();
                    break;
                }
                case "totalAmount": {
                    ret.totalAmount = jsonReader.nextDouble();
                    break;
                }
                case "discount": {
                    ret.discount = jsonReader.nextDouble();
                    break;
                }
                case "signedDate": {
                    ret.signedDate = jsonReader.nextLong();
                    break;
                }
                case "signedPersonInfo": {
                    ret.signedPersonInfo = userMetaAdapter.read(jsonReader);
                    break;
                }
                case "customerSignedPerson": {
                    ret.customerSignedPerson = jsonReader.nextString();
                    break;
                }
                case "payType": {
                    // The int fields are read as long and cast, so values outside the int range
                    // wrap; for example, 2147483648 becomes -2147483648.
                    ret.payType = (int)jsonReader.nextLong();
                    break;
                }
                case "startDate": {
                    ret.startDate = jsonReader.nextLong();
                    break;
                }
                case "endDate": {
                    ret.endDate = jsonReader.nextLong();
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
                case "dealStatus": {
                    ret.dealStatus = (int)jsonReader.nextLong();
                    break;
                }
                case "lockEdit": {
                    ret.lockEdit = (int)jsonReader.nextLong();
                    break;
                }
                case "operations": {
                    // Replaces the default empty list; a JSON null here sets operations to null,
                    // because Gson's collection adapters read null as null.
                    ret.operations = stringListAdapter.read(jsonReader);
                    break;
                }
                case "crmCustomFieldModels": {
                    ret.crmCustomFieldModels = crmCustomFieldListAdapter.read(jsonReader);
                    break;
                }
                default:
                    // Unknown keys are skipped along with their whole value, nested objects
                    // included, so new server fields do not break parsing.
                    jsonReader.skipValue();
                    break;
            }
        }
        // Consumes the closing brace so the reader is left at the next value in the stream.
        jsonReader.endObject();
        return ret;
    }

    @Override
    public void write(final JsonWriter jsonWriter, final ContractModel v) throws IOException {
        // A null contract is written as JSON null, matching the null case in read.
        if (v == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        jsonWriter.name("id");
        longAdapter.write(jsonWriter, v.id);
        jsonWriter.name("createdAt");
        longAdapter.write(jsonWriter, v.createdAt);
        jsonWriter.name("updatedAt");
        longAdapter.write(jsonWriter, v.updatedAt);
        // Null strings, objects and lists are left out rather than written as null; on reading
        // they stay null, except operations, which falls back to the empty list.
        if (v.name != null) {
            jsonWriter.name("name");
            jsonWriter.value(v.name);
        }
        jsonWriter.name("customerId");
        longAdapter.write(jsonWriter, v.customerId);
        if (v.customerName != null) {
            jsonWriter.name("customerName");
            jsonWriter.value(v.customerName);
        }
        jsonWriter.name("opportunityId");
        longAdapter.write(jsonWriter, v.opportunityId);
        if (v.opportunityName != null) {
            jsonWriter.name("opportunityName");
            jsonWriter.value(v.opportunityName);
        }
        if (v.customerOwnerIdInfo != null) {
            jsonWriter.name("customerOwnerIdInfo");
            userMetaAdapter.write(jsonWriter, v.customerOwnerIdInfo);
        }
        // JsonWriter.value(double) throws IllegalArgumentException for NaN or infinity unless the
        // writer is lenient, so every amount must be a finite number.
        jsonWriter.name("paidAmount");
        jsonWriter.value(v.paidAmount);
        jsonWriter.name("unPaidAmount");
        jsonWriter.value(v.unPaidAmount);
        jsonWriter.name("totalAmount");
        jsonWriter.value(v.totalAmount);
        jsonWriter.name("discount");
        jsonWriter.value(v.discount);
        jsonWriter.name("signedDate");
        longAdapter.write(jsonWriter, v.signedDate);
        if (v.signedPersonInfo != null) {
            jsonWriter.name("signedPersonInfo");
            userMetaAdapter.write(jsonWriter, v.signedPersonInfo);
        }
        if (v.customerSignedPerson != null) {
            jsonWriter.name("customerSignedPerson");
            jsonWriter.value(v.customerSignedPerson);
        }
        jsonWriter.name("payType");
        jsonWriter.value(v.payType);
        jsonWriter.name("startDate");
        longAdapter.write(jsonWriter, v.startDate);
        jsonWriter.name("endDate");
        longAdapter.write(jsonWriter, v.endDate);
        // Key order differs from read, but read matches keys by name, so the order is not
        // significant.
        if (v.contractNum != null) {
            jsonWriter.name("contractNum");
            jsonWriter.value(v.contractNum);
        }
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
        jsonWriter.name("dealStatus");
        jsonWriter.value(v.dealStatus);
        jsonWriter.name("lockEdit");
        jsonWriter.value(v.lockEdit);
        // Written only when non-null; an empty list is still written as [].
        if (v.operations != null) {
            jsonWriter.name("operations");
            stringListAdapter.write(jsonWriter, v.operations);
        }
        if (v.crmCustomFieldModels != null) {
            jsonWriter.name("crmCustomFieldModels");
            crmCustomFieldListAdapter.write(jsonWriter, v.crmCustomFieldModels);
        }
        jsonWriter.endObject();
    }
}
