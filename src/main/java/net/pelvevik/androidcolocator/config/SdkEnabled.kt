package net.pelvevik.androidcolocator.config

import com.welredor.android.config.api.model.SdkConfiguration

/**
 * True when the configuration enables the SDK and none of its disabling rules matches this
 * device, app and SDK version. A rule matches when every field it names has the given value.
 */
fun isSdkEnabled(
    manufacturer: String,
    osVersion: String,
    packageName: String,
    appVersion: String,
    sdkVersion: String,
    config: SdkConfiguration
): Boolean {
    val client = mapOf(
        "manufacturer" to manufacturer,
        "os_version" to osVersion,
        "package" to packageName,
        "app_version" to appVersion,
        "sdk_version" to sdkVersion
    )
    return config.enabled && config.disabledFor.none { rule -> rule.all { (field, value) -> client[field] == value } }
}
