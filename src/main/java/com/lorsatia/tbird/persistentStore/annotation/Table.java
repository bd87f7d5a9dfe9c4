/*
 * Runtime-visible class annotation naming the database table an entity class is stored in; the
 * name defaults to an empty string.
 */
package com.lorsatia.tbird.persistentStore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.TYPE)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Table {
    String name() default "";
}
