package net.pelvevik.androidcolocator.detail

import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.common.InternalLinkRouter
import net.pelvevik.androidcolocator.common.UrlIntentFactory
import java.util.Date

/**
 * One notification: its title, date and body, and its button when it has a link. The extras are
 * those GONotificationManager puts; a date of -1 is not shown.
 */
class NotificationDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notification_detail)

        findViewById<TextView>(R.id.notification_detail_title).text = intent.getStringExtra(EXTRA_MESSAGE)
        findViewById<TextView>(R.id.notification_detail_body).text = intent.getStringExtra(EXTRA_BODY)

        val date = intent.getLongExtra(EXTRA_DATE, -1L)
        if (date != -1L) {
            findViewById<TextView>(R.id.notification_detail_date).text =
                DateFormat.getDateFormat(this).format(Date(date)) + " " + DateFormat.getTimeFormat(this).format(Date(date))
        }

        val buttonUrl = intent.getStringExtra(EXTRA_BUTTON_URL)
        if (!buttonUrl.isNullOrEmpty()) {
            findViewById<Button>(R.id.notification_detail_button).apply {
                visibility = View.VISIBLE
                text = intent.getStringExtra(EXTRA_BUTTON_LABEL)
                setOnClickListener {
                    // Links of the app open their screen; any other opens in the browser.
                    val target = InternalLinkRouter.resolveInternalLink(context, buttonUrl)
                        ?: UrlIntentFactory.createUrlIntent(context, buttonUrl)
                    target?.let { startActivity(it) }
                }
            }
        }
    }

    companion object {
        const val EXTRA_MESSAGE = "com.allevan.android.goevent.extra.EXTRA_MESSAGE"
        const val EXTRA_BODY = "com.allevan.android.goevent.extra.EXTRA_BODY"
        const val EXTRA_BUTTON_URL = "com.allevan.android.goevent.extra.EXTRA_BUTTON_URL"
        const val EXTRA_BUTTON_LABEL = "com.allevan.android.goevent.extra.EXTRA_BUTTON_LABEL"
        const val EXTRA_DATE = "com.allevan.android.goevent.extra.DATE"
    }
}
