package com.welredor.android.engine

import io.reactivex.Observable

/**
 * The project's segmentation script: the one held now, then each newer one.
 */
interface ScriptProvider {
    fun script(): Observable<String>
}
