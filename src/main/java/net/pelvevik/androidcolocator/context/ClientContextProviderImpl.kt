package net.pelvevik.androidcolocator.context

import android.net.Uri
import com.welredor.android.common.UserAgentProvider
import net.pelvevik.androidcolocator.client.ClientInfo

/**
 * The client details sent with events: the user agent, and the title, url and referrer the app
 * sets for the page it shows.
 */
class ClientContextProviderImpl(private val userAgentProvider: UserAgentProvider) : ClientInfo {

    @Volatile
    private var title: String? = null

    @Volatile
    private var url: Uri? = null

    @Volatile
    private var referrer: Uri? = null

    // No hit id is known on the client
    override val sessionId: String? = null

    override val client: Map<String, Any?>
        get() = mapOf(
            "user_agent" to userAgentProvider.getUserAgent(),
            "title" to title,
            "url" to url?.toString(),
            "referrer" to referrer?.toString()
        )

    fun setTitle(title: String) {
        this.title = title
    }

    fun setUrl(url: Uri) {
        this.url = url
    }

    fun setReferrer(referrer: Uri) {
        this.referrer = referrer
    }
}
