package com.allevan.android.goevent.goframework.authentication.provider

import android.content.SharedPreferences
import org.json.JSONObject

/**
 * The sign-in services' tokens, one per service, kept as a JSON object in the preferences given.
 */
object AuthenticationTokenBag {

    enum class TokenProviderKey {
        Showclix
    }

    // PreferenceKeys.tokenBagKey() without the project suffix
    private const val TOKEN_BAG_KEY = "token_bag"

    @JvmStatic
    fun depositToken(token: String, key: TokenProviderKey, preferences: SharedPreferences) {
        val bag = read(preferences)
        bag.put(key.name, token)
        preferences.edit().putString(TOKEN_BAG_KEY, bag.toString()).apply()
    }

    @JvmStatic
    fun getToken(key: TokenProviderKey, preferences: SharedPreferences): String? =
        read(preferences).optString(key.name).takeIf { it.isNotEmpty() }

    @JvmStatic
    fun removeToken(key: TokenProviderKey, preferences: SharedPreferences) {
        val bag = read(preferences)
        bag.remove(key.name)
        preferences.edit().putString(TOKEN_BAG_KEY, bag.toString()).apply()
    }

    private fun read(preferences: SharedPreferences): JSONObject =
        JSONObject(preferences.getString(TOKEN_BAG_KEY, null) ?: "{}")
}
