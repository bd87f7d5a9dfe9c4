package com.lorsatia.tbird.persistentStore.mapping;

import java.lang.reflect.Field;

/**
 * Stores field information of a table
 */
public final class FieldMapping {
    public Field field;
    public String columnName;
    public DataType dataType;
    public boolean nullable;
    // false when the value is neither read from a cursor nor written to ContentValues
    public boolean autoMapped;
    public boolean primaryKey;

    /**
     * The type starts as UNKNOWN. TableMapping then sets dataType, nullable, autoMapped and
     * primaryKey directly.
     */
    public FieldMapping(Field f, String columnName) {
        this(f, columnName, DataType.UNKNOWN);
    }

    private FieldMapping(Field f, String columnName, DataType dataType) {
        field = f;
        this.columnName = columnName;
        this.dataType = dataType;
    }
}
