/*
 * Converts SplashModel.Item to and from a JSON object with two string fields, url and action. A
 * null item becomes JSON null, and null fields are left out when writing. On read, a JSON null
 * gives null, the two known keys fill their fields in any order, and other keys are skipped.
 */
package com.pelvara.app.oa.account.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SplashModel$ItemTypeAdapter extends TypeAdapter<SplashModel.Item> {
    /**
     * Neither field needs a nested adapter, so the Gson instance and type token are unused.
     */
    public SplashModel$ItemTypeAdapter(Gson gson, TypeToken<SplashModel.Item> typeToken) {
    }

    @Override
    public void write(JsonWriter jsonWriter, SplashModel.Item item) throws IOException {
        if(item == null) {
            jsonWriter.nullValue();
        } else {
            jsonWriter.beginObject();
            if(item.url != null) {
                jsonWriter.name("url");
                jsonWriter.value(item.url);
            }

            if(item.action != null) {
                jsonWriter.name("action");
                jsonWriter.value(item.action);
            }

            jsonWriter.endObject();
        }
    }

    @Override
    public SplashModel.Item read(JsonReader jsonReader) throws IOException {
        SplashModel.Item item;
        // A JSON null is consumed and yields a null item, so a list of items may contain nulls.
        if(jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            item = null;
        } else {
            item = new SplashModel.Item();
            jsonReader.beginObject();

            while(jsonReader.hasNext()) {
                switch(jsonReader.nextName()) {
                    case "url":
                        // nextString throws on a JSON null, and turns a number token into its
                        // text.
                        item.url = jsonReader.nextString();
                        break;
                    case "action":
                        item.action = jsonReader.nextString();
                        break;
                    default:
                        jsonReader.skipValue();
                }
            }

            jsonReader.endObject();
        }

        return item;
    }
}
