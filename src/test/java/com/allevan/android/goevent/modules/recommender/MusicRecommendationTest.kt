package com.allevan.android.goevent.modules.recommender

import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MusicRecommendationTest {

    @Test
    fun recommendationsReadTheirPhotoFromTheScheduleAndSurviveAParcel() {
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE Artists (_id INTEGER PRIMARY KEY, photo_suffix TEXT)")
        db.execSQL("INSERT INTO Artists (_id, photo_suffix) VALUES (12, 'abc')")
        val gson = GsonBuilder()
            .registerTypeAdapter(MusicRecommendation::class.java, MusicRecommendation.CustomDeserializer(db))
            .create()
        val json = """[{"id":12,"type":2,"title":"Band","score":0.9,"perfect_match":true,
            "from":[{"name":"A"},{"name":"B"},{"name":"C"},{"name":"D"}]},
            {"id":99,"type":2,"title":"Other","score":0.1,"perfect_match":false,"from":[]}]"""

        val list = gson.fromJson(json, Array<MusicRecommendation>::class.java).toList()
        assertEquals("abc", list[0].photoSuffix)
        assertEquals(listOf("A", "B", "C"), list[0].from.map { it.name })
        assertEquals(null, list[1].photoSuffix)

        val parcel = Parcel.obtain()
        MusicRecommendations(list).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertEquals(list, MusicRecommendations.createFromParcel(parcel).recommendations)
    }
}
