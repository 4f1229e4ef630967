// Stand-in for the Deezer Android SDK (not served by Maven): lets a player stream on Wi-Fi and mobile data.
package com.deezer.sdk.player.networkcheck;

public class WifiAndMobileNetworkStateChecker {
}
