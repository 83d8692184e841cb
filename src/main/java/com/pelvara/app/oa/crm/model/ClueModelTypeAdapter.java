/*
 * Serializes ClueModel to and from a flat JSON object by hand, covering seven string fields: name,
 * industry, contact, mobile, phone, province and city. write emits only the fields that are
 * non-null, so a null field is left out of the output rather than written as null. read fills a
 * new ClueModel from the matching keys and leaves every other field null. A document written here
 * therefore reads back into the same field values.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ClueModelTypeAdapter extends TypeAdapter<ClueModel> {
    /**
     * Both arguments are ignored, and the adapter keeps no state.
     */
    public ClueModelTypeAdapter(Gson mGson, TypeToken<ClueModel> typeToken) {

    }

    @Override
    public void write(JsonWriter out, ClueModel data) throws IOException {
        // A null model is written as the JSON literal null, which read turns back into a null
        // result.
        if (data == null) {
            out.nullValue();
        } else {
            out.beginObject();
            if (data.name != null) {
                out.name("name");
                out.value(data.name);
            }
            if (data.industry != null) {
                out.name("industry");
                out.value(data.industry);
            }
            if (data.contact != null) {
                out.name("contact");
                out.value(data.contact);
            }
            if (data.mobile != null) {
                out.name("mobile");
                out.value(data.mobile);
            }
            if (data.phone != null) {
                out.name("phone");
                out.value(data.phone);
            }
            if (data.province != null) {
                out.name("province");
                out.value(data.province);
            }
            if (data.city != null) {
                out.name("city");
                out.value(data.city);
            }
            out.endObject();
        }
    }

    @Override
    public ClueModel read(JsonReader in) throws IOException {
        ClueModel result = null;
        // On a JSON null the token is consumed before returning null, so the reader stays
        // positioned for the caller's next read.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
        } else {
            result = new ClueModel();
            in.beginObject();
            while (in.hasNext()) {
                // A known key must carry a string or number value, because nextString rejects
                // other tokens. Any other key has its whole value skipped, nested objects
                // included.
                switch (in.nextName()) {
                    case "name":
                        result.name = in.nextString();
                        break;
                    case "industry":
                        result.industry = in.nextString();
                        break;
                    case "contact":
                        result.contact = in.nextString();
                        break;
                    case "mobile":
                        result.mobile = in.nextString();
                        break;
                    case "phone":
                        result.phone = in.nextString();
                        break;
                    case "province":
                        result.province = in.nextString();
                        break;
                    case "city":
                        result.city = in.nextString();
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
        }

        return result;
    }
}
