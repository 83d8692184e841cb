/*
 * Converts MailCrmContact to and from a JSON object by hand, one field at a time, as a Gson
 * TypeAdapter. write emits each string field only when it is non-null and always emits the three
 * flags. read builds a new contact, fills each known key and skips any other key. The constructor
 * keeps nothing, so one adapter instance holds no state and can be reused.
 */
package com.pelvara.app.oa.mail.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class MailCrmContactTypeAdapter extends TypeAdapter<MailCrmContact> {

/**
 * Both arguments are ignored; the adapter needs neither the Gson instance nor the type token to do
 * its work.
 */
public MailCrmContactTypeAdapter(Gson gson, TypeToken<MailCrmContact> type) {
  }
public void write(JsonWriter jsonWriter, MailCrmContact object) throws IOException {
    // A null contact becomes a JSON null, which read turns back into null.
    if (object == null) {
      jsonWriter.nullValue();
      return;
    }

    jsonWriter.beginObject();

      // Null strings are left out rather than written as null, so after a round trip those fields
      // keep whatever default a new MailCrmContact has.
      if (object.id != null) {
        jsonWriter.name("id");
        jsonWriter.value(object.id);
      }

      if (object.name != null) {
        jsonWriter.name("name");
        jsonWriter.value(object.name);
      }

      if (object.email != null) {
        jsonWriter.name("email");
        jsonWriter.value(object.email);
      }

      if (object.customerName != null) {
        jsonWriter.name("customerName");
        jsonWriter.value(object.customerName);
      }

      if (object.customerId != null) {
        jsonWriter.name("customerId");
        jsonWriter.value(object.customerId);
      }

      // The three flags are written without a null check, so they appear in every object this
      // adapter writes.
      jsonWriter.name("companyTop");
      jsonWriter.value(object.companyTop);

      jsonWriter.name("isCheck");
      jsonWriter.value(object.isCheck);

      jsonWriter.name("topAllCheck");
      jsonWriter.value(object.topAllCheck);


    jsonWriter.endObject();
  }

public MailCrmContact read(JsonReader jsonReader) throws IOException {
    // The null token must be consumed so that the reader moves past it before returning.
    if (jsonReader.peek() == JsonToken.NULL) {
      jsonReader.nextNull();
      return null;
    }

    final MailCrmContact _object = new MailCrmContact();


    jsonReader.beginObject();

    while(jsonReader.hasNext()) {
      String _property = jsonReader.nextName();
      switch (_property) {

          case "id":
            // Gson's nextString also accepts a number token and returns its text, but it throws if
            // the value is a JSON null.
            _object.id = jsonReader.nextString();
            break;

          case "name":
            _object.name = jsonReader.nextString();
            break;

          case "email":
            _object.email = jsonReader.nextString();
            break;

          case "customerName":
            _object.customerName = jsonReader.nextString();
            break;

          case "customerId":
            _object.customerId = jsonReader.nextString();
            break;

          case "companyTop":
            // nextBoolean accepts only a true or false token; a quoted "true" makes it throw.
            _object.companyTop = jsonReader.nextBoolean();
            break;

          case "isCheck":
            _object.isCheck = jsonReader.nextBoolean();
            break;

          case "topAllCheck":
            _object.topAllCheck = jsonReader.nextBoolean();
            break;

        // skipValue skips the whole value, nested objects and arrays included, so extra server
        // fields do not break parsing.
        default:
          jsonReader.skipValue();
          break;
      }
    }

    jsonReader.endObject();

    return _object;
  }
}
