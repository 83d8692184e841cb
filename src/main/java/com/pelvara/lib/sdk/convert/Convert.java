package com.pelvara.lib.sdk.convert;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgTypeAdapterFactory;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * JSON conversion through one shared Gson that reads and writes the @JsonSerializable models with
 * their generated adapters. Parse failures return null instead of throwing.
 */
public class Convert {

    private static final Gson gson = createGson(new GsonBuilder());

    /**
     * Builds a Gson from the caller's builder with the generated model adapters registered. A Void
     * value, as in WbgResponse<Void>, is skipped and read as null.
     */
    public static Gson createGson(GsonBuilder builder) {
        return builder.registerTypeAdapterFactory(new WbgTypeAdapterFactory())
                .registerTypeAdapter(Void.class, new TypeAdapter<Void>() {
                    @Override
                    public void write(JsonWriter out, Void value) throws IOException {
                        out.nullValue();
                    }

                    @Override
                    public Void read(JsonReader in) throws IOException {
                        in.skipValue();
                        return null;
                    }
                }).create();
    }

    /**
     * Reads a string or number token as its text, and a JSON null as null.
     */
    public static String nextStringOrNull(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return in.nextString();
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException | IllegalStateException | ClassCastException e) {
            PelvaraLog.error("Convert", "fromJson " + clazz, e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException | ClassCastException e) {
            PelvaraLog.error("Convert", "fromJson " + type, e);
            return null;
        }
    }
}
