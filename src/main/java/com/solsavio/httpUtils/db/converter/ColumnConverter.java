package com.solsavio.httpUtils.db.converter;

import android.database.Cursor;

import com.solsavio.httpUtils.db.sqlite.ColumnDbType;

/**
 * 数据库列与字段值之间的转换器
 * @param <T> 字段类型
 */
public interface ColumnConverter<T> {

    /**
     * 从查询结果读取字段值
     */
    T getFieldValue(Cursor cursor, int index);

    /**
     * 字段值转成写入数据库的值
     */
    Object fieldValue2DbValue(T fieldValue);

    /**
     * 列的数据库类型
     */
    ColumnDbType getColumnDbType();
}
