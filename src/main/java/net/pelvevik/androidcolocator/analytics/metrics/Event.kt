package net.pelvevik.androidcolocator.analytics.metrics

import net.pelvevik.androidcolocator.metrics.ViewMetric

/**
 * A user action recorded as a metric; the name is the action, the params its string values.
 */
class Event(
    val type: ViewMetric.Type,
    val name: String,
    val params: HashMap<String, String>
) {
    companion object {
        @JvmStatic
        fun favoriteAdded(title: String, id: String, contentType: String?): Event {
            val params = hashMapOf("item_name" to title, "item_id" to id)
            if (contentType != null) {
                params["content_type"] = contentType
            }
            return Event(ViewMetric.Type.Favorites, "user_favorites_add", params)
        }

        @JvmStatic
        fun favoriteRemoved(title: String, id: String): Event =
            Event(ViewMetric.Type.Favorites, "user_favorites_remove", hashMapOf("item_name" to title, "item_id" to id))
    }
}
