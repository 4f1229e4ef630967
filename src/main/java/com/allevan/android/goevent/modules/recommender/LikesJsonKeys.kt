package com.allevan.android.goevent.modules.recommender

/**
 * The keys of the Facebook likes answer: {"data": [{"name": ...}, ...]}.
 */
object LikesJsonKeys {

    fun dataKey(): String = "data"

    fun nameKey(): String = "name"
}
