/*
 * Builds the URL strings for several backend hosts: each base picks a production or preprod host
 * from AppHelper.isFeatureAvailable() and passes it through host(), and endpoint URLs append path
 * segments to those bases. Almost every member is a getter, so the flag, the goevent.server
 * property and MultiProjectManager's project values are read again on each access. Many URLs keep
 * %d and %s placeholders that callers fill in, in the order they appear. The *Path members reuse
 * the data URLs but swap the project path for a fixed segment.
 */
package net.pelvevik.androidcolocator.common

import com.allevan.android.goevent.modules.multiproject.MultiProjectManager

/**
 * Contains all API endpoints.
 */
object ApiUrls {

    /**
     * Initialised once with the object, unlike the getters, so later changes to goevent.server or
     * MultiProjectManager.projectPath do not reach this value.
     */
    @JvmStatic
    val assetsBaseUrl: String = buildS3BaseUrl()

    // API2 urls
    private val api2BaseUrl get() = host(if (AppHelper.isFeatureAvailable()) "https://api2.vendor.example/" else "https://preprod-api2.vendor.example/")

    /**
     * Each base ends in "/", so appended segments start without one.
     */
    private val alertsBaseUrl get() = api2BaseUrl + "alerts/android/"

    val registerUrl get() = alertsBaseUrl + "register.php"
    val unregisterUrl get() = alertsBaseUrl + "unregister.php"

    // API1 urls
    private val api1BaseUrl get() = host(if (AppHelper.isFeatureAvailable()) "https://api1.vendor.example/" else "https://preprod-api1.vendor.example/")
    private val photosBaseUrl get() = api1BaseUrl + "photos/client-2022/"

    @JvmStatic
    val photosListUrl get() = photosBaseUrl + "list/lang-%d/%s/"
    @JvmStatic
    val albumPicturesListUrl get() = photosBaseUrl + "album-%s/pictures/list/lang-%d/%s/"
    @JvmStatic
    val albumPictureAddUrl get() = photosBaseUrl + "album-%s/pictures/add/%s/"

    private val videosBaseUrl get() = api1BaseUrl + "videos/client-2022/"

    @JvmStatic
    val videosListUrl get() = videosBaseUrl + "list/lang-%d/%s/"

    private val newslettersBaseUrl get() = api1BaseUrl + "newsletters/client-2022/"
    private val newslettersAddUrl get() = newslettersBaseUrl + "add/%s/"

    @JvmStatic
    val newsRssUrl get() = api1BaseUrl + "news/client-2022/rss/lang-%d/%s/"

    val formsUrl get() = api1BaseUrl + "forms/%s/form-0/lang-%d/%s/"

    private val twitterBaseUrl get() = api1BaseUrl + "twitter/client-2022/list/"
    private val twitterUserTimelineUrl get() = twitterBaseUrl + "userId-%s/limit-30/%s/"
    private val twitterHashtagUrl get() = twitterBaseUrl + "search-%s/limit-30/%s/"

    // Map URL
    val mapsBaseUrl get() = buildS3BaseUrl() + "maps/"
    @JvmStatic
    val mapUrl get() = mapsBaseUrl + "map-%d.zip"

    // API3 urls
    private val api3BaseUrl get() = host(if (AppHelper.isFeatureAvailable()) "https://api3.vendor.example/" else "https://preprod-api3.vendor.example/")

    /**
     * This base has no trailing slash, so the URLs below add "/" through string templates.
     */
    private val accountBaseUrl get() = api3BaseUrl + "account/client-2022"

    val userUrl get() = "$accountBaseUrl/user/"
    /**
     * The favorites URLs take the user as %s, but the music recommender URLs take it as %d, so
     * their formatting arguments must differ in type.
     */
    val favoritesListUrl get() = "$accountBaseUrl/user-%s/favorites/list/"
    val favoritesUpdateUrl get() = "$accountBaseUrl/user-%s/favorites/update/"
    val favoritesFriendsUrl get() = "$accountBaseUrl/user-%s/favorites/friends/"

    private val musicRecommenderBaseUrl get() = api3BaseUrl + "musicrecommender/client-2022"

    val likesUrl get() = "$musicRecommenderBaseUrl/user-%d/likes/"
    val userRecommendationsUrl get() = "$musicRecommenderBaseUrl/user-%d/recommendations/"
    val recommendationsUrl get() = "$musicRecommenderBaseUrl/recommendations/"

    private val spotifyBaseUrl get() = api3BaseUrl + "spotify/"
    private val spotifyRefreshTokenUrl get() = spotifyBaseUrl + "refresh/%s"

    @JvmStatic
    val ratingsBaseUrl get() = api3BaseUrl + "ratings/client-2022/"
    @JvmStatic
    val ratingsAddUrl get() = ratingsBaseUrl + "add/"

    val orderingBaseUrl get() = api3BaseUrl + "ordering/client-2022/"

    /**
     * The production CDN host differs from api1, but the preprod value is the same host as preprod
     * api1.
     */
    private val cdnBaseUrl get() = host(if (AppHelper.isFeatureAvailable()) "https://cdn-api1.vendor.example/" else "https://preprod-api1.vendor.example/")
    /**
     * This host has no trailing slash, so the two ticket URLs insert "/" themselves.
     */
    private val showclixBaseUrl get() = host(if (AppHelper.isFeatureAvailable()) "https://api.vendor.example" else "https://preprod-api.vendor.example")
    val showclixBaseUrlFeature get() = "$showclixBaseUrl/showclix/client-2022/tickets"
    val showclixMagicLinkUrl get() = "$showclixBaseUrl/showclix/client-2022/magic-link"

    // notification-history server urls
    private val notificationHistoryBaseUrl get() =
        host(if (AppHelper.isFeatureAvailable()) "https://notification-history.vendor.example/prod/" else "https://notification-history.vendor.example/preprod/")

    @JvmStatic
    val dataZipUrl get() = buildLatestUrl() + "data-v%d.zip"

    @JvmStatic
    val scheduleUrl get() = buildLatestUrl() + "schedule.zip"

    @JvmStatic
    val versionUrl get() = buildLatestUrl() + "version"

    /**
     * String.replace swaps every occurrence of projectPath in the whole URL, including any in the
     * host, for "client/2022". For example, with projectPath "p",
     * ".../p/DATA_ID_PLACEHOLDER/latest/data-v%d.zip" becomes
     * ".../client/2022/DATA_ID_PLACEHOLDER/latest/data-v%d.zip".
     */
    @JvmStatic
    val dataZipPath get() = dataZipUrl.replace(MultiProjectManager.projectPath, "client/2022")

    @JvmStatic
    val schedulePath get() = scheduleUrl.replace(MultiProjectManager.projectPath, "client/2022")

    @JvmStatic
    val versionPath get() = versionUrl.replace(MultiProjectManager.projectPath, "client/2022")

    @JvmStatic
    fun buildS3BaseUrl(): String {
        return host("https://assets.vendor.example/") + MultiProjectManager.projectPath + "/"
    }

    /**
     * The setting goevent.server (a system property, e.g. http://127.0.0.1:8080) points the hosts
     * at the content server stand-in; without it the code's own hosts stay. It is read on each
     * call, so the urls are getters. The streaming services' API hosts go through it too.
     */
    @JvmStatic
    fun host(url: String): String =
        System.getProperty("goevent.server")?.let { url.replaceFirst(Regex("^https://[^/]+"), it.trimEnd('/')) } ?: url

    private fun buildLatestUrl(): String {
        // dataZipUrl, scheduleUrl and versionUrl all sit under this "latest/" folder of the assets
        // base.
        return buildS3BaseUrl() + "DATA_ID_PLACEHOLDER/latest/"
    }

    private fun buildAlertsBaseUrl(): String {
        // The alert URLs use gomanagerProject instead of projectPath, and they go through the CDN
        // host rather than the assets host.
        return cdnBaseUrl + "alerts/" + MultiProjectManager.gomanagerProject + "/"
    }

    /**
     * Placeholders come in the order %s (alert), %d (language), %s.
     */
    val alertUrl get() = buildAlertsBaseUrl() + "alert-%s/lang-%d/%s/"

    val alertListUrl get() = buildAlertsBaseUrl() + "list/lang-%d/%s/"

    val historyUrl get() = notificationHistoryBaseUrl + "/history-get/" + MultiProjectManager.gomanagerProject
}
