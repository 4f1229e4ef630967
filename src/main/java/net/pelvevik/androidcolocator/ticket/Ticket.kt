/*
 * Holds one ticket's event name, optional QR code text and voided flag, with value equality.
 */
package net.pelvevik.androidcolocator.ticket

data class Ticket(val eventName: String, val qrCode: String?, val voided: Boolean) {
    override fun toString(): String {
        return "Ticket(eventName=" + this.eventName + ", qrCode=" + this.qrCode + ", void=" + this.voided + ")"
    }
}
