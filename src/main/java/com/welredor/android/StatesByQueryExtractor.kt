/*
 * Used as an RxJava Function, it discards the pair's String and passes on its QueryState map as
 * is.
 */
package com.welredor.android

import com.welredor.android.engine.model.QueryState
import io.reactivex.functions.Function

object StatesByQueryExtractor : Function<Pair<String, Map<String, QueryState>>, Map<String, QueryState>> {
    override fun apply(pair: Pair<String, Map<String, QueryState>>): Map<String, QueryState> = pair.second
}
