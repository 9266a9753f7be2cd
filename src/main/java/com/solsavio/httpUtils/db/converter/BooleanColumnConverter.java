/*
 * Maps Boolean fields to SQLite INTEGER columns: true is written as 1, false as 0 and null as
 * NULL; on read NULL gives null and only 1 gives true, so 2 reads as false.
 */
package com.solsavio.httpUtils.db.converter;

import android.database.Cursor;

import com.solsavio.httpUtils.db.sqlite.ColumnDbType;

public class BooleanColumnConverter implements ColumnConverter<Boolean> {
    @Override
    public Boolean getFieldValue(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getInt(index) == 1;
    }

    @Override
    public Object fieldValue2DbValue(Boolean fieldValue) {
        return fieldValue == null ? null : (fieldValue ? 1 : 0);
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
