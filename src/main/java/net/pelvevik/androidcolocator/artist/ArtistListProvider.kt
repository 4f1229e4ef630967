/*
 * Supplies the artist list to the shared cursor loader base: its SQL, loader id, default object
 * type and ad settings. The request keeps the ##TAG_FILTER## and ##SORT_ORDER## placeholders in
 * place for the base class.
 */
package net.pelvevik.androidcolocator.artist

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.provider.CursorLoaderBase
import net.pelvevik.androidcolocator.ads.Ad
import net.pelvevik.androidcolocator.ads.AdsHelper
import net.pelvevik.androidcolocator.content.ContentKinds

class ArtistListProvider(activity: FragmentActivity, listener: CursorLoaderBase.LoaderListener) : CursorLoaderBase(activity, listener) {
    fun getContentKind() = ContentKinds.ContentKind.Artists

    override fun getDefaultObjectType(): Int {
        // Matches the literal 2 that the request selects as ObjectType.
        return 2
    }

    override fun getLoaderId(): Int {
        return 1
    }

    override fun getAdsInterval(context: Context): Int {
        // ads position setting for the artist list
        return ConfigManager.getInstance(context).getString(501503).toIntOrNull() ?: 1
    }

    override fun isAdsEnabled(context: Context): Boolean {
        return AdsHelper.isEnabled(context, Ad.Place.Artists)
    }

    override fun getRequest(): String {
        // TitleOrder drops "the " after lowercasing, so "The Band" sorts as "band".
        return "SELECT Artists._id AS Id, Artists.title AS Title, Artists.subtitle AS Subtitle, 2 AS ObjectType, Artists.photo_suffix AS PhotoSuffix, Artists.sort_order AS SortOrder, Artists.tags AS Tags, CASE WHEN LOWER(Artists.title) LIKE 'the %%' THEN REPLACE(LOWER(Artists.title), 'the ', '') ELSE LOWER(Artists.title) END AS TitleOrder FROM Artists ##TAG_FILTER## ORDER BY ##SORT_ORDER##"
    }
}
