/*
 * Converts CustomerCheckingModel to and from JSON field by field: read walks the object's keys and
 * fills matching fields, and write emits a fixed set of keys. Owner details go through the Gson
 * adapter for UserMeta. The three long ids are written through Gson's long adapter but parsed
 * directly with nextLong on read. Null strings and a null ownerInfo are left out on write and stay
 * null on read, so they round-trip. Primitive fields are always written.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;
import com.pelvara.lib.sdk.convert.Convert;

import java.io.IOException;

/**
 * TypeAdapter implementation for {@link CustomerCheckingModel}
 *
 */
@WbgGsonGenerated
public class CustomerCheckingModelTypeAdapter extends TypeAdapter<CustomerCheckingModel> {

    /**
     * Both delegates come from the Gson passed to the constructor, so output for owner details and
     * longs depends on how that instance was set up.
     */
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<java.lang.Long> longAdapter;

    public CustomerCheckingModelTypeAdapter(final Gson gson, final TypeToken<CustomerCheckingModel> typeToken) {
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    @SuppressWarnings("all")
    public CustomerCheckingModel read(final JsonReader jsonReader) throws IOException {
        // A top-level JSON null becomes a null model and the token is consumed.
        if (jsonReader.peek() == JsonToken.NULL)  {
            jsonReader.nextNull();
            return null;
        }

        final CustomerCheckingModel object = new CustomerCheckingModel();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            final String name = jsonReader.nextName();
            switch (name) {
                case "customerId":
                    // nextLong accepts a JSON number or a numeric string such as "42". A JSON null
                    // for any primitive field throws, because no null check comes first.
                    object.customerId = jsonReader.nextLong();
                    break;
                case "customerName":
                    object.customerName = Convert.nextStringOrNull(jsonReader);
                    break;
                case "owner":
                    object.owner = jsonReader.nextLong();
                    break;
                case "ownerInfo":
                    object.ownerInfo = userMetaAdapter.read(jsonReader);
                    break;
                case "openseaId":
                    object.openseaId = jsonReader.nextLong();
                    break;
                case "openseaName":
                    object.openseaName = Convert.nextStringOrNull(jsonReader);
                    break;
                case "customerPhoneCount":
                    // Counts are read as long and cast to int, so 4294967297 would become 1.
                    object.customerPhoneCount = (int) jsonReader.nextLong();
                    break;
                case "contactPhoneCount":
                    object.contactPhoneCount = (int) jsonReader.nextLong();
                    break;
                case "customerQQCount":
                    object.customerQQCount = (int) jsonReader.nextLong();
                    break;
                case "customerWeChatCount":
                    object.customerWeChatCount = (int) jsonReader.nextLong();
                    break;
                default:
                    // Unknown keys are skipped along with any nested content.
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return object;
    }

    @Override
    public void write(final JsonWriter jsonWriter, final CustomerCheckingModel object) throws IOException {
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }

        jsonWriter.beginObject();
        jsonWriter.name("customerId");
        // Boxed to Long for the delegate. If the Gson instance writes longs as strings, this key
        // gets a quoted value, which nextLong still reads back.
        longAdapter.write(jsonWriter, object.customerId);
        if (object.customerName != null) {
            jsonWriter.name("customerName");
            jsonWriter.value(object.customerName);
        }
        jsonWriter.name("owner");
        longAdapter.write(jsonWriter, object.owner);
        if (object.ownerInfo != null) {
            jsonWriter.name("ownerInfo");
            userMetaAdapter.write(jsonWriter, object.ownerInfo);
        }
        jsonWriter.name("openseaId");
        longAdapter.write(jsonWriter, object.openseaId);
        if (object.openseaName != null) {
            jsonWriter.name("openseaName");
            jsonWriter.value(object.openseaName);
        }
        jsonWriter.name("customerPhoneCount");
        jsonWriter.value(object.customerPhoneCount);
        jsonWriter.name("contactPhoneCount");
        jsonWriter.value(object.contactPhoneCount);
        jsonWriter.name("customerQQCount");
        jsonWriter.value(object.customerQQCount);
        jsonWriter.name("customerWeChatCount");
        jsonWriter.value(object.customerWeChatCount);
        jsonWriter.endObject();
    }

}
