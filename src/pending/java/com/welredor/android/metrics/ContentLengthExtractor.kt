package com.welredor.android.metrics

import arrow.core.f
import arrow.core.g
import okhttp3.Request

// Pairs the given key with the request's Content-Length header, when present and numeric.
internal class ContentLengthExtractor(
    private val request: Request
) : (String) -> f<Pair<String, Int>> {
    override fun invoke(repositoryId: String): f<Pair<String, Int>> =
        g.b(request.header("Content-Length"))
            .b(ToIntParser)
            .c(KeyedLengthPair(repositoryId))

    private object ToIntParser : (String) -> f<Int> {
        // toIntOrNull gives null for non-numeric text and for values beyond Int.MAX_VALUE, such as
        // "3000000000".
        override fun invoke(src: String): f<Int> = g.b(src.toIntOrNull())
    }

    private class KeyedLengthPair(
        private val key: String
    ) : (Int) -> Pair<String, Int> {
        /**
         * The key becomes the first element of the pair and the length the second.
         */
        override fun invoke(length: Int): Pair<String, Int> =
            key to length
    }
}
