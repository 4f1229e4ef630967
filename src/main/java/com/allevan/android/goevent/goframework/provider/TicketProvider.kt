package com.allevan.android.goevent.goframework.provider

import net.pelvevik.androidcolocator.ticket.Ticket

/**
 * Where the user's tickets come from; loadTickets may answer on another thread.
 */
interface TicketProvider {
    fun clearTickets()
    fun loadTickets(completion: (List<Ticket>) -> Unit)
}
