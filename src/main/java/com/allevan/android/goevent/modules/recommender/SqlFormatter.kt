package com.allevan.android.goevent.modules.recommender

/**
 * Lists of ids for the IN (...) of the recommender's queries.
 */
object SqlFormatter {

    fun joinIds(ids: Collection<String>): String = ids.joinToString(",")
}
