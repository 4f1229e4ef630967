// Stand-in for the Deezer Android SDK (not served by Maven).
package com.deezer.sdk.player.exception;

public class TooManyPlayersExceptions extends Exception {
}
