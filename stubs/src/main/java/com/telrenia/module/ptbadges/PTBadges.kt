// Stand-in for the events-platform SDK's badges module (the SDK is not served): the badge screen shows the badge that
// the platform holds, read through PTApi, and the preload loads its image ahead; the badge's config is not read.
package com.telrenia.module.ptbadges

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.api.PTApi
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.deeplinking.PTConfigFragmentFactory
import com.telrenia.module.ptcore.media.PTMediaTarget
import com.telrenia.module.ptcore.models.PTImage
import com.telrenia.module.ptcore.models.PTMedia
import com.telrenia.module.ptcore.preload.PTPreload
import com.telrenia.module.ptcore.withParams

class PTBadge(val name: String?, val description: String?, val image: String?)

/** badges/<badgeId>: {"name", "description", "image"} (image a URL or "#RRGGBB"). */
suspend fun PTApi.getBadge(badgeId: String): PTBadge = Gson().fromJson(get("badges/$badgeId"), PTBadge::class.java)

/** The badge's image, name and description. */
class PTBadgesFragment : PTBaseFragment() {
    private lateinit var image: ImageView
    private lateinit var name: TextView
    private lateinit var description: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            image = ImageView(context).also { addView(it) }
            name = TextView(context).also { addView(it) }
            description = TextView(context).also { addView(it) }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onUI({ core.getApiForEvent().getBadge(requireArguments().getString("badgeId")!!) }, { badge ->
            PTImage.parse(badge.image)?.let { ml().load(it, PTMediaTarget.Into(image)).asDrawable() }
            name.text = badge.name
            description.text = badge.description
        })
    }
}

fun PTHub.badgeFragment(badgeId: String, configFetcher: IJsonConfigFetcher?): PTBaseFragment =
    PTBadgesFragment().withParams("badgeId" to badgeId, "TEMPLATE_FETCHER" to configFetcher)

/** Opens the badge of the query's badgeId, for deeplinks ending in "badge". */
class PTBadgesFactory : PTConfigFragmentFactory("badge", "badgeId") {
    override fun getFragment(eventId: String, moduleConfigId: String, moduleId: String?, params: Map<String, String>): PTBaseFragment =
        PTCore.hub().badgeFragment(params.getValue("badgeId"), null)
}

class PTBadgesPreload(private val badgeId: String, private val configFetcher: IJsonConfigFetcher? = null) : PTPreload {
    override suspend fun run() {
        PTImage.parse(PTCore.core.getApiForEvent().getBadge(badgeId).image)
            ?.let { PTCore.core.mediaLoader().preload(PTMedia(img = it)) }
    }
}
