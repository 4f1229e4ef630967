/*
 * Maps connectivity status to a boolean, where every status other than NOT_CONNECTED counts as
 * connected, for the publisher's connectivity watch.
 */
package net.pelvevik.androidcolocator.errorreporting

import com.welredor.android.network.NetworkConnectivityProvider
import io.reactivex.functions.Function

internal object IsConnectedMapper : Function<NetworkConnectivityProvider.Status, Boolean> {
    override fun apply(state: NetworkConnectivityProvider.Status): Boolean {
        return state != NetworkConnectivityProvider.Status.NOT_CONNECTED
    }
}
