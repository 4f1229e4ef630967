package com.welredor.android.event.api.model

/**
 * Where the device's connection comes from, as the events API sees it.
 */
data class GeoIspInformation(
    val country: String?,
    val region: String?,
    val city: String?,
    val isp: String?
)
