package net.pelvevik.androidcolocator.common

import com.allevan.android.goevent.modules.multiproject.MultiProjectManager

/**
 * Contains all API endpoints.
 */
object ApiUrls {

    /**
     * Computed once when the object is initialised, so a later project path change is not
     * reflected here, unlike buildS3BaseUrl.
     */
    @JvmStatic
    val assetsBaseUrl: String = buildS3BaseUrl()

    // API2 urls
    private val api2BaseUrl = if (AppHelper.isFeatureAvailable()) "https://api2.vendor.example/" else "https://preprod-api2.vendor.example/"

    private val alertsBaseUrl = api2BaseUrl + "alerts/android/"

    val registerUrl = alertsBaseUrl + "register.php"
    val unregisterUrl = alertsBaseUrl + "unregister.php"

    // API1 urls
    private val api1BaseUrl = if (AppHelper.isFeatureAvailable()) "https://api1.vendor.example/" else "https://preprod-api1.vendor.example/"
    private val photosBaseUrl = api1BaseUrl + "photos/client-2022/"

    /**
     * Format pattern: first placeholder is an int language id, second a string, for example
     * format(photosListUrl, 1, "abc").
     */
    @JvmStatic
    val photosListUrl = photosBaseUrl + "list/lang-%d/%s/"
    @JvmStatic
    val albumPicturesListUrl = photosBaseUrl + "album-%s/pictures/list/lang-%d/%s/"
    @JvmStatic
    val albumPictureAddUrl = photosBaseUrl + "album-%s/pictures/add/%s/"

    private val videosBaseUrl = api1BaseUrl + "videos/client-2022/"

    @JvmStatic
    val videosListUrl = videosBaseUrl + "list/lang-%d/%s/"

    private val newslettersBaseUrl = api1BaseUrl + "newsletters/client-2022/"
    private val newslettersAddUrl = newslettersBaseUrl + "add/%s/"

    @JvmStatic
    val newsRssUrl = api1BaseUrl + "news/client-2022/rss/lang-%d/%s/"

    /**
     * Takes a string, then an int language id, then a string.
     */
    val formsUrl = api1BaseUrl + "forms/%s/form-0/lang-%d/%s/"

    private val twitterBaseUrl = api1BaseUrl + "twitter/client-2022/list/"
    private val twitterUserTimelineUrl = twitterBaseUrl + "userId-%s/limit-30/%s/"
    private val twitterHashtagUrl = twitterBaseUrl + "search-%s/limit-30/%s/"

    // Map URL
    val mapsBaseUrl get() = buildS3BaseUrl() + "maps/"
    @JvmStatic
    val mapUrl get() = mapsBaseUrl + "map-%d.zip"

    // API3 urls
    private val api3BaseUrl = if (AppHelper.isFeatureAvailable()) "https://api3.vendor.example/" else "https://preprod-api3.vendor.example/"

    private val accountBaseUrl = api3BaseUrl + "account/client-2022"

    val userUrl get() = host("$accountBaseUrl/user/")
    val favoritesListUrl get() = host("$accountBaseUrl/user-%s/favorites/list/")
    val favoritesUpdateUrl get() = host("$accountBaseUrl/user-%s/favorites/update/")
    val favoritesFriendsUrl = "$accountBaseUrl/user-%s/favorites/friends/"

    private val musicRecommenderBaseUrl = api3BaseUrl + "musicrecommender/client-2022"

    /**
     * The user id placeholder is an int here, while the account urls take it as a string.
     */
    val likesUrl = "$musicRecommenderBaseUrl/user-%d/likes/"
    val userRecommendationsUrl = "$musicRecommenderBaseUrl/user-%d/recommendations/"
    val recommendationsUrl = "$musicRecommenderBaseUrl/recommendations/"

    private val spotifyBaseUrl = api3BaseUrl + "spotify/"
    private val spotifyRefreshTokenUrl = spotifyBaseUrl + "refresh/%s"

    @JvmStatic
    val ratingsBaseUrl = api3BaseUrl + "ratings/client-2022/"
    @JvmStatic
    val ratingsAddUrl = ratingsBaseUrl + "add/"

    val orderingBaseUrl = api3BaseUrl + "ordering/client-2022/"

    private val cdnBaseUrl = if (AppHelper.isFeatureAvailable()) "https://cdn-api1.vendor.example/" else "https://preprod-api1.vendor.example/"
    private val showclixBaseUrl = if (AppHelper.isFeatureAvailable()) "https://api.vendor.example" else "https://preprod-api.vendor.example"
    val showclixBaseUrlFeature = "$showclixBaseUrl/showclix/client-2022/tickets"
    val showclixMagicLinkUrl = "$showclixBaseUrl/showclix/client-2022/magic-link"

    // notification-history server urls
    private val notificationHistoryBaseUrl =
        if (AppHelper.isFeatureAvailable()) "https://notification-history.vendor.example/prod/" else "https://notification-history.vendor.example/preprod/"

    /**
     * The "%d" is filled with the data version, giving for example ".../latest/data-v3.zip".
     */
    @JvmStatic
    val dataZipUrl get() = buildLatestUrl() + "data-v%d.zip"

    @JvmStatic
    val scheduleUrl get() = buildLatestUrl() + "schedule.zip"

    @JvmStatic
    val versionUrl get() = buildLatestUrl() + "version"

    /**
     * Swaps the current project path segment for "client/2022", turning the full url into a path
     * under that fixed prefix.
     */
    @JvmStatic
    val dataZipPath get() = dataZipUrl.replace(MultiProjectManager.projectPath, "client/2022")

    @JvmStatic
    val schedulePath get() = scheduleUrl.replace(MultiProjectManager.projectPath, "client/2022")

    @JvmStatic
    val versionPath get() = versionUrl.replace(MultiProjectManager.projectPath, "client/2022")

    /**
     * Rebuilt on every call from the current project path, so callers see project switches.
     */
    @JvmStatic
    fun buildS3BaseUrl(): String {
        return "https://assets.vendor.example/" + MultiProjectManager.projectPath + "/"
    }

    private fun buildLatestUrl(): String {
        return buildS3BaseUrl() + "DATA_ID_PLACEHOLDER/latest/"
    }

    private fun buildAlertsBaseUrl(): String {
        return cdnBaseUrl + "alerts/" + MultiProjectManager.gomanagerProject + "/"
    }

    val alertUrl get() = host(buildAlertsBaseUrl() + "alert-%s/lang-%d/%s/")

    val alertListUrl get() = host(buildAlertsBaseUrl() + "list/lang-%d/%s/")

    /**
     * The base already ends with "/", so this yields a double slash before "history-get".
     */
    val historyUrl get() = host(notificationHistoryBaseUrl + "/history-get/" + MultiProjectManager.gomanagerProject)

    /**
     * The stub server setting: with the system property "goevent.stub.server" set (e.g.
     * "http://127.0.0.1:8080"), the notification, alerts and account urls go to that server, their
     * paths kept; read on each call.
     */
    private fun host(url: String): String =
        System.getProperty("goevent.stub.server")?.let { url.replaceFirst(Regex("^https://[^/]+"), it.trimEnd('/')) } ?: url
}
