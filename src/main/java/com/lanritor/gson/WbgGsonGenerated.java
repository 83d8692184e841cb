package com.lanritor.gson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a generated TypeAdapter of a {@link JsonSerializable} model. Such an adapter has a public
 * (Gson, TypeToken) constructor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WbgGsonGenerated {
}
