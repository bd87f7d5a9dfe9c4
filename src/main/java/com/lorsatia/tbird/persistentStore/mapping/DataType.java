/*
 * Column kinds for mapped fields; UNKNOWN marks a type not yet resolved.
 */
package com.lorsatia.tbird.persistentStore.mapping;

public enum DataType {
    VARCHAR,
    TEXT,
    BOOLEAN,
    DATETIME,
    DATE_LONG,
    INTEGER,
    LONG,
    FLOAT,
    UNKNOWN
}
