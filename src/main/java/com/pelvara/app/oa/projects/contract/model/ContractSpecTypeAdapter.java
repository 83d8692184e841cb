/*
 * Converts ContractSpec to and from JSON key by key. Scalar fields are read straight off the
 * stream. The nested origin entry goes to the adapter Gson supplies for ContractSpec, so an origin
 * chain is read and written as deep as the JSON nests it. write always emits clientId, number,
 * executeDate, order and type, and emits each string field and origin only when it is non-null.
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
public class ContractSpecTypeAdapter extends TypeAdapter<ContractSpec> {
  private final TypeAdapter<ContractSpec> contractSpecAdapter;
  private final TypeAdapter<Long> longAdapter;
  public ContractSpecTypeAdapter(Gson gson, TypeToken<ContractSpec> type) {
    // The delegate is looked up for the same type this class converts, and it is used only to read
    // and write the nested origin.
    this.contractSpecAdapter = gson.getAdapter(TypeToken.get(ContractSpec.class));
    // Only write uses this, for executeDate.
    this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
  }

  @Override
  @SuppressWarnings("unchecked")
  public ContractSpec read(JsonReader in) throws IOException {
    // A JSON null returns null and consumes the token, so the caller's reader moves past it.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    // The field initializer sets clientId to -1 here, so JSON without a clientId key keeps -1 and
    // not 0.
    ContractSpec target = new ContractSpec();
    in.beginObject();
    while (in.hasNext()) {
      String _name = in.nextName();
      switch (_name) {
        case "clientId": {
          // The long is narrowed to int, so values outside int range wrap.
          target.clientId = (int) in.nextLong();
        } break;

        case "id": {
          target.id = in.nextString();
        } break;

        case "historyId": {
          target.historyId = in.nextString();
        } break;

        case "number": {
          target.number = (int) in.nextLong();
        } break;

        case "executeDate": {
          // When the key is absent, executeDate stays at 0, which makes getDateStr return an empty
          // label.
          target.executeDate = in.nextLong();
        } break;

        case "percent": {
          // Percent and money fields stay strings. A JSON number is kept as its text, so 30 reads
          // as "30", and getPercent parses that text later.
          target.percent = in.nextString();
        } break;

        case "amount": {
          target.amount = in.nextString();
        } break;

        case "contractId": {
          target.contractId = in.nextString();
        } break;

        case "contractName": {
          target.contractName = in.nextString();
        } break;

        case "received": {
          target.received = in.nextString();
        } break;

        case "receivables": {
          target.receivables = in.nextString();
        } break;

        case "payType": {
          target.payType = in.nextString();
        } break;

        case "payTypeId": {
          target.payTypeId = in.nextString();
        } break;

        case "payTerms": {
          target.payTerms = in.nextString();
        } break;

        case "order": {
          target.order = (int) in.nextLong();
        } break;

        case "type": {
          target.type = (int) in.nextLong();
        } break;

        case "origin": {
          // Each nested level of origin makes one more call through the delegate.
          target.origin = contractSpecAdapter.read(in);
        } break;

        default: {
          // Unknown keys are skipped together with their whole value.
          in.skipValue();
        } break;
      }
    }
    in.endObject();
    return target;
  }

  @Override
  public void write(JsonWriter out, ContractSpec value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    // clientId is written even when it holds the default -1, so a round trip preserves it.
    out.name("clientId");
    out.value(value.clientId);
    if (value.id != null) {
      out.name("id");
      out.value(value.id);
    }
    if (value.historyId != null) {
      out.name("historyId");
      out.value(value.historyId);
    }
    out.name("number");
    out.value(value.number);
    out.name("executeDate");
    // executeDate is always written, so an absent date comes back out as 0.
    this.longAdapter.write(out, value.executeDate);
    if (value.percent != null) {
      out.name("percent");
      out.value(value.percent);
    }
    if (value.amount != null) {
      out.name("amount");
      out.value(value.amount);
    }
    if (value.contractId != null) {
      out.name("contractId");
      out.value(value.contractId);
    }
    if (value.contractName != null) {
      out.name("contractName");
      out.value(value.contractName);
    }
    if (value.received != null) {
      out.name("received");
      out.value(value.received);
    }
    if (value.receivables != null) {
      out.name("receivables");
      out.value(value.receivables);
    }
    if (value.payType != null) {
      out.name("payType");
      out.value(value.payType);
    }
    if (value.payTypeId != null) {
      out.name("payTypeId");
      out.value(value.payTypeId);
    }
    if (value.payTerms != null) {
      out.name("payTerms");
      out.value(value.payTerms);
    }
    out.name("order");
    out.value(value.order);
    out.name("type");
    out.value(value.type);
    // origin is written only when set. Each nested level goes through the delegate again.
    if (value.origin != null) {
      out.name("origin");
      this.contractSpecAdapter.write(out, value.origin);
    }
    out.endObject();
  }
}
