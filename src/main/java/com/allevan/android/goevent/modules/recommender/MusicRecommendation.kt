/*
 * Holds one music recommendation and lets it be passed in a Parcel or built from JSON by Gson. The
 * deserializer reads the JSON fields and looks up the artist's photo suffix in the Artists table
 * using the recommendation id. It also parses the origins. writeToParcel and createFromParcel must
 * handle the fields in the same order.
 */
package com.allevan.android.goevent.modules.recommender

import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import net.pelvevik.androidcolocator.database.rawQuery
import net.pelvevik.androidcolocator.database.readString
import java.lang.reflect.Type
import java.util.Locale

data class MusicRecommendation (
        val id: Long,
        val perfectMatch: Boolean,
        val score: Double,
        val type: Int,
        val title: String,
        val from: List<RecommendationOrigin>,
        val photoSuffix : String?
        ) : Parcelable {

    companion object CREATOR : Parcelable.Creator<MusicRecommendation> {
        override fun createFromParcel(parcel: Parcel): MusicRecommendation {
	        // Reads fields in exactly the order writeToParcel writes them, so a change on one side
	        // must be made on the other too.
	        val id = parcel.readLong()
	        val perfectMatch = parcel.readInt() != 0
	        val score = parcel.readDouble()
	        val type = parcel.readInt()
	        // writeToParcel always writes a non-null title, so the assertion holds for parcels it
	        // produced.
	        val title = parcel.readString()!!

	        // The count written before the origins says how many records follow; a count of 2
	        // reads two RecommendationOrigin entries.
	        val listSize = parcel.readInt()
	        val from = (0 until listSize).map {
		        RecommendationOrigin.createFromParcel(parcel)
	        }

	        val photoSuffix = parcel.readString()
	        return MusicRecommendation(id, perfectMatch, score, type, title, from, photoSuffix)
        }

        override fun newArray(size: Int): Array<MusicRecommendation?> {
            return arrayOfNulls(size)
        }
    }

	override fun describeContents() = 0

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeLong(id)
		// The boolean is stored as 1 or 0 and read back as true for any nonzero value.
		parcel.writeInt(if (perfectMatch) 1 else 0)
		parcel.writeDouble(score)
		parcel.writeInt(type)
		parcel.writeString(title)
		parcel.writeInt(from.size)
		from.forEach {
			it.writeToParcel(parcel, flags)
		}
		parcel.writeString(photoSuffix)
	}

	class CustomDeserializer(val database : SQLiteDatabase) : JsonDeserializer<MusicRecommendation> {

		private enum class Key(val value: String) {
			id("id"),
			type("type"),
			title("title"),
			score("score"),
			perfectMatch("perfect_match"),
			fromArray("from")
		}

		override fun deserialize(element: JsonElement?, type: Type?, context: JsonDeserializationContext?): MusicRecommendation? {
			return element
					?.asJsonObject
					?.let { recommendationObject ->
						val id = recommendationObject.get(Key.id.value).asLong
						// Each keyed field must be present, since get returns null for a missing
						// key and the following as-call then throws.
						val entityType = recommendationObject.get(Key.type.value).asInt

						val title = recommendationObject.get(Key.title.value).asString
						val score = recommendationObject.get(Key.score.value).asDouble
						val perfectMatch = recommendationObject.get(Key.perfectMatch.value).asBoolean
						// The recommendation id is used as the Artists row id; id 42 gives WHERE
						// Artists._id = 42.
						val query = "SELECT Artists.photo_suffix AS PhotoSuffix FROM Artists WHERE Artists._id = %1\$s"
						val formattedQuery = query.format(Locale.US, id)

						val cursor = database.rawQuery(formattedQuery)
						val photoSuffix = cursor
								?.let {
									// If no row matches, photoSuffix stays null; the cursor is
									// closed whether or not a row was read.
									if (it.moveToFirst()){
										it.readString("PhotoSuffix")
									} else {
										null
									}
								}
						cursor?.close()

						// Only the first three origins are kept
						val fromArray = recommendationObject.get(Key.fromArray.value).asJsonArray
						// Each origin is parsed by a new default Gson instance, and only the first
						// three are kept, so five origins yield three.
						val from = fromArray
								?.map { Gson().fromJson(it, RecommendationOrigin::class.java) }
								?.take(3)
							?: emptyList<RecommendationOrigin>()

						MusicRecommendation(id, perfectMatch, score, entityType, title, from, photoSuffix)
					}
		}
	}
}
