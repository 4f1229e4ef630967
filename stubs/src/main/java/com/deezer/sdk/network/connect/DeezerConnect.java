// Stand-in for the Deezer Android SDK (not served by Maven): no Deezer account can be reached, so there is never
// a session, a login ends in an error and requests give no data.
package com.deezer.sdk.network.connect;

import android.app.Activity;
import android.content.Context;

import com.deezer.sdk.network.connect.event.DialogListener;
import com.deezer.sdk.network.request.DeezerRequest;
import com.deezer.sdk.network.request.event.DeezerError;

public class DeezerConnect {

    public DeezerConnect(Context context, String appId) {
    }

    public boolean isSessionValid() {
        return false;
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        listener.onException(new DeezerError("Deezer is not available"));
    }

    public String requestSync(DeezerRequest request) throws DeezerError {
        throw new DeezerError("Deezer is not available");
    }
}
