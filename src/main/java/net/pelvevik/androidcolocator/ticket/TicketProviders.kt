/*
 * Chooses the ticket source and triggers ticket refreshes. getProvider maps the fixed provider
 * type to a Showclix provider built from the context. refreshTickets does nothing without a
 * logged-in session. Otherwise it posts the refresh to the main looper, so the refresh runs after
 * the call returns.
 */
package net.pelvevik.androidcolocator.ticket

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.allevan.android.goevent.goframework.manager.SessionManager
import com.allevan.android.goevent.goframework.provider.TicketProvider
import com.allevan.android.goevent.goframework.showclix.ShowclixTicketProvider

internal object TicketProviders {
    private val providerType = ProviderType.Showclix
    private fun refreshProvider(provider: ShowclixTicketProvider?) {
        provider?.refreshTickets()
    }

    fun getProvider(context: Context): TicketProvider {
        // The when is exhaustive over ProviderType, so each new enum value needs its own branch
        // here.
        return when (providerType) {
            ProviderType.Showclix -> ShowclixTicketProvider.from(context)
        }
    }

    fun refreshTickets(context: Context) {
        if (SessionManager.getInstance(context).isLoggedIn()) {
            // The safe cast yields null for any other provider type, and refreshProvider then does
            // nothing.
            val provider = getProvider(context) as? ShowclixTicketProvider
            // The refresh runs on the main thread
            val handler = Handler(Looper.getMainLooper())
            handler.post { refreshProvider(provider) }
        }
    }

    internal enum class ProviderType {
        Showclix
    }
}
