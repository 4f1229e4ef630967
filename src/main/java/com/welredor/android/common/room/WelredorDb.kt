package com.welredor.android.common.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import net.pelvevik.androidcolocator.alias.AliasDao
import net.pelvevik.androidcolocator.alias2.AliasEntity
import net.pelvevik.androidcolocator.dao.BaseMetricDao
import net.pelvevik.androidcolocator.dao.UsageStore
import net.pelvevik.androidcolocator.dao2.EventDao
import net.pelvevik.androidcolocator.database.ErrorDao
import net.pelvevik.androidcolocator.eventmodel.CachedEvent
import net.pelvevik.androidcolocator.model.ErrorReport
import net.pelvevik.androidcolocator.model.Metric
import net.pelvevik.androidcolocator.model.MetricContextEntity
import net.pelvevik.androidcolocator.model.UsageRequest

/**
 * The SDK's database, one file per project. WelredorDb_Impl is written in the form Room generates.
 */
@Database(entities = [CachedEvent::class, ErrorReport::class, AliasEntity::class, UsageRequest::class, Metric::class, MetricContextEntity::class], version = 1)
abstract class WelredorDb : RoomDatabase() {
    abstract fun eventDao(): EventDao

    abstract fun errorDao(): ErrorDao

    abstract fun aliasDao(): AliasDao

    abstract fun thirdPartyDataDao(): UsageStore

    abstract fun metricDao(): BaseMetricDao

    companion object {
        /**
         * The migrations between schema versions; none while the schema is at version 1.
         */
        fun migrations(): Array<Migration> = emptyArray()
    }
}
