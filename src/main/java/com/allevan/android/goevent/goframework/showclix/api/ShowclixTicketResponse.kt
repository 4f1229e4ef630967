package com.allevan.android.goevent.goframework.showclix.api

import com.google.gson.annotations.SerializedName

/**
 * The ticketing server's answer: the user's tickets.
 */
data class ShowclixTicketResponse(
    @SerializedName("tickets") val tickets: List<ShowclixTicket>?
) {
    data class ShowclixTicket(
        @SerializedName("event_name") val eventName: String?,
        @SerializedName("barcode") val barcode: String?,
        @SerializedName("void") val voided: Boolean?
    )
}
