/*
 * Plugs the venues category into the shared discover screen: it supplies venue-specific config
 * keys for the header and the image widths, and creates a VenuesDiscoverPresenter that reports
 * loaded items back to this fragment as its listener.
 */
package com.allevan.android.goevent.modules.base.discover

import com.allevan.android.goevent.goframework.manager.ConfigManager2
import com.allevan.android.goevent.goframework.provider.CursorLoaderBase

class VenuesDiscoverFragment : DiscoverFragment(), CursorLoaderBase.LoaderListener {

    override fun getDiscoverCategory(): DiscoverFragment.DiscoverCategory = DiscoverFragment.DiscoverCategory.Venues

    override fun getHeaderLinkKey(): String = "discover_header_venues_link"

    override fun getHeaderVisibleKey(): String = "discover_header_venues_visible"

    override fun useWideImages(): Boolean = ConfigManager2.getInstance(context).getBoolean("discover_use_wide_images_venue")

    override fun useWideHeadlinerImages(): Boolean = ConfigManager2.getInstance(context).getBoolean("discover_use_wide_headliner_images_venue")

    override fun createLoader(): DiscoverProvider {
        // activity!! throws if the fragment is not attached, so this must only run while it is
        // attached.
        return VenuesDiscoverPresenter(activity!!, this)
    }
}
