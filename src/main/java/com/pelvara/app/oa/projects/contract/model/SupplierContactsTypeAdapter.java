/*
 * Maps SupplierContacts to and from a flat JSON object of four string fields. read consumes a JSON
 * null and returns null; otherwise it fills name, phone, email and remark from matching keys in
 * any order and skips other keys. write leaves out any field that is null.
 */
package com.pelvara.app.oa.projects.contract.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class SupplierContactsTypeAdapter extends TypeAdapter<SupplierContacts> {
  /**
   * Every field is a plain string, so no delegate adapters are looked up and the constructor does
   * nothing.
   */
  public SupplierContactsTypeAdapter(Gson gson, TypeToken<SupplierContacts> typeToken) {
  }

  /**
   * There is no per-field null check, so a JSON null where a string is expected makes nextString
   * throw.
   */
  @Override
  public SupplierContacts read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    SupplierContacts target = new SupplierContacts();
    in.beginObject();
    while (in.hasNext()) {
      switch (in.nextName()) {
        case "remark":
        target.remark = in.nextString();
        break;

        case "name":
        target.name = in.nextString();
        break;

        case "email":
        target.email = in.nextString();
        break;

        case "phone":
        target.phone = in.nextString();
        break;

        default:
          in.skipValue();
          break;
      }
    }
    in.endObject();
    return target;
  }

  /**
   * Keys are written as name, phone, email, remark, and a SupplierContacts whose four fields are
   * all null writes an empty object {}.
   */
  @Override
  public void write(JsonWriter out, SupplierContacts src) throws IOException {
    if (src == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    if (src.name != null) {
      out.name("name");
      out.value(src.name);
    }
    if (src.phone != null) {
      out.name("phone");
      out.value(src.phone);
    }
    if (src.email != null) {
      out.name("email");
      out.value(src.email);
    }
    if (src.remark != null) {
      out.name("remark");
      out.value(src.remark);
    }
    out.endObject();
  }
}
