/*
 * Converts CustomerPrincipal to and from a JSON object for Gson's streaming API. The constructor
 * looks up the delegate adapters from the given Gson once, and read and write reuse them for the
 * nested list and user fields. Reading fills only the five known keys and skips all others.
 * Writing always emits customerId and owner, and emits the other three only when they are
 * non-null.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;

@WbgGsonGenerated
public class CustomerPrincipalTypeAdapter extends TypeAdapter<CustomerPrincipal> {

    /**
     * Resolved once in the constructor and reused on each read and write call.
     */
    private final TypeAdapter<ArrayList<PrincipalModel>> principalModelListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<ArrayList<String>> stringListAdapter;
    private final TypeAdapter<Long> longAdapter;

    public CustomerPrincipalTypeAdapter(Gson gson, TypeToken<CustomerPrincipal> type) {
        // Builds the ArrayList<PrincipalModel> type so that Gson returns an adapter that knows the
        // element type; the cast only restores the generic type.
        principalModelListAdapter = (TypeAdapter<ArrayList<PrincipalModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, PrincipalModel.class)));
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        stringListAdapter = (TypeAdapter<ArrayList<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
        longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public CustomerPrincipal read(JsonReader reader) throws IOException {
        // A JSON null gives a null result rather than an empty CustomerPrincipal.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        CustomerPrincipal res = new CustomerPrincipal();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                // The key is spelled "opreations" here and in write, so the JSON must use that
                // exact spelling.
                case "opreations":
                    res.opreations = stringListAdapter.read(reader);
                    break;
                case "customerId":
                    // nextLong accepts a JSON number or a numeric string and throws on anything
                    // else, including null.
                    res.customerId = reader.nextLong();
                    break;
                case "principals":
                    res.principals = principalModelListAdapter.read(reader);
                    break;
                case "ownerInfo":
                    res.ownerInfo = userMetaAdapter.read(reader);
                    break;
                case "owner":
                    res.owner = reader.nextLong();
                    break;
                // Unknown keys are skipped, so extra fields in the payload do not stop parsing.
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return res;
    }

    @Override
    public void write(JsonWriter writer, CustomerPrincipal value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        writer.name("customerId");
        longAdapter.write(writer, value.customerId);
        writer.name("owner");
        longAdapter.write(writer, value.owner);
        // Null references are left out entirely, so reading the output back leaves those fields at
        // CustomerPrincipal's defaults.
        if (value.ownerInfo != null) {
            writer.name("ownerInfo");
            userMetaAdapter.write(writer, value.ownerInfo);
        }
        if (value.principals != null) {
            writer.name("principals");
            principalModelListAdapter.write(writer, value.principals);
        }
        if (value.opreations != null) {
            writer.name("opreations");
            stringListAdapter.write(writer, value.opreations);
        }
        writer.endObject();
    }
}
