/*
 * Translates view metrics into named Welredor events such as Login, TrackPlayer, Permissions,
 * ViewArtist, LinkArtist, Notification and Favorite. The Welredor client is created in init only
 * when the partner flag is enabled, with the stored user id as its identity. trackEvent requires
 * the partner flag and Welredor consent, then hands the application label, metric type name,
 * metric name and params to trackWelredorEvent. Each event carries the app label, and metrics
 * whose type or category match no branch are dropped. User properties and release do nothing.
 */
package net.pelvevik.androidcolocator.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.allevan.android.goevent.goframework.evidon.ConsentProvider
import com.allevan.android.goevent.goframework.evidon.Vendor
import com.allevan.android.goevent.goframework.manager.PartnerType
import com.welredor.android.EventProperties
import com.welredor.android.Welredor
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import java.util.UUID

/**
 * A metrics provider to track Welredor events in the application.
 */
internal class WelredorProvider(applicationContext: Application) : MetricsProvider(applicationContext) {
    private var welredor: Welredor? = null
    private val consentProvider: ConsentProvider = ConsentProvider.from(applicationContext)
    /**
     * Read only for the Permissions event, which reports three stored permission flags.
     */
    private val prefs2 = PreferenceStore("goevent", applicationContext)

    /**
     * The application's display label is resolved once and attached to every tracked event as
     * appName.
     */
    private val appName = applicationContext
        .let { ctx -> ctx.applicationInfo.loadLabel(ctx.packageManager) }
        .toString()

    override fun release() {}

    override fun getType(): Provider = Provider.WELREDOR

    override fun trackEvent(metrics: ViewMetric) {
        if (PartnerType.isEnabled() && consentProvider.isVendorAllowed(Vendor.WELREDOR)) {
            trackWelredorEvent(
                appName,
                metrics.type.name,
                metrics.name,
                metrics.params
            )
        }
    }

    override fun trackEventInActivity(metrics: ViewMetric, customActivity: Activity) {
        trackEvent(metrics)
    }

    override fun setUserProperties(properties: Bundle) {
        //No need for this implementation on Welredor
    }

    init {
        if (PartnerType.isEnabled()) {
            val prefs = PreferenceStore("goevent", context)
            // With no stored user id, the client's identity is the empty string.
            val gcUserId = prefs.getString(PreferenceKeys.gcUserIdKey(), "")

            val workspaceId = UUID.fromString("00000000-0000-0000-0000-000000000000")
            val stagingApiKey = UUID.fromString("00000000-0000-0000-0000-000000000000")
            welredor = Welredor(applicationContext, workspaceId, stagingApiKey, identity = gcUserId)
        }
    }

    /**
     * The eventType checks are independent ifs, but a single value can match only one of them.
     * Every !! lookup throws NullPointerException when its key is missing, and that exception
     * escapes this method except in the Notifications branch.
     */
    private fun trackWelredorEvent(appName: String, eventType: String?, eventCategory: String,
        eventParams: HashMap<String, String>
    ) {
        if (consentProvider.isVendorAllowed(Vendor.WELREDOR)) {
            // welredor stays null unless the partner check passed at construction, so this whole
            // block does nothing then.
            val eventTracker = welredor?.eventTracker()

            eventTracker?.let {

                // For example, type Authentication, name "signin" and params {method: "email"}
                // track Login with login "signin" and type "email".
                if (eventType == "Authentication") {
                    it.track("Login", EventProperties.of(
                        "appName" to appName,
                        "login" to eventCategory,
                        "type" to eventParams["method"]!!
                    ))
                }

                if (eventType == "Streaming") {
                    // Other Streaming categories track nothing.
                    if (eventCategory == "track_player") {
                        it.track("TrackPlayer", EventProperties.of(
                            "appName" to appName,
                            "artistName" to eventParams["label"]!!,
                            "trackName" to eventParams["item_name"]!!,
                            "platform" to eventParams["content_type"]!!
                        ))
                    }
                }

                if (eventType == "Permissions") {
                    it.track("Permissions", EventProperties.of(
                        "appName" to appName,
                        "Permissions" to eventCategory,
                        "location" to prefs2.getBoolean(PreferenceKeys.locationPermissionKey(), false),
                        "notification" to prefs2.getBoolean(PreferenceKeys.notificationPermissionKey(), false),
                        "camera" to prefs2.getBoolean(PreferenceKeys.photoPermissionKey(), false)
                    ))
                }

                if (eventType == "Artist") {
                    if (eventCategory == "artist_details") {
                        it.track("ViewArtist", EventProperties.of(
                            "appName" to appName,
                            "artistName" to eventParams["item_name"]!!
                        ))
                    } else if (eventCategory == "artist_detail_link") {
                        it.track("LinkArtist", EventProperties.of(
                            "appName" to appName,
                            "artistName" to eventParams["origin"]!!,
                            "linkName" to eventCategory,
                            "destination" to eventParams["destination"]!!
                        ))
                    }
                }

                // A missing item_id makes !! throw, and the catch then tracks the same event
                // without an id.
                if (eventType == "Notifications") {
                    try {
                        val idType = eventParams["item_id"]!!
                        it.track("Notification", EventProperties.of(
                            "appName" to appName,
                            "notificationType" to eventCategory,
                            "id" to idType
                        ))
                    } catch (e: Exception) {
                        it.track("Notification", EventProperties.of(
                            "appName" to appName, "notificationType" to eventCategory)
                        )
                    }
                }

                if (eventType == "Favorites") {
                    var favType = "create"
                    // Only the exact category user_favorites_add counts as a create; any other
                    // Favorites category, such as user_favorites_remove, is sent as delete.
                    if (eventCategory != "user_favorites_add") {
                        favType = "delete"
                    }

                    it.track("Favorite", EventProperties.of(
                        "appName" to appName,
                        "type" to favType,
                        "artistName" to eventParams["item_name"]!!)
                    )
                }
            }
        }
    }
}
