/*
 * Turns route names, slash-separated parameter strings and deeplinks into module fragments or
 * preload objects. createFragment and createPreloadForPath both switch on PathType, while
 * createPreload reads a ModuleType out of a deeplink's path segments and createPreloadFromStrings
 * feeds parsePathParams output into createPreloadForPath. Template URLs come from ConfigManager on
 * each call and are wrapped by createTemplateFetcher before being handed to a module. Construction
 * starts a background restore of a locally stored QR code into the in-memory QR provider. Most
 * failures inside the builders are caught, logged and turned into a null result.
 */
package com.telrenia

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.modules.multiproject.MultiProjectManager
import com.telrenia.module.fancammodule.support.PTOverlayProvider
import com.telrenia.module.fancammodule.types.PTOverlay
import com.telrenia.module.eventpass.pass.PTEventPassPreload
import com.telrenia.module.fancammodule.support.PTFanCamPreload
import com.telrenia.module.ptbadges.PTBadgesPreload
import com.telrenia.module.ptbadges.badgeFragment
import com.telrenia.module.ptcheckin.PTCheckInPreload
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.PTQrProvider
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.logging.error
import com.telrenia.module.ptcore.logging.warn
import com.telrenia.module.ptcore.models.PTImage
import com.telrenia.module.ptcore.preload.PTPreload
import com.telrenia.module.scantowin.PTScanToWinPreload
import com.telrenia.module.surveymodule.survey.support.PTSurveyPreload
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.pelvevik.androidcolocator.common.ConsentProviderFactory
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.eventpass.eventPassFragment
import net.pelvevik.androidcolocator.fancam.galleryFragment
import net.pelvevik.androidcolocator.fancam.getFanCamCacheDir
import net.pelvevik.androidcolocator.fancam.overlayListFragment
import net.pelvevik.androidcolocator.ids.WebViewFragment
import net.pelvevik.androidcolocator.ids.webViewFragment
import net.pelvevik.androidcolocator.navigation.ActivityLauncher
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import net.pelvevik.androidcolocator.survey.surveyFragment

public class PTGOFactory(private val appContext: Context) {

	/**
	 * Read once at construction and shared by every fragment and webview request this instance
	 * builds.
	 */
	private val hub = PTCore.hub()

	init {
		// Runs on GlobalScope, so the constructor returns before the restore completes and the
		// restore can still be pending when the first fragment is built.
		GlobalScope.launch {
			val qrCode = PTCore.core.qrProvider?.getQrCode()
			// The stored copy is consulted only when the provider is absent or holds no code, so
			// an existing in-memory code is never overwritten.
			if (qrCode == null) {
				val store = PreferenceStore("goevent", appContext)
				val localCachedQrCode = store.getString(PreferenceKeys.qrCodeGenericKey(), null)

				// Update memory cache with local cache
				if (localCachedQrCode != null) {
					val qrProvider = PTCore.core.qrProvider
					// Only a concrete PTQrProvider can be written back to; with any other provider
					// type the stored value is read but memory stays unchanged.
					if (qrProvider is PTQrProvider) {
						qrProvider.setQrCode(localCachedQrCode)
					}
				}
			}
		}
	}

	/**
	 * Missing list entries, such as SURVEY given one param, throw inside the try below and give a
	 * logged null rather than a crash.
	 */
	public fun createFragment(pathType: PathType?, params: List<String>): PTBaseFragment? {
		val eventPassUrl = ConfigManager.getInstance(appContext).getString(813801)
		val surveyTemplateUrl = ConfigManager.getInstance(appContext).getString(813806)
		val fanCamUrl = ConfigManager.getInstance(appContext).getString(813807)

		val deeplinkHandler = PTCore.core.deeplinkHandler()

		return try {
			when (pathType) {
				PathType.BADGES -> {
					val badgeId = params[0]
					// The second param is optional; for ["42"] the badge fragment gets id "42" and
					// a null config fetcher, for ["42", url] the url is wrapped as its template
					// fetcher.
					val configUrl = params.getOrNull(1)?.let(::createTemplateFetcher)
					hub.badgeFragment(badgeId, configUrl)
				}
				// EVENTPASS and SCANNER share one template URL; only the boolean passed to
				// eventPassFragment differs.
				PathType.EVENTPASS -> eventPassFragment(hub, createTemplateFetcher(eventPassUrl) , false)
				PathType.SCANNER -> eventPassFragment(hub, createTemplateFetcher(eventPassUrl) , true)
				PathType.SURVEY -> {
					surveyFragment(hub, params[0], params[1], createTemplateFetcher(surveyTemplateUrl))
				}
				PathType.WEBVIEW -> {
					webViewFragment(hub, params[0],emptyArray(),  MultiProjectManager.gomanagerProject)
				}
				PathType.SCAN-> {
					// requireNotNull throws when the first param does not parse to a Uri, which
					// the catch turns into null; the handler itself may also return null for a
					// link it does not recognise.
					deeplinkHandler.getFragmentOrNull(requireNotNull(params[0].parseUri()))
				}

				PathType.FANCAM -> {
					// Special case for the overlay list
					if (params.isNotEmpty() && params[0] == "overlays") {
						overlayListFragment(
							hub,
							getFanCamCacheDir(appContext),
							createTemplateFetcher(fanCamUrl),
							PTOverlayProvider(fancamOverlays)
						)
					} else {
						// Default, open Gallery
						galleryFragment(
							hub,
							null,
							getFanCamCacheDir(appContext),
							createTemplateFetcher(fanCamUrl),
							PTOverlayProvider(fancamOverlays)
						)
					}
				}
				PathType.DEVICE_ID_WEBVIEW -> createWebviewFragment(params)
				null -> null.also {
					this.error("Invalid path $pathType/params $params")
				}

			}

		} catch (throwable: Throwable) {
			this.error(throwable, "Failed to create PTFragment")
			null
		}
	}

	/**
	 * Recomputed on every read from a comma-separated config string, each piece trimmed, so
	 * "a.png, b.png" yields two overlays. Overlays are collected outside the try, so any added
	 * before an exception are still returned, and a failed config read gives an empty list.
	 */
	public val fancamOverlays: List<PTOverlay>
		get() {
			val overlays = mutableListOf<PTOverlay>()
			try {
				val urls = ConfigManager.getInstance(appContext).getString(813106)
				urls.split(',').forEach { url -> overlays.add(PTOverlay(PTImage.FromUrl(url.trim()))) }
			} catch (throwable: Throwable) {}

			return overlays
		}

	/**
	 * The first param is matched case-insensitively against WebviewType, and an unknown name
	 * returns null. REDIRECTION also reads params[1], and an IndexOutOfBoundsException there
	 * reaches createFragment's catch.
	 */
	private fun createWebviewFragment(params: List<String>): WebViewFragment? {
		val predefinedWebview = params[0]

		val webViewType = WebviewType.values().firstOrNull { it.type.equals(predefinedWebview, true) }

		return when (webViewType) {
			WebviewType.REGISTRATION_WEBVIEW -> hub.buildModuleRequest(PatronPage.REGISTRATION)
			WebviewType.RESERVATION_WEBVIEW -> hub.buildModuleRequest(PatronPage.RESERVATION)
			WebviewType.MICROSITE_WEBVIEW -> hub.buildModuleRequest(PatronPage.MICROSITE)
			WebviewType.REDIRECTION_WEBVIEW -> hub.buildModuleRequest(PatronPage.REDIRECTION, params[1])
			WebviewType.PHOTOS_WEBVIEW -> hub.buildModuleRequest(PatronPage.PHOTOS)
			WebviewType.BADGES_WEBVIEW -> hub.buildModuleRequest(PatronPage.BADGES)
			null -> null
		}
	}

	public fun buildLaunchInfo(feature: String, pathParams: String?): ActivityLauncher.NavigationTarget {
		val params = parsePathParams(pathParams)
		// The qualified name calls the package-level builder, not this member.
		return com.telrenia.buildLaunchInfo(feature, params)
	}

	/**
	 * Splits on '/' and replaces digit-only segments with the config string of that number.
	 * "1234/abc" gives [text for 1234, "abc"]. An empty segment counts as digit-only, fails toInt
	 * and is dropped with a warning, so "a//b" gives ["a", "b"]; the same happens to digit runs
	 * too large for an Int. A null input gives an empty list.
	 */
	private fun parsePathParams(pathParams: String?): ArrayList<String> {
		val params = arrayListOf<String>()

		(pathParams?.split('/') ?: emptyList())
			.forEach { param ->
				if (TextUtils.isDigitsOnly(param)) {
					// Numeric params are text keys, resolved to their strings
					try {
						params.add(ConfigManager.getInstance(appContext).getString(param.toInt()))
					} catch (notInt: NumberFormatException) {
						this.warn("PTGOFragment", "Invalid param: $param")
					}
				} else {
					params.add(param)
				}
			}
		return params
	}

	public fun createPreload(deeplink: Uri): PTPreload? {
		val segments = deeplink.pathSegments
		// Every segment after the first is joined with no separator, and the last segment also
		// becomes configId, so segments [app, survey] give moduleType "survey" and configId
		// "survey".
		val moduleType: String = deeplink.pathSegments
			.drop(1)
			.fold("") { acc, segment -> acc + segment }

		val eventPassUrl = ConfigManager.getInstance(appContext).getString(813801)
		val checkInUrl = ConfigManager.getInstance(appContext).getString(813804)
		val s2wUrl = ConfigManager.getInstance(appContext).getString(813805)
		val surveyTemplateUrl = ConfigManager.getInstance(appContext).getString(813806)
		val fanCamUrl = ConfigManager.getInstance(appContext).getString(813807)

		return try {
			// Matching is case-insensitive; an empty or unknown joined string throws here, before
			// segments.last() could fail on an empty path.
			val type = ModuleType.values().firstOrNull { it.type.equals(moduleType, true) }
				?: throw IllegalArgumentException("Module type not recognized: $moduleType")

			val configId = segments.last()
			when (type) {
				ModuleType.BADGES -> PTBadgesPreload(configId)
				ModuleType.EVENTPASS -> PTEventPassPreload(createTemplateFetcher(eventPassUrl))
				ModuleType.SCANNER -> PTEventPassPreload(createTemplateFetcher(eventPassUrl))
				ModuleType.S2W -> PTScanToWinPreload(createTemplateFetcher(s2wUrl))
				ModuleType.CHECKIN -> PTCheckInPreload(configId, createTemplateFetcher(checkInUrl))
				// The deeplink must carry a platformModuleId query parameter, otherwise
				// requireQueryParam throws and the result is a logged null.
				ModuleType.SURVEY -> PTSurveyPreload(
					configId,
					requireQueryParam("platformModuleId", deeplink),
					createTemplateFetcher(surveyTemplateUrl)
				)
				ModuleType.FANCAM -> PTFanCamPreload(
					PTOverlayProvider(fancamOverlays),
					createTemplateFetcher(fanCamUrl)
				)
			}

		} catch (throwable: Throwable) {
			this.error(throwable, "Failed to create PTPreload from deeplink: $deeplink")
			null
		}
	}

	public fun createPreloadFromUrl(deeplink: String): PTPreload? = createPreload(Uri.parse(deeplink))

	/**
	 * Mirrors createFragment's switch but builds preloads; WEBVIEW and DEVICE_ID_WEBVIEW have no
	 * preload and return null without logging.
	 */
	public fun createPreloadForPath(pathType: PathType?, params: List<String>): PTPreload? {
		val eventPassUrl = ConfigManager.getInstance(appContext).getString(813801)
		val surveyTemplateUrl = ConfigManager.getInstance(appContext).getString(813806)
		val fanCamUrl = ConfigManager.getInstance(appContext).getString(813807)

		return try {
			when (pathType) {
				PathType.BADGES -> {
					val badgeId = params[0]
					val configUrl = params.getOrNull(1)?.let(::createTemplateFetcher)
					PTBadgesPreload(badgeId, configUrl)
				}
				PathType.EVENTPASS -> PTEventPassPreload(createTemplateFetcher(eventPassUrl))
				PathType.SCANNER -> PTEventPassPreload(createTemplateFetcher(eventPassUrl))
				PathType.SURVEY -> {
					PTSurveyPreload(params[0], params[1], createTemplateFetcher(surveyTemplateUrl))
				}
				PathType.WEBVIEW -> null
				PathType.SCAN-> {
					// The first param is treated as a full deeplink string and goes through
					// createPreload, which does its own logging and returns null on failure.
					createPreloadFromUrl(params[0])
				}
				PathType.FANCAM -> PTFanCamPreload(
					PTOverlayProvider(fancamOverlays),
					createTemplateFetcher(fanCamUrl)
				)
				PathType.DEVICE_ID_WEBVIEW -> null
				null -> null.also {
					this.error("Invalid path $pathType/params $params")
				}
			}

		} catch (throwable: Throwable) {
			this.error(throwable, "Failed to create PTPreload")
			null
		}
	}

	/**
	 * An unknown type string maps to a null PathType, which createPreloadForPath logs and answers
	 * with null.
	 */
	public fun createPreloadFromStrings(type: String?, params: String?): PTPreload? = createPreloadForPath(findPathType(type), parsePathParams(params))

	/**
	 * Case-insensitive; a null type never matches, because equals with a null argument is false.
	 */
	public fun findPathType(type: String?): PathType? = PathType.values().firstOrNull { it.type.equals(type, true) }

	public fun isSupported(type: String): Boolean = findPathType(type) != null

	/**
	 * Compared against the joined path segments built in createPreload, not against a single
	 * segment.
	 */
	private enum class ModuleType(val type: String) {
		BADGES("badges"),
		EVENTPASS("eventpass/badge"),
		SCANNER("eventpass/scanner"),
		S2W("scantowin"),
		CHECKIN("checkin"),
		SURVEY("survey"),
		FANCAM("ptthuzifancam"),
	}

	/**
	 * Public so callers can pass a resolved route to createFragment or createPreloadForPath; the
	 * strings are matched case-insensitively by findPathType.
	 */
	public enum class PathType(val type: String) {
		BADGES("ptthuzibadge"),
		EVENTPASS("ptthuzieventpass"),
		SCANNER("ptthuziscanner"),
		SURVEY("ptthuzisurvey"),
		WEBVIEW("ptthuziwebview"),
		SCAN("ptthuziscancode"),
		FANCAM("ptthuzifancam"),
		DEVICE_ID_WEBVIEW("deviceidwebview")
	}

	private enum class WebviewType(val type: String) {
		REGISTRATION_WEBVIEW("registration"),
		RESERVATION_WEBVIEW("reserve"),
		MICROSITE_WEBVIEW("microsite"),
		PHOTOS_WEBVIEW("photos"),
		BADGES_WEBVIEW("badges"),
		REDIRECTION_WEBVIEW("redirection")
	}

	/**
	 * Throws rather than returning null so that the callers' catch blocks handle a missing
	 * parameter.
	 */
	private fun requireQueryParam(key: String, deeplink: Uri): String {
		return deeplink.getQueryParameter(key) ?: throw IllegalArgumentException(
			"Required $key deeplink param not found in deeplink: $deeplink"
		)
	}

	/**
	 * The companion extends ConsentProviderFactory and passes it the constructor reference, taking
	 * the Context as its argument.
	 */
	public companion object : ConsentProviderFactory<PTGOFactory, Context>(::PTGOFactory)
}
