// Stand-in for the Deezer Android SDK (not served by Maven): what a player plays.
package com.deezer.sdk.model;

public interface PlayableEntity {
}
