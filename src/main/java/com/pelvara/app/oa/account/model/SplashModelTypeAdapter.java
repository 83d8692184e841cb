/*
 * Converts SplashModel to and from a JSON object. The three long fields are written on every call
 * through Gson's long adapter, and the item list is written only when non-null, through a list
 * adapter built for ArrayList of Item. read starts from a new SplashModel, so a missing "duration"
 * keeps the default of 5000 and missing times stay 0. Unknown keys are skipped and a top-level
 * JSON null returns null.
 */
package com.pelvara.app.oa.account.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

public class SplashModelTypeAdapter extends TypeAdapter<SplashModel> {
    private final TypeAdapter<ArrayList<SplashModel.Item>> itemListAdapter;
    private final TypeAdapter<Long> longAdapter;

    public SplashModelTypeAdapter(Gson gson, TypeToken<SplashModel> typeToken) {
        // The adapter is built for ArrayList rather than List to match the items field; the cast
        // is unchecked because getAdapter with a runtime Type returns a wildcard adapter.
        this.itemListAdapter = (TypeAdapter<ArrayList<SplashModel.Item>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, SplashModel.Item.class)));
        this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public void write(JsonWriter jsonWriter, SplashModel splashModel) throws IOException {
        if(splashModel == null) {
            jsonWriter.nullValue();
        } else {
            jsonWriter.beginObject();
            // startAt, endAt and duration are primitives, so they are always written, even as 0.
            jsonWriter.name("startAt");
            this.longAdapter.write(jsonWriter, splashModel.startAt);
            jsonWriter.name("endAt");
            this.longAdapter.write(jsonWriter, splashModel.endAt);
            jsonWriter.name("duration");
            this.longAdapter.write(jsonWriter, splashModel.duration);
            if(splashModel.items != null) {
                jsonWriter.name("items");
                this.itemListAdapter.write(jsonWriter, splashModel.items);
            }

            jsonWriter.endObject();
        }
    }

    @Override
    public SplashModel read(JsonReader jsonReader) throws IOException {
        SplashModel splashModel;
        if(jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            splashModel = null;
        } else {
            // Creating the model through its constructor applies the field defaults before any key
            // is read.
            splashModel = new SplashModel();
            jsonReader.beginObject();

            while(jsonReader.hasNext()) {
                switch(jsonReader.nextName()) {
                    case "startAt":
                        // nextLong throws on a JSON null, so each time field must be a number when
                        // present.
                        splashModel.startAt = jsonReader.nextLong();
                        break;
                    case "endAt":
                        splashModel.endAt = jsonReader.nextLong();
                        break;
                    case "duration":
                        splashModel.duration = jsonReader.nextLong();
                        break;
                    case "items":
                        // Each element goes through the adapter Gson has for SplashModel.Item,
                        // such as the hand-written one for it.
                        splashModel.items = this.itemListAdapter.read(jsonReader);
                        break;
                    default:
                        jsonReader.skipValue();
                }
            }

            jsonReader.endObject();
        }

        return splashModel;
    }
}
