/*
 * Builds a fresh Moshi instance on each call, with four custom adapters registered ahead of the
 * Kotlin reflection factory.
 */
package com.welredor.android

import com.welredor.android.common.moshi.EventPropertiesAdapter
import com.welredor.android.common.moshi.StateAdapter
import com.welredor.android.common.moshi.UriAdapter
import com.welredor.android.common.moshi.DateAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object MoshiFactory : Function0<Moshi> {

    /**
     * Moshi consults adapters in the order they are added, so these four take precedence over the
     * reflective fallback for their types.
     */
    override fun invoke(): Moshi =
        Moshi.Builder()
            .add(UriAdapter)
            .add(EventPropertiesAdapter)
            .add(StateAdapter)
            .add(DateAdapter)
            // Models without a generated adapter are read by reflection
            .add(KotlinJsonAdapterFactory())
            .build()
}
