/*
 * Converts ContractSpecDiffModel, a pair of old and new ContractSpec values, to and from JSON.
 * Each side is passed to the ContractSpec adapter that Gson supplies, and unknown keys are
 * skipped.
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
public class ContractSpecDiffModelTypeAdapter extends TypeAdapter<ContractSpecDiffModel> {
  private final TypeAdapter<ContractSpec> contractSpecAdapter;
  public ContractSpecDiffModelTypeAdapter(Gson gson, TypeToken<ContractSpecDiffModel> type) {
    // Both sides share this one delegate across all reads and writes.
    this.contractSpecAdapter = gson.getAdapter(TypeToken.get(ContractSpec.class));
  }

  @Override
  @SuppressWarnings("unchecked")
  public ContractSpecDiffModel read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    ContractSpecDiffModel target = new ContractSpecDiffModel();
    in.beginObject();
    while (in.hasNext()) {
      String _name = in.nextName();
      switch (_name) {
        // If a key is missing, its field keeps the value ContractSpecDiffModel's constructor gave
        // it.
        case "oldSpec": {
          target.oldSpec = contractSpecAdapter.read(in);
        } break;

        case "newSpec": {
          target.newSpec = contractSpecAdapter.read(in);
        } break;

        // Any other key is skipped whole so parsing continues at the next name.
        default: {
          in.skipValue();
        } break;
      }
    }
    in.endObject();
    return target;
  }

  @Override
  public void write(JsonWriter out, ContractSpecDiffModel value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    // Each side is written only when it is non-null, so a diff holding only a new entry produces
    // just the newSpec key. Key order does not matter to read.
    if (value.newSpec != null) {
      out.name("newSpec");
      this.contractSpecAdapter.write(out, value.newSpec);
    }
    if (value.oldSpec != null) {
      out.name("oldSpec");
      this.contractSpecAdapter.write(out, value.oldSpec);
    }
    out.endObject();
  }
}
