package com.lanritor.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Constructor;

/**
 * Hands every {@link JsonSerializable} model to its generated {@link WbgGsonGenerated} adapter.
 * Types without the annotation, or whose adapter class is missing, return null so Gson falls back
 * to its reflective adapter.
 */
public class WbgTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();
        if (!raw.isAnnotationPresent(JsonSerializable.class)) {
            return null;
        }
        try {
            Class<?> adapterClass = Class.forName(raw.getName() + "TypeAdapter", true, raw.getClassLoader());
            if (!adapterClass.isAnnotationPresent(WbgGsonGenerated.class)) {
                return null;
            }
            Constructor<?> constructor = adapterClass.getConstructor(Gson.class, TypeToken.class);
            return (TypeAdapter<T>) constructor.newInstance(gson, type);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            throw new IllegalStateException("cannot create adapter for " + raw.getName(), e);
        }
    }
}
