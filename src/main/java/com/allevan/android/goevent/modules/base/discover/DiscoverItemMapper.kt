/*
 * Turns one discover row, read as a TypedMap, into an AudioItem. Common fields are copied first.
 * The festival state then picks either the timed fields (a subtitle with start time and venue,
 * plus start and end moments) or the after-event state and tag value. Finally, the link fields
 * listed in DiscoverProvider.links are scanned in order, and the first one with a known audio type
 * becomes the item's link and audio type.
 */
package com.allevan.android.goevent.modules.base.discover

import android.content.Context
import com.allevan.android.goevent.gcframework.util.DateFormatter
import com.allevan.android.goevent.goframework.manager.ShowDateManager
import net.pelvevik.androidcolocator.common.LinkFactory
import net.pelvevik.androidcolocator.config.ContentTypes.FestivalState
import net.pelvevik.androidcolocator.content.AudioItem
import net.pelvevik.androidcolocator.model.TypedMap
import net.pelvevik.androidcolocator.tags.TagValueReader

object DiscoverItemMapper {
    fun createItem(item: TypedMap, context: Context, eventState: FestivalState) = buildItem(item, context, eventState)

    /**
     * Each link field may hold pipe-separated parts: "a|b" gives "b", "a" or "a|" gives "a", and
     * an empty or missing field gives nothing.
     */
    private fun extractUrls(item: TypedMap): ArrayList<String> = DiscoverProvider.links
            .map { key ->
                val parts = item.getString(key)?.takeIf { it.isNotEmpty() }
                        ?.split("\\|".toRegex())
                        ?.trimTrailingEmpty()
                        ?.toTypedArray()

                when {
                    parts == null || parts.isEmpty() -> null
                    parts.size > 1 -> parts[1]
                    else -> parts[0]
                }
            }
            .filterNotNull()
            .let(::ArrayList)

    /**
     * Drops empty parts at the end, so ["a", "", ""] becomes ["a"] and a list of only empty parts
     * becomes empty.
     */
    private fun List<String>.trimTrailingEmpty(): List<String> {
        if (isEmpty()) return emptyList()
        val lastNonEmptyElementIndex = this.indexOfLast { it.isNotEmpty() }
        if (lastNonEmptyElementIndex == -1) return emptyList()
        return this.subList(0, lastNonEmptyElementIndex + 1)
    }

    private fun buildItem(item: TypedMap, context: Context, eventState: FestivalState) = AudioItem().apply {
        setId(item.getInt("ObjectId"))
        setRowId(item.getInt("Id"))
        setObjectType(item.getInt("ObjectType"))
        setPhotoSuffix(item.getString("PhotoSuffix"))
        setTitle(item.getString("Title"))
        // Any non-null SortOrder marks the item as a headliner.
        setHeadliner(!item.isNull("SortOrder"))

        when (eventState) {
            FestivalState.During -> {
                setSubtitle("${item.getTimestamp("TimeStart").let { DateFormatter.format(context, DateFormatter.Format.HHmm, it) }} - ${item.getString("VenueTitle")}")
                val artistName = item.getString("VenueTitle")
                setFestivalState(item.getInt("OnAir"))
                setStartDate(item.getDate("DateStart"))
                val startTimeFormat = DateFormatter.format(context, DateFormatter.Format.HHmm, item.getTimestamp("TimeStart"))
                // The start combines the start date with TimeStart, and the end date defaults to
                // the start date; without a start date, neither start nor end date is set.
                startDate?.also { date ->
                    setStart(item.getTimestamp("TimeStart")?.let { timeStart -> ShowDateManager.getInstance(context).combineDateTime(date, timeStart) })
                    setEndDate(item.getDate("DateEnd") ?: date)
                }
                val endDateFormat = DateFormatter.format(context, DateFormatter.Format.HHmm, item.getTimestamp("TimeEnd"))
                // Without a TimeEnd, the end equals the start moment.
                endDate?.also { date ->
                    setEnd(item.getTimestamp("TimeEnd")?.let { timeEnd -> ShowDateManager.getInstance(context).combineDateTime(date, timeEnd) } ?: start)
                }
            }
            else -> {
                // Every state other than During, including Before, is stored as After.
                festivalState = FestivalState.After.value
                tagValue = TagValueReader().readTagValue(context, item)
            }

        }

        // Only the first link with a known audio type is used; items without one keep no link.
        extractUrls(item).firstOrNull { LinkFactory.audioTypeOf(it) != null }?.also {
            setLink(it)
            setAudio(LinkFactory.audioTypeOf(it))
        }
        sizeBytes = 0
    }
}
