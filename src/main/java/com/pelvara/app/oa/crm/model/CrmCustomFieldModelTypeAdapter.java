/*
 * Reads and writes CrmCustomFieldModel as a JSON object and hands the nested optionList to the
 * adapter Gson supplies for OptionList. Reading starts from a new model, so optionList begins as
 * the empty OptionList from the field initializer and is replaced only when its key is present.
 * Writing leaves out name, value and optionList when they are null. It always writes the int
 * fields and hideRightArrow, even though hideRightArrow lacks @Expose.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;
import com.pelvara.lib.sdk.convert.Convert;

import java.io.IOException;

/**
 * TypeAdapter implementation for {@link CrmCustomFieldModel}
 *
 */
@WbgGsonGenerated
public class CrmCustomFieldModelTypeAdapter extends TypeAdapter<CrmCustomFieldModel> {

    /**
     * Resolved once in the constructor from the given Gson, so nested options follow that
     * instance's configuration.
     */
    private final TypeAdapter<com.pelvara.app.oa.crm.model.CrmCustomFieldModel.OptionList> optionListAdapter;

    public CrmCustomFieldModelTypeAdapter(final Gson gson, final TypeToken<CrmCustomFieldModel> typeToken) {
        this.optionListAdapter = gson.getAdapter(TypeToken.get(com.pelvara.app.oa.crm.model.CrmCustomFieldModel.OptionList.class));
    }

    @Override
    @SuppressWarnings("all")
    public CrmCustomFieldModel read(final JsonReader jsonReader) throws IOException {
        // A top-level JSON null becomes a null model, and the token is consumed so the reader
        // stays in position.
        if (jsonReader.peek() == JsonToken.NULL)  {
            jsonReader.nextNull();
            return null;
        }

        final CrmCustomFieldModel object = new CrmCustomFieldModel();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            final String name = jsonReader.nextName();
            switch (name) {
                case "id":
                    // Numbers go through nextLong and a cast to int. Fractional input such as 3.5
                    // makes nextLong throw, and values beyond int range wrap.
                    object.id = (int) jsonReader.nextLong();
                    break;
                case "type":
                    object.type = (int) jsonReader.nextLong();
                    break;
                case "name":
                    // nextString accepts a JSON number and keeps its text, and a JSON null here
                    // leaves the field null.
                    object.name = Convert.nextStringOrNull(jsonReader);
                    break;
                case "value":
                    object.value = Convert.nextStringOrNull(jsonReader);
                    break;
                case "orderIndex":
                    object.orderIndex = (int) jsonReader.nextLong();
                    break;
                case "required":
                    object.required = (int) jsonReader.nextLong();
                    break;
                case "optionList":
                    // Replaces the initializer's empty OptionList with whatever the delegate
                    // returns for this value.
                    object.optionList = optionListAdapter.read(jsonReader);
                    break;
                case "hideRightArrow":
                    object.hideRightArrow = jsonReader.nextBoolean();
                    break;
                default:
                    // Other keys are skipped whole, so unknown nested values do not break the
                    // loop.
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return object;
    }

    @Override
    public void write(final JsonWriter jsonWriter, final CrmCustomFieldModel object) throws IOException {
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }

        jsonWriter.beginObject();
        jsonWriter.name("id");
        jsonWriter.value(object.id);
        jsonWriter.name("type");
        jsonWriter.value(object.type);
        if (object.name != null) {
            jsonWriter.name("name");
            jsonWriter.value(object.name);
        }
        if (object.value != null) {
            jsonWriter.name("value");
            jsonWriter.value(object.value);
        }
        jsonWriter.name("orderIndex");
        jsonWriter.value(object.orderIndex);
        jsonWriter.name("required");
        jsonWriter.value(object.required);
        // When optionList is null the key is left out, so reading that output back gives an empty
        // OptionList, not null.
        if (object.optionList != null) {
            jsonWriter.name("optionList");
            optionListAdapter.write(jsonWriter, object.optionList);
        }
        jsonWriter.name("hideRightArrow");
        jsonWriter.value(object.hideRightArrow);
        jsonWriter.endObject();
    }

}
