/*
 * Converts RecordModel instances to and from JSON objects by streaming over Gson's JsonReader and
 * JsonWriter one field at a time rather than by reflection. The constructor looks up one delegate
 * adapter for each nested or list type from the supplied Gson, and read and write reuse them on
 * every call, so nested values follow whatever adapters that Gson returns. Reading accepts keys in
 * any order and skips unknown ones. Writing emits keys in a fixed order, leaves out null
 * references and always writes the numeric and boolean fields.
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
public class RecordModelTypeAdapter extends TypeAdapter<RecordModel> {
  /**
   * Delegates for the non-scalar members, fixed at construction; userMetaAdapter serves three
   * separate fields, and longAdapter writes every long-valued field.
   */
  private final TypeAdapter<ContractTypeModel> contractTypeModelAdapter;
  private final TypeAdapter<ContractSpec> contractSpecAdapter;
  private final TypeAdapter<List<CommonFileModel>> commonFileModelListAdapter;
  private final TypeAdapter<List<ContractApprovalHistory>> contractApprovalHistoryListAdapter;
  private final TypeAdapter<List<Long>> longListAdapter;
  private final TypeAdapter<List<String>> stringListAdapter;
  private final TypeAdapter<UserMeta> userMetaAdapter;
  private final TypeAdapter<Long> longAdapter;

  /**
   * Each delegate is fetched once through gson.getAdapter, so the lookup cost is paid here rather
   * than on every read or write.
   */
  public RecordModelTypeAdapter(Gson gson, TypeToken<RecordModel> typeToken) {
    this.contractTypeModelAdapter = gson.getAdapter(TypeToken.get(ContractTypeModel.class));
    this.contractSpecAdapter = gson.getAdapter(TypeToken.get(ContractSpec.class));
    // The List element types are built as parameterized types at run time, and TypeToken.get on a
    // plain Type gives a wildcard token, so these lookups need an unchecked cast to the typed List
    // adapter.
    this.commonFileModelListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
    this.contractApprovalHistoryListAdapter = (TypeAdapter<List<ContractApprovalHistory>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ContractApprovalHistory.class)));
    this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
    this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
    this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    // The token is for primitive long, so every write through this adapter produces a plain JSON
    // number.
    this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
  }

  /**
   * Consumes a JSON null and returns null; otherwise builds a fresh RecordModel and sets only the
   * fields whose keys appear, so absent keys keep whatever the RecordModel constructor sets.
   * Scalar fields use JsonReader's next* calls directly, so a JSON null or the wrong token type in
   * one of those positions throws IllegalStateException instead of becoming null.
   */
  @Override
  public RecordModel read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    RecordModel target = new RecordModel();
    in.beginObject();
    while (in.hasNext()) {
      // A key that appears twice is assigned twice, so the last occurrence wins.
      switch (in.nextName()) {
        case "updatedAt":
        target.updatedAt = in.nextLong();
        break;

        case "amount":
        target.amount = in.nextString();
        break;

        case "contractName":
        target.contractName = in.nextString();
        break;

        case "contractSpec":
        target.contractSpec = contractSpecAdapter.read(in);
        break;

        case "contractTypeInfo":
        target.contractTypeInfo = contractTypeModelAdapter.read(in);
        break;

        case "tenantId":
        target.tenantId = in.nextLong();
        break;

        case "payPsn":
        target.payPsn = in.nextLong();
        break;

        case "remark":
        target.remark = in.nextString();
        break;

        case "specId":
        target.specId = in.nextString();
        break;

        // status, permission and type are read as long and narrowed to int, which keeps only the
        // low 32 bits: 4294967297 (2^32 + 1) becomes 1 without any error.
        case "status":
        target.status = (int) in.nextLong();
        break;

        case "payDate":
        target.payDate = in.nextLong();
        break;

        case "payType":
        target.payType = in.nextString();
        break;

        case "payTypeId":
        target.payTypeId = in.nextString();
        break;

        case "attachments":
        target.attachments = stringListAdapter.read(in);
        break;

        case "updatedById":
        target.updatedById = in.nextLong();
        break;

        case "newPayRecord":
        target.newPayRecord = in.nextBoolean();
        break;

        case "permission":
        target.permission = (int) in.nextLong();
        break;

        case "createdById":
        target.createdById = in.nextLong();
        break;

        case "process":
        target.process = longListAdapter.read(in);
        break;

        case "newAttachments":
        target.newAttachments = commonFileModelListAdapter.read(in);
        break;

        case "contractPrincipalInfo":
        // contractPrincipalInfo, createdByIdInfo and payPsnInfo all go through the same
        // userMetaAdapter instance.
        target.contractPrincipalInfo = userMetaAdapter.read(in);
        break;

        case "id":
        target.id = in.nextString();
        break;

        case "name":
        target.name = in.nextString();
        break;

        case "type":
        target.type = (int) in.nextLong();
        break;

        case "createdAt":
        target.createdAt = in.nextLong();
        break;

        case "contractId":
        target.contractId = in.nextString();
        break;

        case "reviews":
        target.reviews = contractApprovalHistoryListAdapter.read(in);
        break;

        case "contractPrincipal":
        target.contractPrincipal = in.nextString();
        break;

        case "createdByIdInfo":
        target.createdByIdInfo = userMetaAdapter.read(in);
        break;

        case "payPsnInfo":
        target.payPsnInfo = userMetaAdapter.read(in);
        break;

        // skipValue consumes the whole value of an unknown key, including any nested object or
        // array, so the next nextName call stays aligned.
        default:
          in.skipValue();
          break;
      }
    }
    // The loop ends when hasNext finds no more members, and endObject then consumes the closing
    // brace.
    in.endObject();
    return target;
  }

  /**
   * Writes JSON null for a null src. A null reference field is left out entirely, so reading the
   * output back leaves that field at the RecordModel default instead of setting it to null. The
   * key order here differs from the order of the read cases, which is harmless because read
   * matches by name.
   */
  @Override
  public void write(JsonWriter out, RecordModel src) throws IOException {
    if (src == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    if (src.id != null) {
      out.name("id");
      out.value(src.id);
    }
    if (src.name != null) {
      out.name("name");
      out.value(src.name);
    }
    if (src.contractId != null) {
      out.name("contractId");
      out.value(src.contractId);
    }
    if (src.contractName != null) {
      out.name("contractName");
      out.value(src.contractName);
    }
    if (src.specId != null) {
      out.name("specId");
      out.value(src.specId);
    }
    if (src.contractSpec != null) {
      out.name("contractSpec");
      contractSpecAdapter.write(out, src.contractSpec);
    }
    // The long-valued fields have no null check and are always written, even when zero, so a
    // record read from JSON that lacked these keys gains them on write with its default values.
    out.name("tenantId");
    longAdapter.write(out, src.tenantId);
    out.name("createdById");
    longAdapter.write(out, src.createdById);
    if (src.createdByIdInfo != null) {
      out.name("createdByIdInfo");
      userMetaAdapter.write(out, src.createdByIdInfo);
    }
    out.name("createdAt");
    longAdapter.write(out, src.createdAt);
    out.name("updatedById");
    longAdapter.write(out, src.updatedById);
    out.name("updatedAt");
    longAdapter.write(out, src.updatedAt);
    // status and type go straight to JsonWriter.value as plain numbers instead of through an
    // adapter.
    out.name("status");
    out.value(src.status);
    out.name("type");
    out.value(src.type);
    if (src.amount != null) {
      out.name("amount");
      out.value(src.amount);
    }
    if (src.payType != null) {
      out.name("payType");
      out.value(src.payType);
    }
    if (src.payTypeId != null) {
      out.name("payTypeId");
      out.value(src.payTypeId);
    }
    out.name("payDate");
    longAdapter.write(out, src.payDate);
    out.name("payPsn");
    longAdapter.write(out, src.payPsn);
    if (src.payPsnInfo != null) {
      out.name("payPsnInfo");
      userMetaAdapter.write(out, src.payPsnInfo);
    }
    if (src.remark != null) {
      out.name("remark");
      out.value(src.remark);
    }
    out.name("permission");
    out.value(src.permission);
    if (src.reviews != null) {
      out.name("reviews");
      contractApprovalHistoryListAdapter.write(out, src.reviews);
    }
    if (src.process != null) {
      out.name("process");
      longListAdapter.write(out, src.process);
    }
    if (src.attachments != null) {
      out.name("attachments");
      stringListAdapter.write(out, src.attachments);
    }
    if (src.newAttachments != null) {
      out.name("newAttachments");
      commonFileModelListAdapter.write(out, src.newAttachments);
    }
    if (src.contractPrincipal != null) {
      out.name("contractPrincipal");
      out.value(src.contractPrincipal);
    }
    if (src.contractPrincipalInfo != null) {
      out.name("contractPrincipalInfo");
      userMetaAdapter.write(out, src.contractPrincipalInfo);
    }
    if (src.contractTypeInfo != null) {
      out.name("contractTypeInfo");
      contractTypeModelAdapter.write(out, src.contractTypeInfo);
    }
    // newPayRecord is always written as a JSON boolean, and endObject then closes the object
    // opened at the start of write.
    out.name("newPayRecord");
    out.value(src.newPayRecord);
    out.endObject();
  }
}
