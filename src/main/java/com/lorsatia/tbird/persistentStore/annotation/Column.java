/*
 * Runtime-visible field annotation that maps a field to a table column, giving the column name,
 * the stored data type, and flags for primary key, nullability and foreign key.
 */
package com.lorsatia.tbird.persistentStore.annotation;

import com.lorsatia.tbird.persistentStore.mapping.DataType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Column {
    String name() default "";

    DataType type() default DataType.UNKNOWN;

    boolean primaryKey() default false;

    boolean nullable() default true;

    boolean foreignKey() default false;
}
