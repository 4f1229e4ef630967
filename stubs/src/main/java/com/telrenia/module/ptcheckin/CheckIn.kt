// Stand-in for the events-platform SDK's check-in module (the SDK is not served): host, deeplink factory, API,
// template loader and model.
package com.telrenia.module.ptcheckin

import android.os.Bundle
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.deeplinking.PTConfigFragmentFactory

/** A screen showing the check-in, closed when it is dismissed or finished. */
interface CheckInHost {
    fun dismiss()
    fun finish()
}

/** Opens the check-in module for deeplinks ending in "checkin"; the query may add dur (ms). */
class CheckinFragmentFactory(private val tap2Dismiss: Boolean, private val fetcher: IJsonConfigFetcher?) :
    PTConfigFragmentFactory("checkin", "platformModuleId") {

    override fun getFragment(eventId: String, moduleConfigId: String, moduleId: String?, params: Map<String, String>): PTBaseFragment =
        PTCheckInFragment().apply {
            arguments = Bundle().apply {
                putString("module_id", moduleId)
                putLong("dur", params["dur"]?.toLongOrNull() ?: 0)
                putBoolean("tap2Dismiss", tap2Dismiss)
                putParcelable("TEMPLATE_FETCHER", fetcher)
            }
        }
}
