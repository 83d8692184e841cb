/*
 * Converts KaoqinSpan to and from JSON for Gson without reflection over its fields. The
 * constructor resolves the adapters for the Long field and the three list fields from the given
 * Gson, and write and read hand those values to them. Scalars go straight through the JsonWriter
 * and JsonReader. Writing leaves out any null field, and reading fills only the keys it knows.
 */
package com.pelvara.app.oa.attendance.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

public class KaoqinSpanTypeAdapter extends TypeAdapter<KaoqinSpan> {

    /**
     * Resolved once in the constructor so each read or write reuses the same Gson adapters instead
     * of looking them up again.
     */
    private final TypeAdapter<Long> longAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<List<AttendanceTimeInfo>> timeInfoListAdapter;
    private final TypeAdapter<List<KaoqinSpan.KaoQinPlace>> placeListAdapter;

    public KaoqinSpanTypeAdapter(Gson gson, TypeToken<KaoqinSpan> type) {
        this.longAdapter = gson.getAdapter(TypeToken.get(Long.class));
        // Builds the runtime type List<String> with no owner type so Gson returns its collection
        // adapter; the cast is unchecked but matches the type requested.
        this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class,String.class)));
        this.timeInfoListAdapter = (TypeAdapter<List<AttendanceTimeInfo>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class,AttendanceTimeInfo.class)));
        this.placeListAdapter = (TypeAdapter<List<KaoqinSpan.KaoQinPlace>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class,KaoqinSpan.KaoQinPlace.class)));

    }

    @Override
    public void write(JsonWriter out, KaoqinSpan value) throws IOException {
        // A null span becomes a JSON null, which read turns back into null.
        if (value == null) {
            out.nullValue();
            return;
        }

        // Null fields are omitted rather than written as null; a span with only code set to "x" is
        // written as {"code":"x"}.
        out.beginObject();
        if (value.last_punch != null) {
            out.name("last_punch");
            // last_punch goes through the Long adapter, while the Double and String fields below
            // are written directly with out.value.
            longAdapter.write(out, value.last_punch);
        }
        if (value.latitude != null) {
            out.name("latitude");
            out.value(value.latitude);
        }
        if (value.longitude != null) {
            out.name("longitude");
            out.value(value.longitude);
        }
        if (value.allow_distance != null) {
            out.name("allow_distance");
            out.value(value.allow_distance);
        }
        if (value.code != null) {
            out.name("code");
            out.value(value.code);
        }
        if (value.role != null) {
            out.name("role");
            out.value(value.role);
        }
        if (value.wifi_or_gps != null) {
            out.name("wifi_or_gps");
            out.value(value.wifi_or_gps);
        }
        if (value.time_info != null) {
            out.name("time_info");
            timeInfoListAdapter.write(out, value.time_info);
        }

        if (value.wifi_mac_list != null) {
            out.name("wifi_mac_list");
            stringListAdapter.write(out, value.wifi_mac_list);
        }
        if (value.site_list != null) {
            out.name("site_list");
            placeListAdapter.write(out, value.site_list);

        }
        out.endObject();
    }


    @Override
    public KaoqinSpan read(JsonReader in) throws IOException {
        // A JSON null in place of the object yields null without entering the object.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Any field whose key is absent from the JSON stays null on the new span.
        KaoqinSpan span = new KaoqinSpan();
        in.beginObject();
        while (in.hasNext()) {
            switch (in.nextName()) {

                case "last_punch":
                    // The scalar cases read with nextLong, nextDouble and nextString, which throw
                    // if the JSON value is null, whereas the list cases go through their Gson
                    // adapters.
                    span.last_punch = in.nextLong();
                    break;
                case "latitude":
                    span.latitude = in.nextDouble();
                    break;
                case "longitude":
                    span.longitude = in.nextDouble();
                    break;
                case "allow_distance":
                    span.allow_distance = in.nextDouble();
                    break;
                case "code":
                    span.code = in.nextString();
                    break;
                case "role":
                    span.role = in.nextString();
                    break;
                case "wifi_or_gps":
                    span.wifi_or_gps = in.nextString();
                    break;
                case "time_info":
                    span.time_info = timeInfoListAdapter.read(in);
                    break;
                case "wifi_mac_list":
                    span.wifi_mac_list = stringListAdapter.read(in);
                    break;
                case "site_list":
                    span.site_list = placeListAdapter.read(in);
                    break;
                default:
                    // Unknown keys are skipped whole, nested values included, so extra fields in
                    // the JSON do not stop parsing.
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return span;
    }
}
