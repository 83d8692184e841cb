/*
 * Maps CustomerDetailModel to and from JSON. Scalars are handled directly, and the nested poiData,
 * ownerInfo and operations values go to delegate adapters taken from the given Gson. Read fills
 * any of nine known keys in whatever order they appear and skips the rest. Write always emits the
 * ids, jointCount and customerScore, and adds name, operations, ownerInfo and poiData only when
 * they are non-null. Every key that write emits is also handled by read.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;
import com.pelvara.lib.sdk.convert.Convert;

import java.io.IOException;
import java.util.List;

/**
 * TypeAdapter implementation for {@link CustomerDetailModel}
 *
 */
@WbgGsonGenerated
public class CustomerDetailModelTypeAdapter extends TypeAdapter<CustomerDetailModel> {

    private final TypeAdapter<List<java.lang.String>> stringListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<PoiData> poiDataAdapter;
    private final TypeAdapter<java.lang.Long> longAdapter;

    public CustomerDetailModelTypeAdapter(final Gson gson, final TypeToken<CustomerDetailModel> typeToken) {
        // Built for the parameterized type List<String> with Gson's type helper, so elements are
        // handled as strings. The cast is unchecked because the token is created from a raw Type.
        this.stringListAdapter = (TypeAdapter<List<java.lang.String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, java.lang.String.class)));
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        this.poiDataAdapter = gson.getAdapter(TypeToken.get(PoiData.class));
        this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    @SuppressWarnings("all")
    public CustomerDetailModel read(final JsonReader jsonReader) throws IOException {
        // A top-level JSON null becomes a null model and the token is consumed.
        if (jsonReader.peek() == JsonToken.NULL)  {
            jsonReader.nextNull();
            return null;
        }

        final CustomerDetailModel object = new CustomerDetailModel();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            final String name = jsonReader.nextName();
            switch (name) {
                case "customerScore":
                    // Parsed as a double and narrowed to float, so digits past about seven
                    // significant places are lost; 0.123456789 is stored as roughly 0.12345679.
                    object.customerScore = (float) jsonReader.nextDouble();
                    break;
                case "poiData":
                    object.poiData = poiDataAdapter.read(jsonReader);
                    break;
                case "operations":
                    object.operations = stringListAdapter.read(jsonReader);
                    break;
                case "jointCount":
                    // Narrowed from long to int, so values beyond int range wrap and fractional
                    // input throws in nextLong.
                    object.jointCount = (int) jsonReader.nextLong();
                    break;
                case "id":
                    object.id = jsonReader.nextLong();
                    break;
                case "name":
                    object.name = Convert.nextStringOrNull(jsonReader);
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
    public void write(final JsonWriter jsonWriter, final CustomerDetailModel object) throws IOException {
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }

        jsonWriter.beginObject();
        jsonWriter.name("id");
        // The long delegate follows the Gson instance's long handling, while read uses nextLong,
        // which accepts both numbers and numeric strings.
        longAdapter.write(jsonWriter, object.id);
        if (object.name != null) {
            jsonWriter.name("name");
            jsonWriter.value(object.name);
        }
        jsonWriter.name("owner");
        longAdapter.write(jsonWriter, object.owner);
        jsonWriter.name("jointCount");
        jsonWriter.value(object.jointCount);
        if (object.operations != null) {
            jsonWriter.name("operations");
            stringListAdapter.write(jsonWriter, object.operations);
        }
        if (object.ownerInfo != null) {
            jsonWriter.name("ownerInfo");
            userMetaAdapter.write(jsonWriter, object.ownerInfo);
        }
        // Null nested values are left out, and read assigns only on a present key, so they keep
        // the freshly constructed model's value when read back.
        if (object.poiData != null) {
            jsonWriter.name("poiData");
            poiDataAdapter.write(jsonWriter, object.poiData);
        }
        jsonWriter.name("openseaId");
        longAdapter.write(jsonWriter, object.openseaId);
        // customerScore holds a float, so a value that has passed through read matches the
        // original input only to float precision.
        jsonWriter.name("customerScore");
        jsonWriter.value(object.customerScore);
        jsonWriter.endObject();
    }

}
