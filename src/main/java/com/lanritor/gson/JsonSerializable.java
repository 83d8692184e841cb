package com.lanritor.gson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model that Gson reads and writes through its generated adapter, the class named after
 * the model's binary name plus "TypeAdapter" (Foo -> FooTypeAdapter, Foo.Bar -> Foo$BarTypeAdapter).
 * WbgTypeAdapterFactory looks the adapter up at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonSerializable {
}
