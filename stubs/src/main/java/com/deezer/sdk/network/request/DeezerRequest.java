// Stand-in for the Deezer Android SDK (not served by Maven): a Deezer API request (path, parameters, HTTP method).
package com.deezer.sdk.network.request;

import android.os.Bundle;

public class DeezerRequest {

    public DeezerRequest(String path, Bundle params, String method) {
    }
}
