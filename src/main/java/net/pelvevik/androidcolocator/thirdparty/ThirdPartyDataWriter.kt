package net.pelvevik.androidcolocator.thirdparty

/**
 * Takes newly fetched third-party segments, by data provider.
 */
interface ThirdPartyDataWriter {
    fun write(data: Map<String, List<String>>)
}
