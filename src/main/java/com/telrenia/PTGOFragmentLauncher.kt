/*
 * Builds the navigation target that opens PTGOFragment, storing feature and params under the
 * "feature" and "params" keys that its onCreate reads.
 */
@file:JvmName("PTGOFragmentLauncher")

package com.telrenia

import androidx.core.os.bundleOf
import net.pelvevik.androidcolocator.navigation.ActivityLauncher

fun buildLaunchInfo(feature: String, params: List<String>): ActivityLauncher.NavigationTarget {
    return ActivityLauncher.NavigationTarget(
        PTGOFragment::class.java,
        bundleOf(
            "feature" to feature,
            "params" to params
        )
    )
}
