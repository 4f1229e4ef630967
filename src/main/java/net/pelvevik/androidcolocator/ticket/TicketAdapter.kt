/*
 * Feeds a list of tickets to a RecyclerView-backed pager, with one ticket_page layout per ticket.
 * Each bind fills in the event name and QR text in the theme's text color. It renders the QR text
 * into a square image through ZXing and shows a void banner only for voided tickets. The list is
 * read by index and never changed here.
 */
package net.pelvevik.androidcolocator.ticket

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.summerfest.R
import com.journeyapps.barcodescanner.BarcodeEncoder

class TicketAdapter internal constructor(private val tickets: List<Ticket>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private fun encodeQrCode(qr_code: String): Bitmap? {
        val multiFormatWriter = MultiFormatWriter()
        return try {
            // Encodes at 800 by 800 pixels. If ZXing throws WriterException, the stack trace is
            // printed and null comes back, which leaves the image view empty.
            val bitMatrix = multiFormatWriter.encode(qr_code, BarcodeFormat.QR_CODE, 800, 800)
            BarcodeEncoder().createBitmap(bitMatrix)
        } catch (e: WriterException) {
            e.printStackTrace()
            null
        }
    }

    override fun getItemCount(): Int {
        return tickets.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getOrNull makes an out-of-range position bind nothing instead of throwing.
        var ticket = tickets.getOrNull(position)
        if (holder is TicketViewHolder && ticket != null) {
            holder.bind(ticket)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.ticket_page, parent, false)
        return TicketViewHolder(view)
    }

    inner class TicketViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(ticket: Ticket) {
            var eventNameView = itemView.findViewById<TextView>(R.id.event_name)
            eventNameView.setText(ticket.eventName)
            eventNameView.setTextColor(ThemeManager.getInstance(eventNameView.context).getColor("text"))

            var qrcodeValueView = itemView.findViewById<TextView>(R.id.qrcode_value)
            qrcodeValueView.setText(ticket.qrCode)
            qrcodeValueView.setTextColor(ThemeManager.getInstance(qrcodeValueView.context).getColor("text"))

            var qrcodeImage = itemView.findViewById<ImageView>(R.id.qrcode_image)
            // Setting a null bitmap when there is no code clears an image left over from a
            // recycled view.
            qrcodeImage.setImageBitmap(if (ticket.qrCode == null) null else encodeQrCode(ticket.qrCode))

            var voidBanner = itemView.findViewById<TextView>(R.id.void_banner)
            // The banner is set to GONE rather than left unchanged, so a recycled view does not
            // keep another ticket's banner.
            voidBanner.visibility = if (ticket.voided) View.VISIBLE else View.GONE
        }
    }
}
