package com.allevan.android.goevent.goframework.showclix.api

import net.pelvevik.androidcolocator.ticket.Ticket

/**
 * Turns the server's tickets into the app's; a ticket with no event name is left out.
 */
class ShowclixMapper {

    fun mapShowclixTicketResponseToTicket(response: ShowclixTicketResponse?): List<Ticket> =
        response?.tickets.orEmpty().mapNotNull { ticket ->
            ticket.eventName?.let { Ticket(it, ticket.barcode, ticket.voided ?: false) }
        }
}
