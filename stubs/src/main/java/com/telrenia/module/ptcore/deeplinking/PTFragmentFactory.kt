// Stand-in for the events-platform SDK's deeplink types (the SDK is not served).
package com.telrenia.module.ptcore.deeplinking

import android.net.Uri
import com.telrenia.module.ptcore.base.PTBaseFragment

class PTDeeplinkMapping(val deeplink: String)

/** Builds a module's fragment for the deeplinks whose path it matches. */
abstract class PTFragmentFactory(path: String) {
    val pathSegments: List<String> = path.split('/').filter { it.isNotEmpty() }

    abstract fun canHandle(deeplink: Uri): Boolean
    abstract fun getFragment(deeplink: Uri): PTBaseFragment
}
