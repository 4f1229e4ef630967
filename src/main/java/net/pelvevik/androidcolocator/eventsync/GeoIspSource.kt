package net.pelvevik.androidcolocator.eventsync

import com.welredor.android.event.api.model.GeoIspInformation
import io.reactivex.Single

/**
 * Where the device's connection comes from.
 */
interface GeoIspSource {
    fun getGeoIspInformation(): Single<GeoIspInformation>
}
