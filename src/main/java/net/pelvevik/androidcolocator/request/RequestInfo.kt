package net.pelvevik.androidcolocator.request

/**
 * What a web page of the events platform sends to the app through its JavaScript interface.
 */
class RequestInfo(val data: String)
