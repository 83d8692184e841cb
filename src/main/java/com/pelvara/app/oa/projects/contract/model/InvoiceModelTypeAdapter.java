/*
 * Converts InvoiceModel to and from JSON by hand with Gson's streaming reader and writer. The
 * constructor fetches delegate adapters from the Gson instance once, for the nested user and
 * contract-type objects and the four list types, and read and write reuse them on every call. read
 * accepts keys in any order, assigns each known key to its field and skips unknown ones. write
 * emits a fixed order, leaving out null references but always writing the primitive fields.
 */
package com.pelvara.app.oa.projects.contract.model;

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
import com.pelvara.lib.sdk.convert.Convert;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class InvoiceModelTypeAdapter extends TypeAdapter<InvoiceModel> {

    /**
     * Delegate adapters are cached in final fields so lookups happen once per adapter instance,
     * not once per invoice.
     */
    private final TypeAdapter<ContractTypeModel> contractTypeModelAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<List<ContractApprovalHistory>> approvalHistoryListAdapter;
    private final TypeAdapter<List<Long>> longListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<Long> longAdapter;

    public InvoiceModelTypeAdapter(Gson gson, TypeToken<InvoiceModel> type) {
        contractTypeModelAdapter = gson.getAdapter(TypeToken.get(ContractTypeModel.class));
        // Java has no class literal for List<CommonFileModel>, so the parameterized type is built
        // at runtime and the TypeToken cast to the matching generic type; the other list adapters
        // follow the same pattern.
        commonFileListAdapter = gson.getAdapter((TypeToken<List<CommonFileModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        approvalHistoryListAdapter = gson.getAdapter((TypeToken<List<ContractApprovalHistory>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ContractApprovalHistory.class)));
        longListAdapter = gson.getAdapter((TypeToken<List<Long>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        stringListAdapter = gson.getAdapter((TypeToken<List<String>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        // This adapter is obtained for the primitive long type; the write calls box each long
        // field before passing it in.
        longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public InvoiceModel read(JsonReader in) throws IOException {
        // A JSON null yields a null model instead of an empty one. The null token must be consumed
        // so the reader stays positioned after it.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        InvoiceModel result = new InvoiceModel();
        in.beginObject();
        // Each case has to consume exactly one value; reading too little or too much would
        // misalign the next nextName call. Keys may arrive in any order, and fields whose key is
        // absent keep their Java defaults.
        while (in.hasNext()) {
            String jsonFieldName = in.nextName();
            switch (jsonFieldName) {
                case "contractPrincipalInfo":
                    result.contractPrincipalInfo = userMetaAdapter.read(in);
                    continue;
                case "createdByIdInfo":
                    result.createdByIdInfo = userMetaAdapter.read(in);
                    continue;
                case "contractTypeInfo":
                    result.contractTypeInfo = contractTypeModelAdapter.read(in);
                    continue;
                case "tenantId":
                    // nextLong throws on a JSON null here, and also accepts a quoted number such
                    // as "42", returning 42.
                    result.tenantId = in.nextLong();
                    continue;
                case "id":
                    // nextString fails on a JSON null but returns number tokens as their text, so
                    // an id sent as 17 is stored as "17".
                    result.id = in.nextString();
                    continue;
                case "newInvoice":
                    result.newInvoice = in.nextBoolean();
                    continue;
                case "createdById":
                    result.createdById = in.nextLong();
                    continue;
                case "createdAt":
                    result.createdAt = in.nextLong();
                    continue;
                case "updatedById":
                    result.updatedById = in.nextLong();
                    continue;
                case "updatedAt":
                    result.updatedAt = in.nextLong();
                    continue;
                case "amount":
                    result.amount = in.nextString();
                    continue;
                case "status":
                    // The long is narrowed to int, so out-of-range values wrap: 4294967297 becomes
                    // 1.
                    result.status = (int) in.nextLong();
                    continue;
                case "number":
                    result.number = Convert.nextStringOrNull(in);
                    continue;
                case "contractId":
                    result.contractId = Convert.nextStringOrNull(in);
                    continue;
                case "contractName":
                    result.contractName = Convert.nextStringOrNull(in);
                    continue;
                case "type":
                    result.type = (int) in.nextLong();
                    continue;
                case "invoiceType":
                    result.invoiceType = Convert.nextStringOrNull(in);
                    continue;
                case "invoiceTypeId":
                    result.invoiceTypeId = Convert.nextStringOrNull(in);
                    continue;
                case "invoiceDate":
                    result.invoiceDate = in.nextLong();
                    continue;
                case "remark":
                    result.remark = Convert.nextStringOrNull(in);
                    continue;
                case "reviews":
                    // List and nested-object keys are handed to the cached delegates, which
                    // consume the whole array or object.
                    result.reviews = approvalHistoryListAdapter.read(in);
                    continue;
                case "process":
                    result.process = longListAdapter.read(in);
                    continue;
                case "attachments":
                    result.attachments = stringListAdapter.read(in);
                    continue;
                case "newAttachments":
                    result.newAttachments = commonFileListAdapter.read(in);
                    continue;
                case "permission":
                    result.permission = (int) in.nextLong();
                    continue;
                case "contractPrincipal":
                    result.contractPrincipal = in.nextString();
                    continue;
                default:
                    // Unknown keys are skipped along with their whole value, nested objects and
                    // arrays included, so extra keys do not break parsing.
                    in.skipValue();
            }
        }
        // endObject consumes the closing brace so a caller reading an enclosing array or object
        // can continue.
        in.endObject();
        return result;
    }

    @Override
    public void write(JsonWriter out, InvoiceModel value) throws IOException {
        // A null model is written as JSON null, which read turns back into null.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // Null reference fields are left out rather than written as null, so reading the output
        // back leaves them null through the Java defaults.
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }
        // Primitive fields are always written, so a zero tenantId or a false newInvoice still
        // appears explicitly in the output.
        out.name("tenantId");
        longAdapter.write(out, value.tenantId);
        out.name("createdById");
        longAdapter.write(out, value.createdById);
        if (value.createdByIdInfo != null) {
            out.name("createdByIdInfo");
            userMetaAdapter.write(out, value.createdByIdInfo);
        }
        out.name("createdAt");
        longAdapter.write(out, value.createdAt);
        out.name("updatedById");
        longAdapter.write(out, value.updatedById);
        out.name("updatedAt");
        longAdapter.write(out, value.updatedAt);
        if (value.amount != null) {
            out.name("amount");
            out.value(value.amount);
        }
        out.name("status");
        // out.value with an int widens it to long, writing status as a plain JSON number.
        out.value(value.status);
        if (value.number != null) {
            out.name("number");
            out.value(value.number);
        }
        if (value.contractId != null) {
            out.name("contractId");
            out.value(value.contractId);
        }
        if (value.contractName != null) {
            out.name("contractName");
            out.value(value.contractName);
        }
        out.name("type");
        out.value(value.type);
        if (value.invoiceType != null) {
            out.name("invoiceType");
            out.value(value.invoiceType);
        }
        if (value.invoiceTypeId != null) {
            out.name("invoiceTypeId");
            out.value(value.invoiceTypeId);
        }
        out.name("invoiceDate");
        longAdapter.write(out, value.invoiceDate);
        if (value.remark != null) {
            out.name("remark");
            out.value(value.remark);
        }
        if (value.reviews != null) {
            out.name("reviews");
            approvalHistoryListAdapter.write(out, value.reviews);
        }
        if (value.process != null) {
            out.name("process");
            longListAdapter.write(out, value.process);
        }
        if (value.attachments != null) {
            out.name("attachments");
            stringListAdapter.write(out, value.attachments);
        }
        if (value.newAttachments != null) {
            out.name("newAttachments");
            commonFileListAdapter.write(out, value.newAttachments);
        }
        out.name("permission");
        out.value(value.permission);
        if (value.contractPrincipal != null) {
            out.name("contractPrincipal");
            out.value(value.contractPrincipal);
        }
        if (value.contractPrincipalInfo != null) {
            out.name("contractPrincipalInfo");
            userMetaAdapter.write(out, value.contractPrincipalInfo);
        }
        if (value.contractTypeInfo != null) {
            out.name("contractTypeInfo");
            contractTypeModelAdapter.write(out, value.contractTypeInfo);
        }
        // The written key order differs from the order in read, which is harmless because read
        // does not depend on order.
        out.name("newInvoice");
        out.value(value.newInvoice);
        out.endObject();
    }

}
