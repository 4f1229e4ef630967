package com.allevan.android.goevent.goframework.audio;

import java.util.Locale;

/**
 * Helpers shared by the players: which source a track list comes from, and the audio type as the
 * analytics name it.
 */
public final class AudioUtils {

    private AudioUtils() {
    }

    /**
     * One number per source link, so that a player can tell its own tracks from those of another
     * source; 0 without a link.
     */
    public static int getSourceType(String sourceUrl) {
        return sourceUrl == null ? 0 : sourceUrl.hashCode();
    }

    /** The audio type without its prefix, e.g. "spotify" for AudioTypeSpotify. */
    public static String getMetricsType(AudioType audioType) {
        if (audioType == null) {
            return "unknown";
        }
        return audioType.name().replace("AudioType", "").toLowerCase(Locale.US);
    }
}
