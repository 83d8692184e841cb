/*
 * Converts ContractStat, which holds a count, two amount strings and five double totals, to and
 * from JSON. No field is a nested type, so no delegates are resolved, and both directions work
 * directly on the stream.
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
public class ContractStatTypeAdapter extends TypeAdapter<ContractStat> {
  /**
   * Both arguments are unused because every field is a string or a number.
   */
  public ContractStatTypeAdapter(Gson gson, TypeToken<ContractStat> type) {
  }

  @Override
  @SuppressWarnings("unchecked")
  public ContractStat read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    ContractStat target = new ContractStat();
    in.beginObject();
    while (in.hasNext()) {
      String _name = in.nextName();
      switch (_name) {
        case "count": {
          // The long is narrowed to int, so values outside int range wrap.
          target.count = (int) in.nextLong();
        } break;

        case "received": {
          // A JSON number here is kept as its text; a JSON null throws IllegalStateException.
          target.received = in.nextString();
        } break;

        case "receivables": {
          target.receivables = in.nextString();
        } break;

        case "payTotal": {
          // nextDouble accepts a JSON number or a numeric string, so "12.50" reads as 12.5. A
          // non-numeric string throws NumberFormatException.
          target.payTotal = in.nextDouble();
        } break;

        case "receiveTotal": {
          target.receiveTotal = in.nextDouble();
        } break;

        case "paid": {
          target.paid = in.nextDouble();
        } break;

        case "toPay": {
          target.toPay = in.nextDouble();
        } break;

        case "toReceive": {
          target.toReceive = in.nextDouble();
        } break;

        default: {
          // Other keys are skipped whole so the reader stays on the next name.
          in.skipValue();
        } break;
      }
    }
    in.endObject();
    return target;
  }

  @Override
  public void write(JsonWriter out, ContractStat value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    out.name("count");
    out.value(value.count);
    // The two string fields are left out when null, while count and all totals are always written.
    if (value.received != null) {
      out.name("received");
      out.value(value.received);
    }
    if (value.receivables != null) {
      out.name("receivables");
      out.value(value.receivables);
    }
    out.name("payTotal");
    // JsonWriter.value(double) throws IllegalArgumentException for NaN or infinite values unless
    // the writer is lenient, so totals must be finite to be written.
    out.value(value.payTotal);
    out.name("receiveTotal");
    out.value(value.receiveTotal);
    out.name("paid");
    out.value(value.paid);
    out.name("toPay");
    out.value(value.toPay);
    out.name("toReceive");
    out.value(value.toReceive);
    out.endObject();
  }
}
