package com.welredor.android.engine

import com.welredor.android.engine.model.QueryState
import io.reactivex.Observable

/**
 * The current user's query states, and each change of them.
 */
interface QueryStateProvider {
    fun queryStatesObservable(): Observable<Pair<String, Map<String, QueryState>>>
}
