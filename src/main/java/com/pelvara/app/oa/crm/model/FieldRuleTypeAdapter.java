/*
 * Converts FieldRule to and from a JSON object. The options list goes through a delegate DictItem
 * list adapter that the constructor fetches once from Gson. field and fieldName are strings, and
 * hidden and required are read as numbers and narrowed to int. On write, null strings and a null
 * options list are left out, while required and hidden are always written.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class FieldRuleTypeAdapter extends TypeAdapter<FieldRule> {

    private final TypeAdapter<List<DictItem>> dictItemListAdapter;

    public FieldRuleTypeAdapter(Gson gson, TypeToken<FieldRule> type) {
        // Builds the List<DictItem> type so that Gson returns an adapter that knows the element
        // type.
        dictItemListAdapter = (TypeAdapter<List<DictItem>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, DictItem.class)));
    }

    @Override
    public FieldRule read(JsonReader reader) throws IOException {
        // A JSON null gives a null FieldRule.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        FieldRule res = new FieldRule();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "options":
                    res.options = dictItemListAdapter.read(reader);
                    break;
                case "field":
                    // nextString also accepts a JSON number and returns its text, but it throws on
                    // a JSON null.
                    res.field = reader.nextString();
                    break;
                case "fieldName":
                    res.fieldName = reader.nextString();
                    break;
                case "hidden":
                    // Narrowed from long, so a value outside int range wraps instead of failing.
                    res.hidden = (int) reader.nextLong();
                    break;
                case "required":
                    res.required = (int) reader.nextLong();
                    break;
                default:
                    // Unknown keys are skipped, so extra server fields are ignored.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return res;
    }

    @Override
    public void write(JsonWriter writer, FieldRule value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        if (value.field != null) {
            writer.name("field");
            writer.value(value.field);
        }
        if (value.fieldName != null) {
            writer.name("fieldName");
            writer.value(value.fieldName);
        }
        // These two are always present in the output, with 0 when unset.
        writer.name("required");
        writer.value(value.required);
        writer.name("hidden");
        writer.value(value.hidden);
        if (value.options != null) {
            writer.name("options");
            dictItemListAdapter.write(writer, value.options);
        }
        writer.endObject();
    }
}
