/*
 * Converts ContractModel objects to and from JSON through an explicit key-by-key mapping. The
 * constructor asks the given Gson once for a delegate adapter for each nested object type and each
 * list type. read and write hand nested values to those delegates and handle strings, numbers and
 * booleans directly on the stream. read fills a new ContractModel from whichever known keys are
 * present and skips all others. write always emits numeric and boolean fields, but emits reference
 * fields only when they are non-null, so a missing key on reading leaves the model's default
 * value.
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

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class ContractModelTypeAdapter extends TypeAdapter<ContractModel> {
  /**
   * Delegates are resolved once and reused for every call, and several serve more than one field:
   * commonFilesAdapter serves newAttachments, images and files; contractStatAdapter serves
   * payReceive and invoice; and userMetaAdapter serves signPsnInfo, createdByIdInfo and
   * principalByIdInfo.
   */
  private final TypeAdapter<ContractTypeModel> contractTypeAdapter;
  private final TypeAdapter<SupplierCustomer> supplierCustomerAdapter;
  private final TypeAdapter<List<CommonFileModel>> commonFilesAdapter;
  private final TypeAdapter<List<ContractApprovalHistory>> approvalHistoryListAdapter;
  private final TypeAdapter<List<Long>> longListAdapter;
  private final TypeAdapter<List<String>> stringListAdapter;
  private final TypeAdapter<UserMeta> userMetaAdapter;
  private final TypeAdapter<List<ContractFieldModel.CustomFieldsBean>> customFieldsAdapter;
  private final TypeAdapter<ContractStat> contractStatAdapter;
  private final TypeAdapter<List<ContractSpec>> specListAdapter;
  /**
   * This is Gson's adapter for primitive long. Only write uses it, to emit the id and timestamp
   * fields; read parses those fields itself with nextLong.
   */
  private final TypeAdapter<Long> longAdapter;
  /**
   * The type token is not used. Doing all lookups here means read and write never have to query
   * Gson for each value.
   */
  public ContractModelTypeAdapter(Gson gson, TypeToken<ContractModel> type) {
    this.contractTypeAdapter = gson.getAdapter(TypeToken.get(ContractTypeModel.class));
    this.supplierCustomerAdapter = gson.getAdapter(TypeToken.get(SupplierCustomer.class));
    // Erasure removes the element type, so List<CommonFileModel> is built at runtime with
    // $Gson$Types and wrapped in a TypeToken. Gson then returns a collection adapter that applies
    // the element adapter to each entry. The cast only restores the static generic type.
    this.commonFilesAdapter = gson.getAdapter((TypeToken<List<CommonFileModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
    this.approvalHistoryListAdapter = gson.getAdapter((TypeToken<List<ContractApprovalHistory>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ContractApprovalHistory.class)));
    this.longListAdapter = gson.getAdapter((TypeToken<List<Long>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
    this.stringListAdapter = gson.getAdapter((TypeToken<List<String>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
    this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    this.customFieldsAdapter = gson.getAdapter((TypeToken<List<ContractFieldModel.CustomFieldsBean>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ContractFieldModel.CustomFieldsBean.class)));
    this.contractStatAdapter = gson.getAdapter(TypeToken.get(ContractStat.class));
    this.specListAdapter = gson.getAdapter((TypeToken<List<ContractSpec>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ContractSpec.class)));
    this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
  }

  @Override
  @SuppressWarnings("unchecked")
  public ContractModel read(JsonReader in) throws IOException {
    // A JSON null yields a null model. The null token is consumed so that an enclosing reader
    // moves on to the next value.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    // Only keys that match a case assign a field. Any field whose key is absent keeps the value
    // ContractModel's constructor gave it.
    ContractModel target = new ContractModel();
    in.beginObject();
    while (in.hasNext()) {
      // Keys may arrive in any order. If a key appears twice, the later value overwrites the
      // earlier one.
      String _name = in.nextName();
      switch (_name) {
        case "name": {
          // nextString also accepts a JSON number and returns its text, so 12.5 becomes "12.5". It
          // throws IllegalStateException on a JSON null, so string keys must carry a string or a
          // number.
          target.name = in.nextString();
        } break;

        case "number": {
          target.number = in.nextString();
        } break;

        case "signDate": {
          // nextLong accepts an integral number or a numeric string such as "1700". A fractional
          // value such as 1.5 throws NumberFormatException.
          target.signDate = in.nextLong();
        } break;

        case "dueDate": {
          target.dueDate = in.nextLong();
        } break;

        case "customDate": {
          target.customDate = in.nextLong();
        } break;

        case "amount": {
          target.amount = in.nextString();
        } break;

        case "projectId": {
          target.projectId = in.nextLong();
        } break;

        case "status": {
          // The long is narrowed to int by keeping only its low 32 bits, so out-of-range values
          // wrap; for example, 4294967297 becomes 1.
          target.status = (int) in.nextLong();
        } break;

        case "permission": {
          target.permission = (int) in.nextLong();
        } break;

        case "createdById": {
          target.createdById = in.nextLong();
        } break;

        case "signPsnInfo": {
          target.signPsnInfo = userMetaAdapter.read(in);
        } break;

        case "customSigner": {
          target.customSigner = in.nextString();
        } break;

        case "createdByIdInfo": {
          target.createdByIdInfo = userMetaAdapter.read(in);
        } break;

        case "signPsn": {
          target.signPsn = in.nextLong();
        } break;

        case "updatedAt": {
          target.updatedAt = in.nextLong();
        } break;

        case "createdAt": {
          target.createdAt = in.nextLong();
        } break;

        case "id": {
          target.id = in.nextString();
        } break;

        case "principalByIdInfo": {
          target.principalByIdInfo = userMetaAdapter.read(in);
        } break;

        case "supplier": {
          target.supplier = supplierCustomerAdapter.read(in);
        } break;

        case "type": {
          target.type = (int) in.nextLong();
        } break;

        case "tenantId": {
          target.tenantId = in.nextLong();
        } break;

        case "contractType": {
          target.contractType = contractTypeAdapter.read(in);
        } break;

        case "payReceive": {
          target.payReceive = contractStatAdapter.read(in);
        } break;

        case "projectName": {
          target.projectName = in.nextString();
        } break;

        case "supplierId": {
          target.supplierId = in.nextString();
        } break;

        case "principalById": {
          target.principalById = in.nextLong();
        } break;

        case "updatedById": {
          target.updatedById = in.nextLong();
        } break;

        case "process": {
          target.process = longListAdapter.read(in);
        } break;

        case "reviews": {
          target.reviews = approvalHistoryListAdapter.read(in);
        } break;

        case "remark": {
          target.remark = in.nextString();
        } break;

        case "spec": {
          target.spec = specListAdapter.read(in);
        } break;

        case "customFields": {
          target.customFields = customFieldsAdapter.read(in);
        } break;

        case "attachments": {
          target.attachments = stringListAdapter.read(in);
        } break;

        case "newAttachments": {
          target.newAttachments = commonFilesAdapter.read(in);
        } break;

        case "draft": {
          // nextBoolean needs a bare JSON true or false. A quoted "true" or a null throws
          // IllegalStateException.
          target.draft = in.nextBoolean();
        } break;

        case "images": {
          target.images = commonFilesAdapter.read(in);
        } break;

        case "files": {
          target.files = commonFilesAdapter.read(in);
        } break;

        case "invoice": {
          target.invoice = contractStatAdapter.read(in);
        } break;

        case "oldContract": {
          target.oldContract = in.nextBoolean();
        } break;

        case "newContract": {
          target.newContract = in.nextBoolean();
        } break;

        default: {
          // Unknown keys are skipped whole, including any nested objects or arrays, so the reader
          // stays aligned on the next name and JSON with extra fields still parses.
          in.skipValue();
        } break;
      }
    }
    // The closing brace must be consumed after the loop so the reader is left just past this
    // object, ready for the caller's next array element or parent key.
    in.endObject();
    return target;
  }

  @Override
  public void write(JsonWriter out, ContractModel value) throws IOException {
    // A null model is written as JSON null, which mirrors how read handles a null token.
    if (value == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    // A reference field is written only when it is non-null, so the key is left out instead of
    // being written as null. Reading such output leaves the model's default for that field.
    if (value.name != null) {
      out.name("name");
      out.value(value.name);
    }
    if (value.number != null) {
      out.name("number");
      out.value(value.number);
    }
    // Ids and timestamps are always written, even when they are zero, through the primitive long
    // adapter.
    out.name("signDate");
    this.longAdapter.write(out, value.signDate);
    out.name("dueDate");
    this.longAdapter.write(out, value.dueDate);
    out.name("customDate");
    this.longAdapter.write(out, value.customDate);
    if (value.amount != null) {
      out.name("amount");
      out.value(value.amount);
    }
    out.name("projectId");
    this.longAdapter.write(out, value.projectId);
    out.name("status");
    // The int widens to JsonWriter.value(long), so it is written as an integral JSON number.
    out.value(value.status);
    out.name("permission");
    out.value(value.permission);
    out.name("createdById");
    this.longAdapter.write(out, value.createdById);
    if (value.signPsnInfo != null) {
      out.name("signPsnInfo");
      this.userMetaAdapter.write(out, value.signPsnInfo);
    }
    if (value.customSigner != null) {
      out.name("customSigner");
      out.value(value.customSigner);
    }
    if (value.createdByIdInfo != null) {
      out.name("createdByIdInfo");
      this.userMetaAdapter.write(out, value.createdByIdInfo);
    }
    out.name("signPsn");
    this.longAdapter.write(out, value.signPsn);
    out.name("updatedAt");
    this.longAdapter.write(out, value.updatedAt);
    out.name("createdAt");
    this.longAdapter.write(out, value.createdAt);
    if (value.id != null) {
      out.name("id");
      out.value(value.id);
    }
    if (value.principalByIdInfo != null) {
      out.name("principalByIdInfo");
      this.userMetaAdapter.write(out, value.principalByIdInfo);
    }
    if (value.supplier != null) {
      out.name("supplier");
      this.supplierCustomerAdapter.write(out, value.supplier);
    }
    out.name("type");
    out.value(value.type);
    out.name("tenantId");
    this.longAdapter.write(out, value.tenantId);
    if (value.contractType != null) {
      out.name("contractType");
      this.contractTypeAdapter.write(out, value.contractType);
    }
    if (value.payReceive != null) {
      out.name("payReceive");
      this.contractStatAdapter.write(out, value.payReceive);
    }
    if (value.projectName != null) {
      out.name("projectName");
      out.value(value.projectName);
    }
    if (value.supplierId != null) {
      out.name("supplierId");
      out.value(value.supplierId);
    }
    out.name("principalById");
    this.longAdapter.write(out, value.principalById);
    out.name("updatedById");
    this.longAdapter.write(out, value.updatedById);
    if (value.process != null) {
      out.name("process");
      this.longListAdapter.write(out, value.process);
    }
    if (value.reviews != null) {
      out.name("reviews");
      this.approvalHistoryListAdapter.write(out, value.reviews);
    }
    if (value.remark != null) {
      out.name("remark");
      out.value(value.remark);
    }
    if (value.spec != null) {
      out.name("spec");
      this.specListAdapter.write(out, value.spec);
    }
    if (value.customFields != null) {
      out.name("customFields");
      this.customFieldsAdapter.write(out, value.customFields);
    }
    if (value.attachments != null) {
      out.name("attachments");
      this.stringListAdapter.write(out, value.attachments);
    }
    if (value.newAttachments != null) {
      out.name("newAttachments");
      this.commonFilesAdapter.write(out, value.newAttachments);
    }
    out.name("draft");
    // draft, oldContract and newContract are always written as JSON booleans.
    out.value(value.draft);
    if (value.images != null) {
      out.name("images");
      this.commonFilesAdapter.write(out, value.images);
    }
    if (value.files != null) {
      out.name("files");
      this.commonFilesAdapter.write(out, value.files);
    }
    if (value.invoice != null) {
      out.name("invoice");
      this.contractStatAdapter.write(out, value.invoice);
    }
    out.name("oldContract");
    out.value(value.oldContract);
    out.name("newContract");
    out.value(value.newContract);
    // Keys are written in a fixed order that differs from the order of read's cases. This has no
    // effect, because read matches each key by name.
    out.endObject();
  }
}
