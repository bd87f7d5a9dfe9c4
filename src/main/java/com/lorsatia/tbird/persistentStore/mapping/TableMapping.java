/*
 * Reads a class's @Table and @Column annotations once, in the constructor, and builds one field
 * mapping per annotated field. The other methods only read that mapping list and the table name:
 * they build an SQL CREATE TABLE statement, list column names, copy a Cursor row into an object,
 * and turn an object into ContentValues. Fields marked as foreign keys or given an explicit type
 * are not auto-mapped. They still appear in the table definition and the column names, but reading
 * and writing skip them. The primary key is read from cursors but left out of ContentValues.
 */
package com.lorsatia.tbird.persistentStore.mapping;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the mapping to a table.
 * Used to create tables using mapping definitions and to read and write objects correctly
 */
public final class TableMapping<T> {
    protected final Class<T> entityClass;
    private String tableName;
    private FieldMapping[] columns;

    public TableMapping(Class<T> cls) {
        entityClass = cls;

        if (entityClass.isAnnotationPresent(Table.class)) {
            tableName = entityClass.getAnnotation(Table.class).name();
        }

        List<FieldMapping> columnList = new ArrayList<FieldMapping>();
        for (Field f : entityClass.getDeclaredFields()) {
            Column c;
            if ((c = f.isAnnotationPresent(Column.class) ? f.getAnnotation(Column.class) : null) != null) {
                // Lets private fields be read and written through the Field get/set calls used
                // later.
                f.setAccessible(true);

                FieldMapping mapping = new FieldMapping(f, c.name());
                mapping.nullable = c.nullable();
                mapping.autoMapped = true;
                mapping.primaryKey = c.primaryKey();
                // Type choice runs in this order: primary key gives INTEGER; a foreign key gives
                // INTEGER and is not auto-mapped; an explicit type() is used as given and is not
                // auto-mapped; otherwise the type is inferred from the Java field type. For
                // example, a plain long field becomes LONG and is auto-mapped. A field of another
                // type, such as double, keeps UNKNOWN, gets no SQL type and is skipped when
                // reading and writing.
                if (mapping.primaryKey) {
                    mapping.dataType = DataType.INTEGER;
                } else {
                    // Foreign-key columns are created as INTEGER, but readFromCursor and
                    // toContentValues leave them to the caller.
                    if (c.foreignKey()) {
                        mapping.autoMapped = false;
                        mapping.dataType = DataType.INTEGER;
                    } else {
                        // An explicit type such as TEXT or DATETIME also turns off auto-mapping.
                        if (c.type() != DataType.UNKNOWN) {
                            mapping.autoMapped = false;
                            mapping.dataType = c.type();
                        } else if (f.getType().equals(boolean.class)) {
                            mapping.dataType = DataType.BOOLEAN;
                        } else if (f.getType().equals(int.class)) {
                            mapping.dataType = DataType.INTEGER;
                        } else if (f.getType().equals(String.class)) {
                            mapping.dataType = DataType.VARCHAR;
                        } else if (f.getType().equals(long.class)) {
                            mapping.dataType = DataType.LONG;
                        } else if (f.getType().equals(float.class)) {
                            mapping.dataType = DataType.FLOAT;
                        }
                    }
                }
                columnList.add(mapping);
            }
        }

        columns = columnList.toArray(new FieldMapping[columnList.size()]);
    }

    /**
     * For table "tasks" with a non-nullable primary key "id" and a nullable boolean "done", this
     * gives "CREATE TABLE tasks (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, done TINYINT )".
     */
    public final String getCreateTableStatement() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("CREATE TABLE ").append(tableName).append(" (");
        boolean isFirstField = true;
        for (FieldMapping field : columns) {
            String fieldDef = "";

            // The primary key ignores dataType.
            if (field.primaryKey) {
                fieldDef = "INTEGER PRIMARY KEY AUTOINCREMENT";
            } else {
                switch (field.dataType) {
                    case INTEGER:
                        fieldDef = "INTEGER";
                        break;
                    case BOOLEAN:
                        fieldDef = "TINYINT";
                        break;
                    case VARCHAR:
                        fieldDef = "VARCHAR";
                        break;
                    case TEXT:
                        fieldDef = "TEXT";
                        break;
                    // All three time and long kinds are stored as 64-bit integers.
                    case DATETIME:
                    case DATE_LONG:
                    case LONG:
                        fieldDef = "BIGINT";
                        break;
                    case FLOAT:
                        fieldDef = "REAL";
                        break;
                }
            }

            // Added after the type, for the primary key too.
            if (!field.nullable) {
                fieldDef += " NOT NULL";
            }

            // Only the first column is written without a leading comma.
            if (isFirstField) {
                stringBuilder.append(field.columnName + " " + fieldDef);
                isFirstField = false;
            } else {
                stringBuilder.append(", " + field.columnName + " " + fieldDef);
            }
        }
        stringBuilder.append(" )");

        return stringBuilder.toString();
    }

    public final String[] getColumnNames() {
        String[] fieldNames = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            fieldNames[i] = columns[i].columnName;
        }

        return fieldNames;
    }

    /**
     * Only auto-mapped fields are set. A null cell leaves the field's current value unchanged.
     * With needsTableKey, columns are looked up as tableName_column, for example "tasks_done".
     */
    public final void readFromCursor(T obj, Cursor cursor, boolean needsTableKey) {
        try {
            for (FieldMapping field : columns) {
                if (field.autoMapped) {
                    int colID = cursor.getColumnIndex((needsTableKey ? tableName + "_" : "") + field.columnName);
                    if (!cursor.isNull(colID)) {
                        switch (field.dataType) {
                            case INTEGER:
                                field.field.setInt(obj, cursor.getInt(colID));
                                break;
                            case BOOLEAN:
                                // Stored 1 reads as true; any other integer reads as false.
                                field.field.setBoolean(obj, cursor.getInt(colID) == 1);
                                break;
                            case VARCHAR:
                            case TEXT:
                                field.field.set(obj, cursor.getString(colID));
                                break;
                            case DATETIME:
                            case DATE_LONG:
                            case LONG:
                                field.field.setLong(obj, cursor.getLong(colID));
                                break;
                            case FLOAT:
                                field.field.setFloat(obj, cursor.getFloat(colID));
                                break;
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // Exceptions are only printed. The loop stops at the failing field, so later fields
            // keep their old values and the caller cannot tell.
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns only auto-mapped, non-key columns. The primary key is skipped so AUTOINCREMENT can
     * assign it on insert.
     */
    public final ContentValues toContentValues(T obj) {
        try {
            ContentValues contentValues = new ContentValues();
            for (FieldMapping field : columns) {
                if (field.autoMapped && !field.primaryKey) {
                    switch (field.dataType) {
                        case INTEGER:
                            contentValues.put(field.columnName, field.field.getInt(obj));
                            break;
                        case BOOLEAN:
                            contentValues.put(field.columnName, field.field.getBoolean(obj));
                            break;
                        case VARCHAR:
                        case TEXT:
                            contentValues.put(field.columnName, (String) field.field.get(obj));
                            break;
                        case DATETIME:
                        case DATE_LONG:
                        case LONG:
                            contentValues.put(field.columnName, field.field.getLong(obj));
                            break;
                        case FLOAT:
                            contentValues.put(field.columnName, field.field.getFloat(obj));
                            break;
                    }
                }
            }
            return contentValues;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // On an access failure the caller gets null instead of partial values.
            return null;
        }
    }
}
