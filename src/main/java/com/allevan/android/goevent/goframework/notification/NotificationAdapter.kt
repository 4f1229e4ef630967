package com.allevan.android.goevent.goframework.notification

import com.allevan.android.goevent.goframework.notification.model.notification.NotificationItem
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Writes a notification with the name of its class, so that a stored one is read back as the
 * kind it was; the fields go through the given Gson.
 */
class NotificationAdapter(private val gson: Gson) : JsonSerializer<NotificationItem>, JsonDeserializer<NotificationItem> {

    override fun serialize(src: NotificationItem, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val json = gson.toJsonTree(src, src.javaClass).asJsonObject
        json.addProperty(CLASS_KEY, src.javaClass.name)
        return json
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): NotificationItem {
        val className = json.asJsonObject.get(CLASS_KEY)?.asString
            ?: throw JsonParseException("Notification without its class")
        val type = try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            throw JsonParseException("Unknown notification class $className", e)
        }
        if (!NotificationItem::class.java.isAssignableFrom(type)) {
            throw JsonParseException("$className is not a notification")
        }
        return gson.fromJson(json, type) as NotificationItem
    }

    companion object {
        private const val CLASS_KEY = "class"
    }
}
