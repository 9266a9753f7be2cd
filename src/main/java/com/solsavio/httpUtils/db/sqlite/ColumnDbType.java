/*
 * The SQLite types a ColumnConverter can name for its column.
 */
package com.solsavio.httpUtils.db.sqlite;

/**
 * SQLite 列类型
 */
public enum ColumnDbType {
    INTEGER, REAL, TEXT, BLOB
}
