package net.pelvevik.androidcolocator.config

/**
 * The kinds of content a project shows, and the festival's state.
 */
object ContentTypes {

    /** What the schedule is made of: nothing, shows alone, or artists and events with their shows. */
    enum class ContentType { Disabled, Show, ArtistEvent }

    enum class ErrorCode { None }

    @JvmField
    val defaultErrorCode = ErrorCode.None

    /** Where today stands against the festival's dates; the value orders shows in queries. */
    enum class FestivalState(@JvmField val value: Int) {
        Before(0),
        During(1),
        After(2)
    }
}
