package com.welredor.android

import com.welredor.android.common.Logger
import io.reactivex.Completable
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Date
import net.pelvevik.androidcolocator.client.ClientInfo
import net.pelvevik.androidcolocator.config.ConfigProvider
import net.pelvevik.androidcolocator.dao2.EventDao
import net.pelvevik.androidcolocator.errorreporting.ErrorLogger
import net.pelvevik.androidcolocator.eventmodel.CachedEvent
import net.pelvevik.androidcolocator.eventsync.GeoIspSource
import net.pelvevik.androidcolocator.eventsync.UserIdProvider

/**
 * Stores each tracked event, with the client details and where the connection comes from, as an
 * event still waiting for the engine (no user yet). Tracking keeps the session alive.
 */
internal class EventTrackerImpl(
    private val activityListener: UserIdProvider,
    private val geoIspSource: GeoIspSource,
    private val eventDao: EventDao,
    private val configProvider: ConfigProvider,
    private val clientInfo: ClientInfo,
    private val errorLogger: ErrorLogger,
    private val logger: Logger
) {
    private val trackedEvents = PublishSubject.create<CachedEvent>()

    fun track(eventName: String, eventProperties: EventProperties) {
        logger.log("Tracking event $eventName")
        activityListener.onActivity()
        trackedEvents.onNext(
            CachedEvent(
                userId = null,
                name = eventName,
                time = Date(),
                sessionId = null,
                visitId = null,
                segments = emptyList(),
                properties = eventProperties.properties.filterValues { it != null }.mapValues { it.value!! } +
                        ("client" to clientInfo.client),
                welredorId = "UNPUBLISHED"
            )
        )
    }

    /**
     * Runs while the SDK is enabled; events are stored one after another, in tracking order.
     */
    fun tracking(): Completable = trackedEvents
        .observeOn(Schedulers.io())
        .concatMapCompletable { event ->
            Singles.zip(
                geoIspSource.getGeoIspInformation()
                    .map { mapOf("country" to it.country, "region" to it.region, "city" to it.city, "isp" to it.isp) }
                    .onErrorReturn { emptyMap() },
                configProvider.configuration().firstOrError().map { it.eventsCacheSizeLimit }
            ) { geo, maxEvents ->
                val stored = if (geo.isEmpty()) event else event.copy(properties = event.properties + ("geo" to geo))
                eventDao.insertWithStrategy(maxEvents, stored)
            }
                .ignoreElement()
                .doOnError { errorLogger.reportError("Cannot store event ${event.name}", it) }
                .onErrorComplete()
        }
}
