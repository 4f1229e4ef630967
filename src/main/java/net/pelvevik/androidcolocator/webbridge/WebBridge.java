/*
 * Contract for building a command request and receiving event, message, loaded and finished
 * notifications.
 */
package net.pelvevik.androidcolocator.webbridge;

import net.pelvevik.androidcolocator.request.RequestInfo;

public interface WebBridge {
    String buildRequest(RequestInfo requestInfo, String command);

    void onEvent(int event, String message);

    void onMessage(String message);

    void onFinished();

    void onLoaded();
}
