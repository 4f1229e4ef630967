// Stand-in for the RFM ad SDK's helpers (an ad SDK that no registry serves): only what the ad web bridge's URL fetches
// call, the decoding of a percent-encoded URL before it is fetched.
package com.rfm.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class RFMPvtUtils {

    private RFMPvtUtils() {
    }

    public static String decodeUrl(String url) throws UnsupportedEncodingException {
        return url == null ? null : URLDecoder.decode(url, "UTF-8");
    }
}
