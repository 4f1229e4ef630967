/*
 * Gson wrapper for the friends array and the share_favorites string, with value equality over both
 * fields.
 */
package net.pelvevik.androidcolocator.model

import com.google.gson.annotations.SerializedName

class FriendList {

    @SerializedName("friends")
    var friends: List<Friend>? = null

    @SerializedName("share_favorites")
    var shareFavorites: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FriendList) return false

        if (friends != other.friends) return false
        return shareFavorites == other.shareFavorites
    }

    /**
     * Throws NullPointerException when friends is null. A null shareFavorites contributes 0.
     */
    override fun hashCode(): Int {
        var result = friends!!.hashCode()
        result = 31 * result + shareFavorites.hashCode()
        return result
    }

    override fun toString(): String = "FriendList(friends=$friends, shareFavorites=$shareFavorites)"
}
