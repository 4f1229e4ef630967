package com.allevan.android.goevent.modules.base.audio.streamingservice.tidal.models

/**
 * The stream urls of one Tidal track (Gson).
 */
class TidalTrackUrl {
	class Payload(val urls: List<String>?)
}
