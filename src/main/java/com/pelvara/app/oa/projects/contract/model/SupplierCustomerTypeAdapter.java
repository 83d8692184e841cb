/*
 * Converts SupplierCustomer to and from JSON with streaming code, handing only the contacts list
 * to the adapter that the supplied Gson returns for a List of SupplierContacts. read consumes a
 * JSON null and returns null; otherwise it fills a new object from keys in any order, skips
 * unknown keys, and lets the last duplicate win. write emits keys in a fixed order, leaves out
 * null strings and a null contacts list, and always writes the long, int and boolean fields.
 */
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

@WbgGsonGenerated
public class SupplierCustomerTypeAdapter extends TypeAdapter<SupplierCustomer> {
  /**
   * Both are fetched once in the constructor; the list adapter converts each contacts entry, and
   * longAdapter writes every long-valued field.
   */
  private final TypeAdapter<List<SupplierContacts>> supplierContactsListAdapter;
  private final TypeAdapter<Long> longAdapter;

  public SupplierCustomerTypeAdapter(Gson gson, TypeToken<SupplierCustomer> typeToken) {
    this.supplierContactsListAdapter = (TypeAdapter<List<SupplierContacts>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, SupplierContacts.class)));
    this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
  }

  /**
   * Fields whose keys are missing keep the SupplierCustomer constructor defaults. Scalars use
   * next* calls directly, so a JSON null in any scalar position throws IllegalStateException
   * instead of becoming null.
   */
  @Override
  public SupplierCustomer read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    SupplierCustomer target = new SupplierCustomer();
    in.beginObject();
    while (in.hasNext()) {
      switch (in.nextName()) {
        case "updatedAt":
        target.updatedAt = in.nextLong();
        break;

        case "tenantId":
        target.tenantId = in.nextLong();
        break;

        case "openCrm":
        // openCrm, isFromControl and isCanDelete need a JSON true or false, because nextBoolean
        // rejects a number such as 1 or a quoted "true".
        target.openCrm = in.nextBoolean();
        break;

        case "phoneNumber":
        target.phoneNumber = in.nextString();
        break;

        case "number":
        target.number = in.nextString();
        break;

        case "accountNumber":
        target.accountNumber = in.nextString();
        break;

        case "remark":
        target.remark = in.nextString();
        break;

        case "status":
        // status and type are narrowed from long to int, which keeps only the low 32 bits:
        // 4294967298 reads as 2.
        target.status = (int) in.nextLong();
        break;

        case "updatedById":
        target.updatedById = in.nextLong();
        break;

        case "contacts":
        target.contacts = supplierContactsListAdapter.read(in);
        break;

        case "createdById":
        target.createdById = in.nextLong();
        break;

        case "isFromControl":
        target.isFromControl = in.nextBoolean();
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

        case "isCanDelete":
        target.isCanDelete = in.nextBoolean();
        break;

        case "taxpayerNumber":
        target.taxpayerNumber = in.nextString();
        break;

        case "accountBank":
        target.accountBank = in.nextString();
        break;

        case "supplierType":
        target.supplierType = in.nextString();
        break;

        // skipValue consumes the entire value of an unknown key, so the next nextName call stays
        // in step.
        default:
          in.skipValue();
          break;
      }
    }
    in.endObject();
    return target;
  }

  /**
   * Writes JSON null for a null src. The id, name and other string fields appear only when
   * non-null, and reading back treats an omitted field the same as an absent one.
   */
  @Override
  public void write(JsonWriter out, SupplierCustomer src) throws IOException {
    if (src == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    if (src.id != null) {
      out.name("id");
      out.value(src.id);
    }
    // tenantId and the other long fields have no null check and are written even when zero.
    out.name("tenantId");
    longAdapter.write(out, src.tenantId);
    if (src.name != null) {
      out.name("name");
      out.value(src.name);
    }
    out.name("createdById");
    longAdapter.write(out, src.createdById);
    out.name("createdAt");
    longAdapter.write(out, src.createdAt);
    out.name("updatedById");
    longAdapter.write(out, src.updatedById);
    out.name("updatedAt");
    longAdapter.write(out, src.updatedAt);
    if (src.number != null) {
      out.name("number");
      out.value(src.number);
    }
    out.name("type");
    out.value(src.type);
    if (src.supplierType != null) {
      out.name("supplierType");
      out.value(src.supplierType);
    }
    // Only a null contacts list is left out; an empty list is still passed to the delegate.
    if (src.contacts != null) {
      out.name("contacts");
      supplierContactsListAdapter.write(out, src.contacts);
    }
    if (src.phoneNumber != null) {
      out.name("phoneNumber");
      out.value(src.phoneNumber);
    }
    if (src.taxpayerNumber != null) {
      out.name("taxpayerNumber");
      out.value(src.taxpayerNumber);
    }
    if (src.accountBank != null) {
      out.name("accountBank");
      out.value(src.accountBank);
    }
    if (src.accountNumber != null) {
      out.name("accountNumber");
      out.value(src.accountNumber);
    }
    if (src.remark != null) {
      out.name("remark");
      out.value(src.remark);
    }
    // status, openCrm, isFromControl and isCanDelete are always written, so every object this
    // method writes ends with these four keys.
    out.name("status");
    out.value(src.status);
    out.name("openCrm");
    out.value(src.openCrm);
    out.name("isFromControl");
    out.value(src.isFromControl);
    out.name("isCanDelete");
    out.value(src.isCanDelete);
    out.endObject();
  }
}
