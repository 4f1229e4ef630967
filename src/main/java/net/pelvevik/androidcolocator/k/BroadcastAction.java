/*
 * Holds broadcast action strings. toString returns the action, so a constant can be used anywhere
 * the action text is expected.
 */
package net.pelvevik.androidcolocator.k;

public enum BroadcastAction {
    EXPIRE("net.pelvevik.androidcolocator.EXPIRE"),
    BROADCAST_ACTION_STATS("net.pelvevik.androidcolocator.ServerConnector.stats"),
    ACTION_RECONNECT("net.pelvevik.androidcolocator.RECONNECT"),
    GEO("net.pelvevik.androidcolocator.GEO");

    public final String action;

    BroadcastAction(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return action;
    }
}
