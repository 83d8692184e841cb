/*
 * Converts ContractSubPersonModel to and from JSON; its only mapped field is the "subordinate"
 * list of longs. A delegate list adapter taken from Gson in the constructor reads and writes that
 * array. On input every other key is skipped. On output the key is left out when the list is null,
 * which produces an empty object.
 */
package com.pelvara.app.oa.projects.model;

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
public class ContractSubPersonModelTypeAdapter extends TypeAdapter<ContractSubPersonModel> {

  /**
   * Built from a parameterized List of Long so that Gson knows the element class and reads each
   * entry as a Long.
   */
  private final TypeAdapter<List<Long>> subordinateAdapter;

  public ContractSubPersonModelTypeAdapter(Gson gson, TypeToken<ContractSubPersonModel> typeToken) {
    this.subordinateAdapter = gson.getAdapter(
      (TypeToken<List<Long>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
  }

  @SuppressWarnings("unchecked")
  @Override
  public ContractSubPersonModel read(JsonReader reader) throws IOException {
    // A JSON null yields a null model, and nextNull consumes the token so the caller's reader
    // stays in step.
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }

    ContractSubPersonModel contractSubPersonModel = new ContractSubPersonModel();
    reader.beginObject();
    while (reader.hasNext()) {
      String _name = reader.nextName();
      switch(_name) {
        case "subordinate":
          contractSubPersonModel.subordinate = subordinateAdapter.read(reader);
          break;
        default:
          reader.skipValue();
          break;
      }
    }

    reader.endObject();
    return contractSubPersonModel;
  }

  @Override
  public void write(JsonWriter writer, ContractSubPersonModel contractSubPersonModel) throws IOException {
    if (contractSubPersonModel == null) {
      writer.nullValue();
      return;
    }

    writer.beginObject();
    // A null list is omitted rather than written as null, so reading it back leaves subordinate
    // null as well.
    if (contractSubPersonModel.subordinate != null) {
      writer.name("subordinate");
      subordinateAdapter.write(writer, contractSubPersonModel.subordinate);
    }

    writer.endObject();
  }
}
