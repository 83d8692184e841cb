package com.bin.david.form.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for SmartColumn of the SmartTable library, which no registry serves: marks a field as a table column.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SmartColumn {
    int id() default 0;

    String name() default "";

    ColumnType type() default ColumnType.Own;

    boolean autoCount() default false;
}
