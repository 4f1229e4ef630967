/*
 * Fetches the signed-in user's Showclix tickets from the network when a connection exists, and
 * otherwise from JSON cached in the "goevent" PreferenceStore. Each network success overwrites
 * that cache under "showlix_tickets". refreshTickets builds on loadTickets: it compares the
 * tickets' event names with a registry saved under "showlix_tickets_registry" and dispatches
 * UpdateTicketTypes when new names appear. All work runs in coroutines on Dispatchers.IO that
 * share one job, so every completion callback is invoked on a background thread rather than the
 * caller's.
 */
package com.allevan.android.goevent.goframework.showclix

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.allevan.android.goevent.gcframework.util.NetworkHelper
import com.allevan.android.goevent.goframework.authentication.provider.ShowclixAuthenticationProvider
import com.allevan.android.goevent.goframework.manager.SessionManager
import com.allevan.android.goevent.goframework.provider.TicketProvider
import com.allevan.android.goevent.goframework.showclix.api.ShowclixMapper
import com.allevan.android.goevent.goframework.showclix.api.ShowclixTicketResponse
import com.allevan.android.goevent.goframework.showclix.api.endpoint.ShowclixTicketsEndpoint
import com.allevan.android.goevent.modules.store.StoreManager
import com.allevan.android.goevent.modules.store.UpdateTicketTypes
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import net.pelvevik.androidcolocator.ticket.Ticket
import net.pelvevik.androidcolocator.common.ConsentProviderFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import java.io.IOException

class ShowclixTicketProvider private constructor(private val context: Context) : TicketProvider {

    /**
     * A SupervisorJob keeps one failed launch from cancelling the shared job, so later loads can
     * still start.
     */
    private var job = SupervisorJob()
    private val manager = SessionManager.getInstance(context)

    /**
     * Builds a fresh scope on each call, but every scope shares the same job.
     */
    private fun getScope(): CoroutineScope = CoroutineScope(job + Dispatchers.IO)

    /**
     * Loads saved tickets from disk.
     */
    private fun getLocalTickets(completion: (List<Ticket>) -> Unit) {
        getScope().launch {
            val tickets = mutableListOf<Ticket>()
            val preferences = PreferenceStore("goevent", context)
            // A missing key, a null string or a null Gson result each leave the list empty, so
            // completion receives an empty list rather than null.
            if (preferences.contains("showlix_tickets")) {
                val json = preferences.getString("showlix_tickets", null)
                if (json != null) {
                    val type = object : TypeToken<List<Ticket>>() {}.type
                    val result: List<Ticket>? = Gson().fromJson(json, type)
                    if (result != null) {
                        tickets.addAll(result)
                    }
                }
            }
            completion(tickets)
        }
    }

    /**
     * Loads network tickets from Showclix API.
     */
    private fun getShowclixAPITickets(completion: (List<Ticket>) -> Unit) {
        // The request is built on the caller's thread before the launch, so it uses the user id
        // and token current at call time.
        val request = ShowclixTicketsEndpoint(manager.getUserId(), manager.getAccessToken()).buildGetRequest()

        getScope().launch {
            val client = OkHttpClient()
            val response = try {
                client.newCall(request).execute()
            } catch (e: IOException) {
                completion(emptyList())
                return@launch
            }

            if (response.isSuccessful) {
                val json = response.body?.string()
                val ticketResponse = Gson().fromJson(json, ShowclixTicketResponse::class.java)
                val tickets = ShowclixMapper().mapShowclixTicketResponseToTicket(ticketResponse)
                // The cache is written before completion runs, so a later offline load returns
                // this same list.
                saveTickets(tickets)
                completion(tickets)
            } else {
                val sessionManager = SessionManager.getInstance(context)
                // A 401 ends the session only when the user signed in through Showclix. Under any
                // other authentication type, completion just receives an empty list.
                if (response.code == 401 && sessionManager.getAuthenticationType() == ShowclixAuthenticationProvider.type) {
                    sessionManager.logout()
                }
                completion(emptyList())
            }
        }
    }

    /**
     * Loads saved registry from disk.
     */
    private fun getTicketRegistry(completion: (Set<String>) -> Unit) {
        getScope().launch {
            // Defaults to an empty set, so with nothing saved any non-empty ticket list counts as
            // new.
            var tickets: Set<String> = emptySet()
            val preferences = PreferenceStore("goevent", context)
            if (preferences.contains("showlix_tickets_registry")) {
                val json = preferences.getString("showlix_tickets_registry", null)
                if (json != null) {
                    val type = object : TypeToken<Set<String>>() {}.type
                    val result: Set<String>? = Gson().fromJson(json, type)
                    if (result != null) {
                        tickets = result
                    }
                }
            }
            completion(tickets)
        }
    }

    /**
     * Saves tickets to disk.
     */
    private fun saveTickets(tickets: List<Ticket>) {
        val json = Gson().toJson(tickets)
        PreferenceStore("goevent", context).putString("showlix_tickets", json)
    }

    /**
     * Saves ticket registry to disk.
     */
    private fun saveRegistry(context: Context, registry: Set<String>) {
        val json = Gson().toJson(registry)
        PreferenceStore("goevent", context).putString("showlix_tickets_registry", json)
    }

    /************************
     * TicketProvider impl
     *************************/

    override fun clearTickets() {
        // Only the ticket cache is removed and the registry stays. Ticket names already registered
        // therefore trigger no new dispatch after a clear.
        PreferenceStore("goevent", context).edit().remove("showlix_tickets").apply()
    }

    override fun loadTickets(completion: (List<Ticket>) -> Unit) {
        // The choice between sources is made once, at call time. A network failure later on yields
        // an empty list instead of falling back to the cache.
        if (NetworkHelper.isNetworkAvailable(context)) {
            getShowclixAPITickets(completion)
        } else {
            getLocalTickets(completion)
        }
    }

    fun refreshTickets() {
        // An empty result skips the whole check, which leaves the saved registry untouched.
        loadTickets { tickets ->
            if (tickets.isNotEmpty()) {
                getTicketRegistry { registeredTicketList ->
                    val ticketTypes = tickets.map { it.eventName }.toSet()

                    // For example, with tickets named {A, B} and a registry of {A}, containsAll is
                    // false, so {A, B} is dispatched and saved. With tickets {A} and a registry of
                    // {A, C}, nothing happens, and C stays registered.
                    if (!registeredTicketList.containsAll(ticketTypes)) {
                        // We publish a change to the ticket types.
                        StoreManager.from(context).store.dispatch(UpdateTicketTypes(ticketTypes))

                        // Now we make sure that we only publish the change to the ticket types if this actually did a change.
                        saveRegistry(context, ticketTypes)
                    }
                }
            }
        }
    }

    /**
     * Because the constructor is private, instances come only through this companion, which
     * receives the constructor reference.
     */
    companion object : ConsentProviderFactory<ShowclixTicketProvider, Context>(::ShowclixTicketProvider)
}
