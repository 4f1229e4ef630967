package net.pelvevik.androidcolocator.database

import io.reactivex.Flowable
import java.util.Date
import net.pelvevik.androidcolocator.model.ErrorReport

/**
 * Reads and writes the stored error reports; ErrorDaoImpl holds the SQL.
 */
abstract class ErrorDao {

    abstract fun insert(error: ErrorReport): Long

    abstract fun unpublishedErrors(): Flowable<List<ErrorReport>>

    abstract fun countErrorsSince(time: Date): Flowable<Int>

    abstract fun markPublished(id: Long)

    abstract fun deleteOlderThan(time: Date)

    abstract fun clearErrors()
}
