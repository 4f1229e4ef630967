package net.pelvevik.androidcolocator.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Runs a query that takes no arguments.
 */
fun SQLiteDatabase.rawQuery(sql: String): Cursor? = rawQuery(sql, null)

/**
 * The named column of the current row; null when the cursor has no such column.
 */
fun Cursor.readString(column: String): String? {
    val index = getColumnIndex(column)
    return if (index >= 0) getString(index) else null
}
