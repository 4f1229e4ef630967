package net.pelvevik.androidcolocator.database

import android.database.Cursor
import android.database.CursorWrapper
import android.text.Html
import java.text.Normalizer
import java.util.Locale

/**
 *  A CursorWrapper that only exposes the rows whose title, subtitle or description contain the search query.
 * */
class SearchFilterCursor(cursor: Cursor, query: String) : CursorWrapper(cursor) {

    private var currentPosition = -1
    private val matchedPositions = ArrayList<Int>()
    private var matchCount: Int = 0

    init {
        // Get the normalized query
        val normalizedQuery = query.removeDiacritics().lowercase(Locale.getDefault())

        // Get all items and keep only those that match the given string
        val allItemCount = super.getCount()

        if (allItemCount > 0) {
            for (i in 0 until allItemCount) {
                // This calls super directly, since the override would remap through the list still
                // being built.
                super.moveToPosition(i)
                val title = readNormalizedColumn("Title")
                val subtitle = readNormalizedColumn("Subtitle")
                val date = readNormalizedColumn("Description")

                if (title.contains(normalizedQuery) ||
                    subtitle.contains(normalizedQuery) ||
                    date.contains(normalizedQuery)) {
                    // This maps a filtered index to an underlying row. Matches at rows 1 and 3
                    // give [1, 3] and a count of 2, and moveToPosition(1) lands on row 3.
                    matchedPositions.add(matchCount++, i)
                }
            }
        }

        moveToFirst()
    }

    private fun readNormalizedColumn(col: String) = try
    {
        // A missing column gives "" and a null value also becomes "", so the row can still match
        // on its other columns.
        this.getString(getColumnIndexOrThrow(col))
            .removeDiacritics()
            .lowercase(Locale.getDefault())
            .stripHtml()
    }
    catch (e : IllegalArgumentException)
    {
        ""
    }

    private fun String.stripHtml() : String
    {
        return Html.fromHtml(this).toString()
    }

    private fun String?.removeDiacritics() : String
    {
        this?.let {
            // NFD splits accented letters into a base letter plus combining marks, which the regex
            // removes, so "é" matches "e".
            val nfdNormalizedString = Normalizer.normalize(it, Normalizer.Form.NFD)
            val pattern =  "\\p{InCombiningDiacriticalMarks}+"
            val regex = Regex(pattern)
            return regex.replace(nfdNormalizedString, "")
        } ?: return ""
    }

    override fun getCount(): Int {
        return matchCount
    }

    override fun getPosition(): Int {
        return currentPosition
    }

    override fun moveToPosition(position: Int): Boolean
    {
        // Outside the matches the underlying cursor goes before its first or past its last row.
        val moved = if (position < matchCount && position >= 0)
            super.moveToPosition(matchedPositions[position])
        else
            super.moveToPosition(if (position < 0) -1 else super.getCount())

        currentPosition = if (moved) position else if (position < 0) -1 else matchCount
        return moved
    }

    // The relative moves go through moveToPosition, so they step over the matches only.
    override fun move(offset: Int) = moveToPosition(currentPosition + offset)

    override fun moveToFirst() = moveToPosition(0)

    override fun moveToLast() = moveToPosition(matchCount - 1)

    override fun moveToNext() = moveToPosition(currentPosition + 1)

    override fun moveToPrevious() = moveToPosition(currentPosition - 1)
}
