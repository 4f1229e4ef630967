package com.welredor.android

import okhttp3.OkHttpClient

/**
 * The build variant's hook on the SDK's shared OkHttp client; this build adds nothing to it.
 */
internal fun configureOkHttpClient(builder: OkHttpClient.Builder) {
}
