// Stand-in for the Deezer Android SDK (not served by Maven).
package com.deezer.sdk.network.request.event;

public class DeezerError extends Exception {

    public DeezerError(String message) {
        super(message);
    }
}
