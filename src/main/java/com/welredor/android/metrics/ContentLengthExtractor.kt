/*
 * Reads an OkHttp request's Content-Length header into an arrow Option, chaining lookup, parsing
 * and pairing so that any failed step yields None.
 */
package com.welredor.android.metrics

import arrow.core.Option
import okhttp3.Request

// Pairs the given key with the request's Content-Length header, when present and numeric.
internal class ContentLengthExtractor(
    private val request: Request
) : (String) -> Option<Pair<String, Int>> {
    override fun invoke(repositoryId: String): Option<Pair<String, Int>> =
        Option.fromNullable(request.header("Content-Length"))
            .flatMap(ToIntParser)
            .map(KeyedLengthPair(repositoryId))

    private object ToIntParser : (String) -> Option<Int> {
        // toIntOrNull gives null for text such as "abc" or for numbers above Int.MAX_VALUE, which
        // then become None.
        override fun invoke(src: String): Option<Int> = Option.fromNullable(src.toIntOrNull())
    }

    private class KeyedLengthPair(
        private val key: String
    ) : (Int) -> Pair<String, Int> {
        override fun invoke(length: Int): Pair<String, Int> =
            key to length
    }
}
