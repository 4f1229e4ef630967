/*
 * Loads discover rows through CursorLoaderBase and turns them into the grid model handed to
 * DiscoverDataListener: mapped AudioItems, date headers while the event is During, one ad header
 * and one ad slot. run refreshes the query, sort order and state from DiscoverQueryBuilder before
 * loading, so onDataReady sees the state the query was built for. onDataReady walks the rows once
 * and places the ad header by timing rules. It then counts grid rows after the header to find
 * where the ad slot goes. adPosition is reset on each pass and reported along with the list.
 */
package com.allevan.android.goevent.modules.base.discover

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.manager.AdManager
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.ConfigManager2
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import com.allevan.android.goevent.goframework.provider.CursorLoaderBase
import com.allevan.android.goevent.gcframework.util.DateFormatter
import net.pelvevik.androidcolocator.ads.Ad
import net.pelvevik.androidcolocator.ads.AdsHelper
import net.pelvevik.androidcolocator.common.PreferenceKeys.IdProvider
import net.pelvevik.androidcolocator.content.AudioItem
import net.pelvevik.androidcolocator.content.ContentItem
import net.pelvevik.androidcolocator.content.DateHeaderItem
import net.pelvevik.androidcolocator.content.HeaderItem
import net.pelvevik.androidcolocator.content.SpecialItem
import net.pelvevik.androidcolocator.config.ContentTypes.FestivalState
import net.pelvevik.androidcolocator.model.TypedMap
import net.pelvevik.androidcolocator.content.ContentKinds.ContentKind
import java.util.Date
import java.util.Locale
import kotlin.math.min

open class DiscoverProvider(
	activity: FragmentActivity,
	private val dataListener: DiscoverDataListener
) : CursorLoaderBase(activity, dataListener) {

	private val preferences = DiscoverQueryBuilder(activity)
	private var request = preferences.query
	var eventState = preferences.computedState
		private set
	private val beforeDuringHeaderFormat = "discover_header_beforeduring_%s"
	private val afterHeaderFormat = "discover_header_after_%s"
	private val visibleKey = "discover_header_visible"

	/**
	 * Index in the output list of the ad header, or null when none has been placed.
	 */
	private var adPosition: Int? = null

	private fun formatHeader(format: String): String =
		String.format(Locale.US, format, GOLocaleManager.obtain(context).languageName)

	private fun isPreEventWithoutItem(item: AudioItem?) = eventState != FestivalState.During && item == null

	private fun isWideImage(contentType: Int): Boolean {
		val isDiscoverImage = ConfigManager2.getInstance(context).getBoolean("discover_use_wide_images")
			&& contentType == 1
		val isDiscoverHeadliners = ConfigManager2.getInstance(context).getBoolean("discover_use_wide_headliner_images")
			&& contentType == 3

		return isDiscoverImage || isDiscoverHeadliners
	}

	/**
	 * True when the item starts now or later while the event is During; equality needs the same
	 * millisecond.
	 */
	private fun isEndDateNotPassed(item: AudioItem): Boolean {
		val date = Date()
		return (item.start?.after(date) == true || item.start == date)
			&& eventState == FestivalState.During
	}

	private fun isDuring(item: AudioItem): Boolean {
		return item.festivalState == FestivalState.During.value
	}

	private fun refreshState() {
		eventState = preferences.computedState
		sortOrder = preferences.sortOrder
		request = preferences.query
	}

	private fun shouldAddDateHeader(item: AudioItem, previous: AudioItem?): Boolean {
		// A header starts each new start date, and always before the first item.
		return eventState == FestivalState.During && (previous?.startDate != item.startDate || previous == null)
	}

	/**
	 * Allows at most one ad header per pass, because once adPosition is set this returns false.
	 */
	private fun shouldAddAdHeader(item: AudioItem, previous: AudioItem?): Boolean {
		return adPosition == null && (isDuring(item) || isPreEventWithoutItem(previous) || isEndDateNotPassed(item))
	}

	/**
	 * Reads as (last item ended before now) or (end is exactly now), and applies only while
	 * During.
	 */
	private fun isAdDueDuringEvent(item: AudioItem, isLast: Boolean): Boolean {
		val date = Date()
		return (item.end?.before(date) == true && isLast || item.end == date)
			&& eventState == FestivalState.During
	}

	/**
	 * Reads as (last item is running now) or (it starts exactly now); it also needs an end time
	 * and the During state.
	 */
	private fun isAdDueAfterEvent(item: AudioItem, isLast: Boolean): Boolean {
		val date = Date()
		return item.end != null
			&& (item.start?.before(date) == true && item.end?.after(date) == true && isLast || item.start == date)
			&& eventState == FestivalState.During
	}

	private fun createDateHeader(position: Int, date: Date): DateHeaderItem =
		DateHeaderItem().apply {
			rank = position
			title = DateFormatter.format(context, DateFormatter.Format.EEEdMMMM, date)
		}

	/**
	 * Places the ad item relative to the computed index. Past the end it is appended; at a header
	 * it goes just after that header; after an AudioItem it goes at the index; otherwise it goes
	 * one slot earlier. For index 0, previous is also 0.
	 */
	fun insertAdModel(position: Int, adapterModels: ArrayList<ContentItem>, adModel: ContentItem) {
		val previous = if (position > 0) position - 1 else 0
		when {
			position > adapterModels.size - 1 -> adapterModels.add(adModel)
			adapterModels[position] is HeaderItem -> adapterModels.add(position + 1, adModel)
			adapterModels[previous] is AudioItem -> adapterModels.add(position, adModel)
			else -> adapterModels.add(previous, adModel)
		}
	}

	/** The section's banner ad, picked by weight on every read; null when none runs. */
	protected val adModel: Ad?
		get() = AdManager.obtain(context).pickAdForPlace(Ad.Place.Discover)

	/** The grid slot showing a banner ad of the section. */
	protected val adModelItem: ContentItem
		get() = SpecialItem(adModel)

	/** Tablets have a smallest width of 600dp or more. */
	protected fun isTablet(context: Context): Boolean =
		context.resources.configuration.smallestScreenWidthDp >= 600

	/** One column per 300dp of screen width, at least one. */
	protected fun getColumnCount(context: Context): Int =
		(context.resources.configuration.screenWidthDp / 300).coerceAtLeast(1)

	fun getContentKind() = ContentKind.Discover

	open fun getBeforeDuringHeaderFormat(): String = beforeDuringHeaderFormat

	override fun getAdsInterval(context: Context): Int {
		// A missing or non-numeric setting falls back to an interval of one.
		val position = ConfigManager.getInstance(context).getString(501500)
		return position.toIntOrNull() ?: 1
	}

	override fun isAdsEnabled(context: Context): Boolean = AdsHelper.isEnabled(context, Ad.Place.Discover)

	open fun getAfterHeaderFormat(): String = afterHeaderFormat

	open fun getVisibleKey(): String = visibleKey

	fun getFestivalState(): FestivalState = eventState

	override fun getRequest(): String? = request

	override fun onDataReady(data: ArrayList<IdProvider>) {
		val dest = arrayListOf<ContentItem>()
		// Counts headers so that date headers get descending ranks of Int.MAX_VALUE minus index,
		// while ad headers always take Int.MAX_VALUE - 1.
		var index = 1
		adPosition = null
		val adFrequencyLimit = getAdsInterval(context)
		// The ad slot is searched for within this many entries after the header; for example, an
		// interval of 2 allows 5.
		val adRowLimit = adFrequencyLimit * 2 + 1
		var previous: AudioItem? = null
		val dataSize = data.size

		// Rows that are not TypedMaps are skipped, and previous is left unchanged.
		data.forEachIndexed { dataIndex, data ->
			val item = (data as? TypedMap)?.run { DiscoverItemMapper.createItem(this, context, getFestivalState()) }
				?: return@forEachIndexed

			if (shouldAddAdHeader(item, previous)) {
				dest.add(createAdHeader(Int.MAX_VALUE - 1))
				adPosition = dest.size - 1
				index++
			}
			val isLast = dataIndex == dataSize - 1
			// A second chance to place the header when the first rule did not fire.
			if (adPosition == null && isAdDueAfterEvent(item, isLast)) {
				dest.add(createAdHeader(Int.MAX_VALUE - 1))
				adPosition = dest.size - 1
				index++
			}
			if (shouldAddDateHeader(item, previous)) {
				item.startDate?.also { dest.add(createDateHeader(Int.MAX_VALUE - index, it)) }
				index++
			}

			dest.add(item)
			// Checked after the item is added, so the header follows the last finished item.
			if (isAdDueDuringEvent(item, isLast)) {
				dest.add(createAdHeader(Int.MAX_VALUE - 1))
				adPosition = dest.size - 1
				index++
			}
			previous = item
		}
		// Without an ad header, the slot is counted from the start of the list.
		val currentAdPosition = adPosition ?: 0
		val correctAdPosition = findAdInsertIndex(adFrequencyLimit, currentAdPosition, adRowLimit, dest)
		// With ads enabled, an empty SpecialItem is inserted; otherwise a picked banner is
		// inserted, if there is one.
		if (isAdsEnabled(context)) insertAdModel(correctAdPosition, dest, SpecialItem())
		else adModel?.also { insertAdModel(correctAdPosition, dest, adModelItem) }
		// An empty list still shows the ad header on its own when the visible flag is configured.
		if (dest.isEmpty() && ConfigManager2.getInstance(context).getBoolean(getVisibleKey())) {
			adPosition = 0
			dest.add(createAdHeader(Int.MAX_VALUE - 1))
		}

		dataListener.onDiscoverDataReady(dest, adPosition)
	}

	/**
	 * Example: with an interval of 2, the header at 0, no wide images and ten entries, entries 1
	 * to 4 add 0.5 each to reach 2.0, so index 5 is returned. An interval below one keeps the
	 * header position, and running out of entries returns the limit.
	 */
	private fun findAdInsertIndex(
		adFrequencyLimit: Int,
		currentAdPosition: Int,
		adRowLimit: Int,
		dest: ArrayList<ContentItem>
	): Int {
		if (adFrequencyLimit < 1) {
			return currentAdPosition
		}
		var currentRow = currentAdPosition + 1
		var numberOfRowsUntilAd = 0.0

		val limitIndex = min(adRowLimit + currentAdPosition, dest.size)
		while (currentRow < limitIndex) {
			// Wide images fill a whole row, other items half a row
			numberOfRowsUntilAd += if (isWideImage(dest[currentRow].type)) 1.0 else 0.5
			currentRow++
			if (numberOfRowsUntilAd >= adFrequencyLimit) {
				return currentRow
			}
		}
		return limitIndex
	}

	override fun getDefaultObjectType(): Int = 2

	protected fun createAdHeader(position: Int): HeaderItem =
		HeaderItem().apply {
			// Before and During share one header text, and every other state uses the after text;
			// both are filled with the current language name.
			title = when (eventState) {
				FestivalState.During, FestivalState.Before -> formatHeader(getBeforeDuringHeaderFormat())
				else -> formatHeader(getAfterHeaderFormat())
			}
			rank = position
		}

	override fun getLoaderId() = 268;

	/**
	 * State must be refreshed before loading so that the query and the later mapping agree.
	 */
	override fun run() {
		refreshState()
		super.run()
	}

	interface DiscoverDataListener : CursorLoaderBase.LoaderListener {
		fun onDiscoverDataReady(models: ArrayList<ContentItem>, adPosition: Int?)
	}

	companion object {
		/**
		 * Link fields are read in this order, and the first one with a known audio type wins.
		 */
		val links = arrayOf("Link1", "Link2", "Link3", "Link4", "Link5", "Link6")
	}
}
