/*
 * Identifies one favorited object by its id and type code. Gson reads it from the JSON keys
 * object_id and object_type, and value equality lets instances be compared inside Friend's
 * favorites list.
 */
package net.pelvevik.androidcolocator.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Favorite(@field:SerializedName("object_id")
               val objectId: Int,

               @field:SerializedName("object_type")
               val objectType: Int) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Favorite) return false
        return (objectId == other.objectId) && (objectType == other.objectType)
    }

    /**
     * For example, objectId 5 and objectType 2 give 31*5+2 = 157. Pairs such as (0,31) and (1,0)
     * share a hash, and equals still tells them apart.
     */
    override fun hashCode(): Int = 31 * objectId + objectType

    override fun toString(): String = "Favorite(objectId=$objectId, objectType=$objectType)"
}
