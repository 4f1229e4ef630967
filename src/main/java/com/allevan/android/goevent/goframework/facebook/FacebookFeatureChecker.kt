/*
 * Decides which Facebook-linked features are on, from session settings and one config flag, so
 * callers can ask whether any feature is on or whether fav sharing is the only one.
 */
package com.allevan.android.goevent.goframework.facebook

import android.content.Context
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.ConfigManager2
import com.allevan.android.goevent.goframework.manager.SessionManager

internal class FacebookFeatureChecker(val context: Context?) {

    enum class FacebookFeature(val keyId: Int) {
        FAV_SHARING(106906),
        MUSIC_RECOMMENDER(106907),
        WEB_SYNC(106909);

        /**
         * Looks up the feature's label in ConfigManager by its keyId.
         */
        fun text(context: Context): String = ConfigManager.getInstance(context).getString(keyId)

        /**
         * MUSIC_RECOMMENDER is always off; WEB_SYNC needs both the feature_fav_sync config flag
         * and the session's web sync setting.
         */
        fun isActive(context: Context): Boolean = when (this) {
            FAV_SHARING -> SessionManager.getInstance(context).isFavSharingEnabled()
            MUSIC_RECOMMENDER -> false
            WEB_SYNC -> if (ConfigManager2.getInstance(context).getBoolean("feature_fav_sync") &&
                    SessionManager.getInstance(context).isWebSyncEnabled()) true else false
        }
    }

    /**
     * Checks features in declaration order and stops at the first active one; it needs a non-null
     * context, since the !! throws otherwise.
     */
    internal fun hasActiveFeature() : Boolean {
        var anyActiveFeature = false

        for (feature in FacebookFeature.values()) {
            if (feature.isActive(context!!)) {
                anyActiveFeature = true
                break
            }
        }

        return anyActiveFeature
    }

    /**
     * Because MUSIC_RECOMMENDER is always false, this is true exactly when fav sharing is on and
     * web sync is off; for example, fav sharing on with the config flag on but session web sync
     * off gives true.
     */
    internal fun isFavSharingOnly() : Boolean {
        return if (FacebookFeature.FAV_SHARING.isActive(context!!)
                && !FacebookFeature.MUSIC_RECOMMENDER.isActive(context)
                && !FacebookFeature.WEB_SYNC.isActive(context)) true else false
    }
}
