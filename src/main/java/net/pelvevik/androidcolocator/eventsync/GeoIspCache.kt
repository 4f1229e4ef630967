package net.pelvevik.androidcolocator.eventsync

import com.welredor.android.event.api.EventApi
import com.welredor.android.event.api.model.GeoIspInformation
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * A cache that shares one geo ISP information request between all callers and replays its
 * result for 30 minutes.
 */
class GeoIspCache(
    private val eventApi: EventApi
) : GeoIspSource {

    /**
     * The cache starts empty, so the first caller always falls through to the deferred request.
     */
    private val cache: AtomicReference<Observable<GeoIspInformation>> =
        AtomicReference(Observable.empty())

    private fun createGeoObservable(): Observable<GeoIspInformation> {
        // autoConnect means the request starts on the first subscription and its result is
        // replayed for 30 minutes. After that the replay holds nothing and callers move on to
        // creating a new request.
        return eventApi.getGeoInformation()
            .toObservable()
            .replay(30, CACHE_TIME_UNIT)
            .autoConnect()
    }

    /**
     * If not already in the cache then the data obtained will be cached for 30 minutes
     */
    override fun getGeoIspInformation(): Single<GeoIspInformation> {
        // This reads the cache once, so compareAndSet below replaces it only if no other caller
        // swapped it in between.
        val oldObs = cache.get()

        // firstOrError takes the cached value when one exists, so the deferred source is
        // subscribed only when the cache is empty, expired or failed.
        return Observable.concat(
            oldObs.onErrorResumeNext(Observable.empty()), // Start with the current cache, which will be recovered if error occurs
            Observable.defer {
                // Replace the cache only if no other caller has replaced it already
                cache.compareAndSet(oldObs, createGeoObservable())
                // This reads back the winner of the race, so concurrent callers share one request.
                cache.get()
            }
        ).firstOrError().subscribeOn(Schedulers.io())
    }

    companion object {
        private val CACHE_TIME_UNIT = TimeUnit.MINUTES
    }
}
