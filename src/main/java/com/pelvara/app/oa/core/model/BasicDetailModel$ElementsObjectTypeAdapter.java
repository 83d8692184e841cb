/*
 * Converts BasicDetailModel.ElementsObject to and from a JSON object whose only handled key is
 * voteList. The list itself is handed to a Gson adapter for ArrayList<VoteModel>, which is looked
 * up once when this adapter is built. Reading and writing both map a JSON null to a null object.
 */
package com.pelvara.app.oa.core.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

@WbgGsonGenerated
public class BasicDetailModel$ElementsObjectTypeAdapter extends TypeAdapter<BasicDetailModel.ElementsObject> {
    /**
     * Set in the constructor and reused on every call. It handles the list brackets and each
     * VoteModel element.
     */
    private final TypeAdapter<ArrayList<VoteModel>> voteListAdapter;

    public BasicDetailModel$ElementsObjectTypeAdapter(Gson gson, TypeToken<BasicDetailModel.ElementsObject> typeToken) {
        // The parameterized type with a null owner stands for ArrayList<VoteModel>. Gson returns a
        // wildcard-typed adapter for such a token, so the cast is unchecked.
        voteListAdapter = (TypeAdapter<ArrayList<VoteModel>>) gson.getAdapter(
              TypeToken.get(
                    $Gson$Types.newParameterizedTypeWithOwner(
                        (Type) null, ArrayList.class, VoteModel.class)));
    }

    @Override
    public BasicDetailModel.ElementsObject read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        // The constructor already sets voteList to an empty list, so an object without a voteList
        // key yields an empty list rather than null. An explicit null value goes to the list
        // adapter, which turns it into null.
        BasicDetailModel.ElementsObject elementsObject = new BasicDetailModel.ElementsObject();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            final String key = jsonReader.nextName();
            switch(key) {
                case "voteList":
                    elementsObject.voteList = voteListAdapter.read(jsonReader);
                    break;
                default:
                    // Unknown keys are consumed whole, so the reader stays aligned on the next
                    // name.
                    jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return elementsObject;
    }

    @Override
    public void write(JsonWriter jsonWriter, BasicDetailModel.ElementsObject elementsObject)
          throws IOException {
        if (elementsObject == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        // A null list is left out entirely, while an empty list is written as [].
        if (elementsObject.voteList != null) {
            jsonWriter.name("voteList");
            voteListAdapter.write(jsonWriter, elementsObject.voteList);
        }
        jsonWriter.endObject();
    }
}
