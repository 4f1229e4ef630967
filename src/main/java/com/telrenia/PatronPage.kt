package com.telrenia

/**
 * Enum for types of direct page urls
 */
enum class PatronPage(val urlPath: String){
    REGISTRATION(""),
    /**
     * Redirection shares the registration path, so both map to the same URL.
     */
    REDIRECTION(REGISTRATION.urlPath),
    MICROSITE("index"),
    RESERVATION("reserve"),
    PHOTOS("media"),
    BADGES("badges"),
    ;

    /**
     * Returns the URL path, so string templates insert the path rather than the constant name.
     */
    override fun toString(): String = urlPath
}
