package com.welredor.android.common.room

import androidx.room.Database
import androidx.room.RoomDatabase
import net.pelvevik.androidcolocator.dao2.EventDao
import net.pelvevik.androidcolocator.database.ErrorDao
import net.pelvevik.androidcolocator.eventmodel.CachedEvent
import net.pelvevik.androidcolocator.model.ErrorReport

/**
 * The SDK's database, one file per project. WelredorDb_Impl is written in the form Room generates.
 */
@Database(entities = [CachedEvent::class, ErrorReport::class], version = 1)
abstract class WelredorDb : RoomDatabase() {
    abstract fun eventDao(): EventDao

    abstract fun errorDao(): ErrorDao
}
