package net.pelvevik.androidcolocator.config

/**
 * Build-time settings of the project's content.
 */
object AppConfig {

    /** The line-up is made of artists and events, each with its shows. */
    @JvmField
    val contentType = ContentTypes.ContentType.ArtistEvent
}
